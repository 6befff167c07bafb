/* Stand-in for Choco 2's choco.cp.solver.search.integer.valselector.RandomIntValSelector: a random
 * value of the domain (a random bound for a domain without holes). */
package choco.cp.solver.search.integer.valselector;

import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.search.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.Random;

public class RandomIntValSelector implements ValSelector {

	private final Random random;

	public RandomIntValSelector(long seed) {
		random = new Random(seed);
	}

	@Override
	public int getBestVal(IntDomainVar x) {
		if (!x.hasEnumeratedDomain()) return random.nextBoolean() ? x.getInf() : x.getSup();
		int k = random.nextInt(x.getDomainSize());
		DisposableIntIterator it = x.getDomain().getIterator();
		int v = it.next();
		for (int i = 0; i < k; i++) v = it.next();
		it.dispose();
		return v;
	}
}
