package linear.shortestpath.columngen.pathsubpb.greedy;

import choco.kernel.solver.variables.integer.IntDomainVar;

import linear.shortestpath.columngen.CGModel;
import linear.shortestpath.columngen.PathColumn;
import linear.shortestpath.columngen.pathsubpb.SubProblem;
import linear.shortestpath.columngen.pathsubpb.dynp.ApproximatedSpb;
import linear.shortestpath.columngen.pathsubpb.dynp.InterLightPathSpb;

import tests.ModelTest;

/**
 * Hybrid path sub problem: the greedy sub problem is tried first, and the optimal one
 * is solved when the greedy path is neither optimal nor of negative reduced cost,
 * or when an optimal search is forced.
 */
public class HybridPathSubProblem extends SubProblem {

	protected SubProblem greedy;
	protected SubProblem optimal;

	protected IntDomainVar[] feaspert = null;
	protected boolean optpath = false;
	protected boolean optSearch = false;

	public HybridPathSubProblem(int line, int maxelt, int[] coefficient) {
		basicInit(line, maxelt, coefficient);
		greedy = new ApproximatedSpb(line, maxelt, coefficient);
		optimal = new InterLightPathSpb(line, maxelt, coefficient);
	}

	public HybridPathSubProblem(SubProblem greedy, SubProblem optimal, int line, int maxelt, int[] coefficient) {
		basicInit(line, maxelt, coefficient);
		this.greedy = greedy;
		this.optimal = optimal;
	}

	@Override
    public void pertubateFeasibility(IntDomainVar[] Psvar) {
		// Feasibility is only stored here and applied to whichever sub problem is solved in
		// performInitializationOf.
		feaspert = Psvar;
	}

	@Override
    public void reinitFeasibility() {

	}

	@Override
    public boolean isPathOptimal() {
		return optpath;
	}

	@Override
    public void forceOptimalSearch() {
		optSearch = true;
	}

	public void performInitializationOf(SubProblem spb) {
		// Costs are reset, feasibility reapplied, then costs reset again before every dual
		// perturbation, since the perturbations accumulate.
		spb.reinitCostsGraph();
		spb.reinitFeasibility();
		if (feaspert != null) {
			spb.pertubateFeasibility(feaspert);
		}
		spb.reinitCostsGraph();
		spb.pertubateCost1(pi1);
		spb.pertubateCost3(pi3);
		spb.pertubateCost2(pi2b);
	}

	@Override
    public PathColumn computeShortestPath() {
		optpath = false;
		PathColumn pc = null;

		// A forced optimal search skips the greedy attempt once; the flag is cleared so the next
		// call tries greedy again.
		if (!optSearch)
			pc = loopOnRatio();
		else
			optSearch = false;
		if (pc != null)
			return pc;

		// Set before solving so isPathOptimal reports true for a path from the optimal sub
		// problem.
		optpath = true;

		performInitializationOf(optimal);
		pc = optimal.computeShortestPath();

		if (ModelTest.verbosity > 2)
			System.out.println("Real Path found with cost: " + pc +
					" isOpt: " + optimal.isPathOptimal() +
					" rc: " + (pc.reducedCost - pi0));
		return pc;
	}

	public PathColumn loopOnRatio() {
		greedy.setRatio(ModelTest.ratio);
		performInitializationOf(greedy);
		PathColumn greedyPath = greedy.computeShortestPath();
		if (ModelTest.verbosity > 2)
			System.out.println("Greedy Path found with cost: " + greedyPath +
					" isOpt: " + greedy.isPathOptimal() +
					" rc: " + (greedyPath.reducedCost - pi0));
		optpath = greedy.isPathOptimal();

		// Greedy path is accepted when it is marked optimal or its reduced cost minus pi0 is below
		// -RC_EPS; otherwise null sends the caller to the exact solver.
		if (optpath || (greedyPath.reducedCost - pi0 < -CGModel.RC_EPS))
			return greedyPath;
		else
			return null;
	}

	@Override
    public PathColumn computeUnitPath() {
		optimal.initializeCosts();
		return optimal.computeUnitPath();
	}

	@Override
    public void pertubateCost1(double pi1) {
		this.pi1 = pi1;
	}

	@Override
    public void pertubateCost2(double[] pi2b) {
		this.pi2b = pi2b;
	}

	@Override
    public void pertubateCost3(double pi3) {
		this.pi3 = pi3;
	}

	@Override
    public void reinitCostsGraph() {

	}
}
