/*
 * Stabilization that shrinks the epsilon penalty in fixed steps and recentres delta on the dual
 * values of the best dual bound seen so far. initEpsilon sets epsilon to 10% of the heuristic K
 * with a step of a quarter of that, so K 40 gives 4 and then steps of 1, reaching 0 after four
 * decrements. updateEpsilon applies a step when no negative path was found or when the rounded-up
 * dual bound DB equals the rounded-up ZUB.
 */
package linear.shortestpath.columngen.stabilization;

import heuristic.greedy.NS_Decomposition;

import ilog.concert.IloException;

import linear.shortestpath.columngen.StabilizedCGModel;

import tests.ModelTest;

/**
 * Best dual point stabilization strategy.
 *
 */
public class BestDualPoint extends StaticSerie {

	protected double initialEpsilon;
	protected double currentEpsilon;
	protected double stepEpsilon;

	public BestDualPoint(StabilizedCGModel cg) {
		super(cg);
	}

	@Override
	public void initEpsilon() throws IloException {
		NS_Decomposition heuristic1 = new NS_Decomposition();
		heuristic1.getDecomposition(cg.getIntensityMatrix());
		int uppK = heuristic1.getK();
		this.initialEpsilon = (10d * uppK) / 100d;// 10% of the starting upper bound
		this.currentEpsilon = initialEpsilon;
		this.stepEpsilon = initialEpsilon / 4d;

		cg.update_epsilon(initialEpsilon);
	}

	@Override
	public void updateEpsilon(boolean negpath, double DB, double ZUB) throws IloException {
		if ((!negpath || (Math.ceil(DB - 1e-6) == Math.ceil(ZUB)))) {

			// Decrement epsilon Value
			if (currentEpsilon > 0) {
				currentEpsilon = currentEpsilon - stepEpsilon;
				if (currentEpsilon < 0)
					currentEpsilon = 0;

				if (ModelTest.debug)
					System.out.println("update epsilon to " + currentEpsilon);
				cg.update_epsilon(currentEpsilon);
			}
		}
	}

	@Override
	public void initDelta() throws IloException {
		cg.update_delta(0.05d); // hard-coded value
	}

	@Override
	public void updateDelta(boolean negpath, double DB, double ZUB, double delta, double[] pi1, double[] pi3,
			double[][] pi2b, double[] pi0) throws IloException {
		// A call with no negative path resets the best value to 0, so the next call with a
		// positive DB recentres; prevbestval starts at Integer.MIN_VALUE, inherited from
		// StaticSerie.
		if (!negpath) {
			prevbestval = 0;
		}
		if (DB > prevbestval) {
			prevbestval = DB;

			cg.update_delta(pi1, pi3, pi2b);

			if (ModelTest.debug)
				System.out.println("SCG: update delta to new best dual ");
		}

	}

	@Override
	public boolean isStabilizationOver() {
		throw new Error("todo isOver method for the Best dual point strategye");
	}

}
