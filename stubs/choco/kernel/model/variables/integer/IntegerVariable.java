/* Stand-in for Choco 2's choco.kernel.model.variables.integer.IntegerVariable: an integer variable
 * of the model, with its bounds and its options ("cp:bound" asks for a bounded domain). */
package choco.kernel.model.variables.integer;

import java.util.HashSet;
import java.util.Set;

public class IntegerVariable extends IntegerExpressionVariable {

	private final String name;
	private final int lowB, uppB;
	private final Set<String> options = new HashSet<String>();

	public IntegerVariable(String name, int lowB, int uppB, String... options) {
		super(null, null);
		this.name = name;
		this.lowB = lowB;
		this.uppB = uppB;
		for (String o : options) this.options.add(o);
	}

	@Override
	public IntegerVariable[] getVariables() {
		return new IntegerVariable[] {this};
	}

	@Override
	public int[] getCoefficients() {
		return new int[] {1};
	}

	public String getName() {
		return name;
	}

	public int getLowB() {
		return lowB;
	}

	public int getUppB() {
		return uppB;
	}

	public void addOption(String option) {
		options.add(option);
	}

	public boolean hasOption(String option) {
		return options.contains(option);
	}
}
