/* Stand-in for Choco 2's choco.kernel.solver.search.integer.IntVarSelector: chooses the variable to
 * branch on, or null when none is left. */
package choco.kernel.solver.search.integer;

import choco.kernel.solver.variables.integer.IntDomainVar;

public interface IntVarSelector {

	IntDomainVar selectIntVar();
}
