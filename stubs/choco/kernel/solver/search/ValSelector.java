/* Stand-in for Choco 2's choco.kernel.solver.search.ValSelector: chooses the next value of a
 * variable to try among those left in its domain. */
package choco.kernel.solver.search;

import choco.kernel.solver.variables.integer.IntDomainVar;

public interface ValSelector {

	int getBestVal(IntDomainVar x);
}
