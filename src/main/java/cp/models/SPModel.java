package cp.models;

import choco.Choco;
import choco.cp.solver.search.integer.branching.AssignVar;
import choco.cp.solver.search.integer.valiterator.IncreasingDomain;
import choco.cp.solver.search.integer.varselector.MinDomain;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solution;
import choco.kernel.solver.constraints.SConstraint;

import cp.search.IBTAssignVar;

import heuristic.HeuristicDecomposition;
import heuristic.greedy.NS_Decomposition;

import tests.ModelTest;

/**
 * Weighted variant: minimizes Obj = w1*K + w2*B by increasing K from its lower bound, running a
 * branch and bound on Obj for each fixed K.
 */
public class SPModel extends SPLexModel {

	protected IntegerVariable Obj;
	protected int rootnodeworld; 
	protected Solution bestKnownSol;
	protected int bestKnownVal;
	protected AssignVar weightA;

	public SPModel(int[][] I1, int w1_, int w2_, int timelimit) {
		super(I1, timelimit);
		w1 = w1_;
		w2 = w2_;
	}
	
	
	@Override
	public int getValueOfObj() {
		return s.getVar(Obj).getVal();
	}

	@Override
	public int solve() {
		init();
		buildModelK();
		return bottomUpApproach();
	}

	@Override
	public void createTheBVariable() {
		optB = Choco.makeIntVar("B", B, max_elem * n * m);
		// The upper bound is capped below Integer.MAX_VALUE so that later arithmetic on the bound
		// has some headroom.
		Obj = Choco.makeIntVar("Obj", 0, (int) Math.min((long) (w1 + w2) * n * m * max_elem, Integer.MAX_VALUE - 10), "cp:bound");
	}

	@Override
	public void addOptionalConstraints() {
		mod.addConstraints(Choco.eq(Obj, Choco.plus(Choco.mult(w2, optB), Choco.mult(w1, K)))); 
	}


	public boolean testFeasibility() {
		try {
			s.propagate();
		} catch (ContradictionException e) {
			// On failure the cuts posted for this k are undone and the strategy reset, so the next
			// k starts from the world saved before the loop.
			s.worldPopUntil(initworld);
			s.resetSearchStrategy();
			return false;
		}
		return true;
	}

	/**
	 * Returns true when propagation fails, meaning no solution with K >= k beats the best known
	 * objective, which proves optimality.
	 */
	public boolean testOptimality() {
		try {
			s.propagate();
		} catch (ContradictionException e) {
			return true;
		}
		return false;
	}


	@Override
	public boolean solveForK(int k) {
		s.worldPush();
		if (ModelTest.printOutPut)
			System.out.println("TRY K = " + k + " nodes " + nbnodes);

		// enforce K>=k; if this (with the bound on the best known objective) is inconsistent, optimality is proven.
		SConstraint cut = s.geq(s.getVar(K), k);
		s.post(cut);

		if (bestKnownSol != null) {
			// Strict bound, so every later solution found must improve the stored objective.
			SConstraint beatBKS = s.lt(s.getVar(Obj), bestKnownVal);
			s.post(beatBKS);			
		}

		if (testOptimality())
			return true;

		//Now test feasibility of K = k;
		SConstraint cut2 = s.eq(s.getVar(K), k);
		s.post(cut2);
		if (! testFeasibility())
			return false;

		//If a solution is possible, call to a branch and bound which try to beat the best known solution
		s.tempGoal = weightA;

		int elapsedTime = (int) (System.currentTimeMillis() - startTime);
		// The solver gets only the remaining part of the global time limit, converted to
		// milliseconds.
		s.setTimeLimit(timeLimit * 1000L - elapsedTime);//in millisecond
		s.setMinimizationObjective(s.getVar(Obj));
		s.setFirstSolution(false);
		s.generateSearchStrategy();
		s.feasible = null;
		s.launch();

		//If a feasible solution is found, store it.
		if (s.isFeasible() == Boolean.TRUE) {
			// With first-solution mode off, the search minimizes Obj and the first stored solution
			// is the one kept.
			bestKnownSol = s.getSearchStrategy().getStoredSolutions().get(0);
			bestKnownVal = s.getVar(Obj).getVal();
			if (ModelTest.printOutPut)
				System.out.println("Improving solution found with K = " + k + " B = " + 
						s.getVar(optB).getVal() + " and Obj = " + s.getVar(Obj).getVal());
		}

		//Undo the cuts for this k so that the bottom up search can go on with a bigger k.
		s.worldPopUntil(initworld);
		nbnodes += s.getNodeCount();
		s.resetSearchStrategy();
		// Always false here: optimality is only ever proven by testOptimality at the start of a
		// later k.
		return false; 
	}

	@Override
	public int bottomUpApproach() {
		HeuristicDecomposition hdecomp = new NS_Decomposition();
		int[][][] upperbound = hdecomp.getDecomposition(I);
		// Heuristic objective; the search must find a strictly smaller value, for example w1=1,
		// K=5, w2=2, B=10 gives ub=25 and Obj <= 24.
		int ub =  w1 * hdecomp.getK() + w2 * hdecomp.getB();
		boolean optimalityProven = false;
		rootnodeworld = s.getWorldIndex();

		s.worldPush();
		//Add a lower bound for K and require an objective better than the heuristic one,
		//	if the model is inconsistent optimality is proven, 
		//	otherwise, continue.
		try {
			addALowerBoundForK();
			s.getVar(Obj).setSup(ub - 1);
			s.propagate();
		} 
		catch (ContradictionException e) {
			// No solution beats the heuristic, so the loop is skipped and the heuristic
			// decomposition is restored below.
			optimalityProven = true;
		}


		weightA = new AssignVar(
				new MinDomain(s, s.getVar(O)),
				new IncreasingDomain() 
				);
		IBTAssignVar partitionA = new IBTAssignVar(s, Psvar, I, s.getVar(O));

		s.attachGoal(weightA);
		s.addGoal(partitionA);


		int cval = s.getVar(K).getInf();
		lb = cval;

		// Saved after the goals are attached; each solveForK pops back to this world.
		initworld = s.getWorldIndex();
		while ((!optimalityProven) && (! timeLimitReached())) {
			optimalityProven = solveForK(cval);
			cval++;
		}
		//Once optimality is proven, we pop all decisions done
		s.worldPopUntil(rootnodeworld); 

		//If the search ended in time and no better solution is stored, the heuristic solution is optimal: restore it
		if ((! timeLimitReached()) && (bestKnownSol == null)) {
			restoreHeuristicSolution(upperbound, hdecomp);
		}

		//If a solution is stored, restore it
		if (bestKnownSol != null)
			s.restoreSolution(bestKnownSol);

		if (ModelTest.printOutPut) {
			outputSolution2(bestKnownSol != null || !timeLimitReached());
			System.out.println(w2 + " x " + s.getVar(optB).getVal() + " + " + w1 + " x " + s.getVar(K).getVal() + " = " + s.getVar(Obj).getVal());
		}

		//if time is over and no solution was found return -1.
		if ((bestKnownSol == null) && (timeLimitReached())) {
			return -1;			
		}
		
		solutionChecker();
		return s.getVar(Obj).getVal();
	}


	@Override
	public void addSolutionRestoration(
			HeuristicDecomposition hdecomp) throws ContradictionException {
		// Keeps Obj consistent with the restored heuristic decomposition.
		s.getVar(Obj).setVal(hdecomp.getK()*w1+hdecomp.getB()*w2);

	}
	
}
