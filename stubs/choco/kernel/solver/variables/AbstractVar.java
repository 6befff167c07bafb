/* Stand-in for Choco 2's choco.kernel.solver.variables.AbstractVar: a solver variable that can carry
 * extension objects for its users. */
package choco.kernel.solver.variables;

import java.util.Arrays;

public abstract class AbstractVar {

	private Object[] extensions = new Object[1];

	public void setExtension(int idx, Object o) {
		if (idx >= extensions.length) extensions = Arrays.copyOf(extensions, idx + 1);
		extensions[idx] = o;
	}

	public Object getExtension(int idx) {
		return idx < extensions.length ? extensions[idx] : null;
	}
}
