/* Stand-in for Choco 2's choco.cp.model.CPModel: holds variables in the order they were added (a
 * constraint adds its own) and the constraints, for a CPSolver to read. */
package choco.cp.model;

import choco.kernel.model.Model;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class CPModel implements Model {

	private final LinkedHashSet<IntegerVariable> variables = new LinkedHashSet<IntegerVariable>();
	private final List<Constraint> constraints = new ArrayList<Constraint>();

	@Override
	public void addVariable(IntegerVariable v) {
		variables.add(v);
	}

	/** option is "cp:enum" or "cp:bound" (a domain without holes). */
	public void addVariables(String option, IntegerVariable... vs) {
		for (IntegerVariable v : vs) {
			v.addOption(option);
			variables.add(v);
		}
	}

	@Override
	public void addConstraint(Constraint c) {
		constraints.add(c);
		for (IntegerVariable v : c.getVariables()) variables.add(v);
	}

	public void addConstraints(Constraint... cs) {
		for (Constraint c : cs) addConstraint(c);
	}

	@Override
	public List<IntegerVariable> getIntVars() {
		return new ArrayList<IntegerVariable>(variables);
	}

	@Override
	public List<Constraint> getConstraints() {
		return constraints;
	}
}
