/* Stand-in for Choco 2's choco.kernel.solver.search.ValIterator: the order in which the values of a
 * variable are tried. */
package choco.kernel.solver.search;

import choco.kernel.solver.variables.integer.IntDomainVar;

public interface ValIterator {

	int getFirstVal(IntDomainVar x);

	boolean hasNextVal(IntDomainVar x, int i);

	int getNextVal(IntDomainVar x, int i);
}
