/* Stand-in for Choco 2's choco.cp.solver.search.integer.branching.ImpactBasedBranching: branches on
 * the variable whose values reduce the search space most, trying its values of least reduction
 * first. The impacts are measured once, at the root, by initImpacts. */
package choco.cp.solver.search.integer.branching;

import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.branch.AbstractLargeIntBranching;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ImpactBasedBranching extends AbstractLargeIntBranching {

	private final Solver solver;
	private final IntDomainVar[] vars;
	/** impacts[k][v - offsets[k]]: share of the search space removed by vars[k] = v. */
	private final double[][] impacts;
	private final int[] offsets;
	private final Map<IntDomainVar, Integer> index = new IdentityHashMap<IntDomainVar, Integer>();
	private final ImpactStrategy impactStrategy = new ImpactStrategy();

	public ImpactBasedBranching(Solver solver) {
		this.solver = solver;
		this.vars = solver.getIntVars();
		impacts = new double[vars.length][];
		offsets = new int[vars.length];
		for (int k = 0; k < vars.length; k++) {
			offsets[k] = vars[k].getInf();
			impacts[k] = new double[vars[k].getSup() - vars[k].getInf() + 1];
			index.put(vars[k], k);
		}
	}

	public ImpactStrategy getImpactStrategy() {
		return impactStrategy;
	}

	public class ImpactStrategy {

		/**
		 * Probes each value of each variable at the root and removes the values whose probe fails.
		 * Stops probing after timeLimit ms. Returns false when the root fails.
		 */
		public boolean initImpacts(long timeLimit) {
			long start = System.currentTimeMillis();
			try {
				solver.propagate();
				for (int k = 0; k < vars.length; k++) {
					IntDomainVar x = vars[k];
					if (x.isInstantiated()) continue;
					double before = logSearchSpace();
					List<Integer> failed = new ArrayList<Integer>();
					DisposableIntIterator it = x.getDomain().getIterator();
					while (it.hasNext() && System.currentTimeMillis() - start <= timeLimit) {
						int v = it.next();
						int world = solver.getWorldIndex();
						solver.worldPush();
						try {
							x.setVal(v);
							solver.propagate();
							impacts[k][v - offsets[k]] = 1 - Math.exp(logSearchSpace() - before);
						} catch (ContradictionException e) {
							failed.add(v);
						}
						solver.worldPopUntil(world);
					}
					for (int v : failed) x.remVal(v);
					solver.propagate();
				}
			} catch (ContradictionException e) {
				return false;
			}
			return true;
		}
	}

	private double logSearchSpace() {
		double s = 0;
		for (IntDomainVar v : vars) s += Math.log(v.getDomainSize());
		return s;
	}

	private double impact(int k, int v) {
		return impacts[k][v - offsets[k]];
	}

	/**
	 * Impacts stay as initImpacts left them, whereas Choco 2 also updates them from the decisions
	 * made during the search.
	 */
	@Override
	public Object selectBranchingObject() {
		IntDomainVar best = null;
		double bestImpact = -1;
		for (int k = 0; k < vars.length; k++) {
			if (vars[k].isInstantiated()) continue;
			double sum = 0;
			DisposableIntIterator it = vars[k].getDomain().getIterator();
			while (it.hasNext()) sum += impact(k, it.next());
			if (sum > bestImpact) {
				bestImpact = sum;
				best = vars[k];
			}
		}
		return best;
	}

	@Override
	public int getFirstBranch(Object x) {
		int k = index.get(x);
		int best = vars[k].getInf();
		DisposableIntIterator it = vars[k].getDomain().getIterator();
		while (it.hasNext()) {
			int v = it.next();
			if (impact(k, v) < impact(k, best)) best = v;
		}
		return best;
	}

	/** The value tried before is gone from the domain, so the least impact is searched again. */
	@Override
	public int getNextBranch(Object x, int i) {
		return getFirstBranch(x);
	}

	/** The branching ends when removing the last value fails. */
	@Override
	public boolean finishedBranching(Object x, int i) {
		return false;
	}

	@Override
	public void goDownBranch(Object x, int i) throws ContradictionException {
		((IntDomainVar) x).setVal(i);
	}

	@Override
	public void goUpBranch(Object x, int i) throws ContradictionException {
		((IntDomainVar) x).remVal(i);
	}
}
