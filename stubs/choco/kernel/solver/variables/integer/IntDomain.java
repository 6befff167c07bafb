/* Stand-in for Choco 2's choco.kernel.solver.variables.integer.IntDomain: the domain of a solver
 * variable, read through an iterator of its values in increasing order. */
package choco.kernel.solver.variables.integer;

import choco.kernel.common.util.iterators.DisposableIntIterator;

public interface IntDomain {

	DisposableIntIterator getIterator();
}
