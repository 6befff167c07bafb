/*
 * Declares the hooks for setting the initial epsilon and delta stabilization parameters, updating
 * them from the negative-path flag, dual bound DB, upper bound ZUB and dual values, and reporting
 * whether stabilization is finished.
 */
package linear.shortestpath.columngen.stabilization;

import ilog.concert.IloException;

/**
 * Column generation optimization stabilization strategy.
 *
 */
public interface StabilizationStrategy {

	public void initEpsilon() throws IloException;

	public void initDelta() throws IloException;

	public void updateEpsilon(boolean negpath, double DB, double ZUB) throws IloException;

	public void updateDelta(boolean negpath, double DB, double ZUB, double delta, double[] pi1, double[] pi3,
			double[][] pi2b, double[] pi0) throws IloException;

	public boolean isStabilizationOver();
}
