/*
 * Stabilization that keeps epsilon fixed at 10% of a heuristic upper bound and steps delta through
 * a preset series chosen by ModelTest.serieType, whose last entry is cg.bigM. updateDelta moves to
 * the next degree when no negative path was found or the rounded-up ZUB has stalled long enough,
 * and on reaching the last degree it sets epsilon to 0. isStabilizationOver reports whether that
 * last degree is active. initDelta must run before updateDelta or isStabilizationOver, since it
 * fills the series.
 */
package linear.shortestpath.columngen.stabilization;

import heuristic.greedy.NS_Decomposition;

import ilog.concert.IloException;

import linear.shortestpath.columngen.StabilizedCGModel;

import tests.ModelTest;

/**
 * Column generation optimization stabilization strategy with static stabilization degree series.
 *
 */
public class StaticSerie implements StabilizationStrategy {
	
	protected StabilizedCGModel cg;
	
	

	public StaticSerie(StabilizedCGModel cg){
		this.cg= cg;
	}

	protected double[] deltaMinusSerie;
	protected int currentDeltaIdx;
	
	protected double prevbestval= Integer.MIN_VALUE;
	protected int plateausize=0;
	
	

	@Override
	public void initEpsilon() throws IloException {
		NS_Decomposition heuristic1 = new NS_Decomposition();
		heuristic1.getDecomposition(cg.getIntensityMatrix());
		int upp;
		if (cg.isLexObjective()) {
			upp = heuristic1.getK();
		} else {
			// Without a lexicographic objective the bound is the weighted sum K*W1 + B*W2.
			upp = heuristic1.getK() * cg.getW1() + heuristic1.getB() * cg.getW2();
		}		
		cg.update_epsilon(10d * upp / 100d); // 10% of the starting upper bound
	}
	
	protected double[] serie0;
	protected double[] serie1;
	protected double[] serie2;

	/**
	 * Stall thresholds, indexed by ModelTest.plateauType.
	 */
	protected int[] plateaux= new int[]{2,3,5};


	@Override
	public void initDelta() throws IloException {
		serie0= new double[] { 0.05d, 0.1d, 0.25d, 0.5d, 1.0d, 1.5d, cg.bigM};
		serie1= new double[] { 0.01d, 0.025d, 0.05d, 0.1d, 0.25d, 0.5d, 1.0d, cg.bigM};
		serie2= new double[] { 0.05d, 0.1d, 0.25d, 0.5d, 0.75d, 0.9d, 1.0d, 1.25d, 1.5d, cg.bigM};
		
		
		if(ModelTest.serieType == 0)deltaMinusSerie= serie0;
		if(ModelTest.serieType == 1)deltaMinusSerie= serie1;
		if(ModelTest.serieType == 2)deltaMinusSerie= serie2;
		currentDeltaIdx= 0;
		cg.update_delta(deltaMinusSerie[0]);
	}

	@Override
	public void updateEpsilon(boolean negpath, double DB, double ZUB) throws IloException {
		//No update at all 
	}

	@Override
	public void updateDelta(boolean negpath, double DB, double ZUB, double delta, double[] pi1, double[] pi3,
			double[][] pi2b, double[] pi0) throws IloException {
		
		
		// Counts consecutive calls with the same ceil(ZUB); prevbestval starts at
		// Integer.MIN_VALUE, so the first call resets. With threshold 2, ZUB values 56.3, 56.8 and
		// 56.1 give counts 0, 1 and 2, so delta advances on the third call.
		if (Math.ceil(ZUB) == prevbestval) {
			plateausize++;
		} else {
			plateausize=0;
			prevbestval = (int) Math.ceil(ZUB);
		}
		
		if ((!negpath || (plateausize>=plateaux[ModelTest.plateauType])  ) && ((currentDeltaIdx + 1) < deltaMinusSerie.length)
		) {
			currentDeltaIdx++;
			cg.update_delta(deltaMinusSerie[currentDeltaIdx]);


			// last degree of the serie: drop the epsilon penalty
			if (currentDeltaIdx == (deltaMinusSerie.length-1)) {
				cg.update_epsilon(0);	

			}
			
			if (ModelTest.debug)
				System.out.println("SCG: update delta to : " + deltaMinusSerie[currentDeltaIdx]);			
			
			plateausize=0;
		}		
		
		
		
		
	}

	@Override
	public boolean isStabilizationOver() {
		return currentDeltaIdx >= deltaMinusSerie.length-1;
	}
	
	

}
