/* Stand-in for Choco 2's choco.cp.solver.search.integer.valiterator.IncreasingDomain: tries the
 * values of a variable from the smallest up. */
package choco.cp.solver.search.integer.valiterator;

import choco.kernel.solver.search.ValIterator;
import choco.kernel.solver.variables.integer.IntDomainVar;

public class IncreasingDomain implements ValIterator {

	@Override
	public int getFirstVal(IntDomainVar x) {
		return x.getInf();
	}

	@Override
	public boolean hasNextVal(IntDomainVar x, int i) {
		return i < x.getSup();
	}

	@Override
	public int getNextVal(IntDomainVar x, int i) {
		return x.getNextDomainValue(i);
	}
}
