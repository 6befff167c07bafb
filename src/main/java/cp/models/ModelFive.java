package cp.models;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.integer.branching.ImpactBasedBranching;
import choco.kernel.model.Model;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.Solver;

import cp.constraints.BinaryKnapsack;
import cp.framework.SearchOnWeights;

import tests.ModelTest;

/**
 * Decomposition of the problem using multiple sub-problems in CP, each sub-problem will
 * be solved incrementally with other sub-problems
 */
public class ModelFive extends SearchOnWeights {

	/**
	 * time is the budget in seconds shared by all row solves.
	 */
	public ModelFive(int [] []I, int time) {
		super(I, time);
	}
	
	/**
	 * The budget is later multiplied by 1000L in long arithmetic, so Integer.MAX_VALUE seconds
	 * does not overflow and sets no practical limit.
	 */
	public ModelFive(int [] []I) {
		super(I, Integer.MAX_VALUE);
	}
	
	@Override
	public boolean solveForWeights(int [ ] weights, int [][] I) {
		BinaryKnapsack ks = new BinaryKnapsack();

		if(ModelTest.debug) System.out.println("Testing a weighting");

		CPSolver solvers[];
		Model m[];

		m = new Model[I.length];
		solvers = new CPSolver[I.length];

		for (int i = 0; i < m.length; i++) {
			m[i] = new CPModel();
		}

		if(ModelTest.debug) System.out.println("creating regular model");
		if(ModelTest.debug) System.out.println("Sizes of matrix: " + I.length + " : " + I[0].length);
		if(ModelTest.debug) System.out.println("Size of setWeights: " + weights.length);
		// Indexed [coefficient][row][column]. cells is a field so that printSol can read it
		// afterwards.
		cells = new IntegerVariable[weights.length][I.length][I[0].length];
		// Row pattern of zeros, then ones, then zeros, so each row holds at most one interval of
		// ones.
		String regex = "0*1*0*";
		for (int i = 0; i < weights.length; i++) {
			for (int j = 0; j < I.length; j++) {
				cells[i][j] = Choco.makeIntVarArray("M" + i + j, I[0].length, 0, 1);
				m[j].addConstraint(Choco.regular(regex, cells[i][j]));
			}
		}

		if(ModelTest.debug) System.out.println("Creating regular cons from knapsack");
		for (int i = 0; i < I.length; i++){
			for (int j = 0; j < I[0].length; j++) {
				IntegerVariable[] regVars = new IntegerVariable[weights.length];
				for (int x = 0; x < cells.length; x++) {
					regVars[x] = cells[x][i][j];
				}
				Constraint con = ks.knapsack(regVars, I[i][j], weights);			
				if (con == null) {return false;}

				//add knapsack con in place
				m[i].addConstraint(con);
			}
		}

		for (int i = 0; i < m.length; i++) {
			solvers[i]  = new CPSolver();
			solvers[i].read(m[i]);
			if(ModelTest.debug) System.out.println("Solving");

			ImpactBasedBranching ibb = new ImpactBasedBranching(solvers[i]); 
			if(ibb.getImpactStrategy().initImpacts(100000) == false) {
				return false;
			}

			solvers[i].attachGoal(ibb);

			solvers[i].setFirstSolution(true);

			solvers[i].generateSearchStrategy();
			// Later rows get only what is left of the shared budget (seconds, from the start).
			solvers[i].setTimeLimit(timeLimit * 1000L - (System.currentTimeMillis() - startTime));
			solvers[i].launch();
			if (System.currentTimeMillis() - startTime > timeLimit * 1000L) {
				if(ModelTest.debug) System.out.println("RAN OUT OF TIME RETURNING"); 
				System.out.println("TIMEOUT");
				return true;
			}

			if(ModelTest.debug) solvers[i].printRuntimeSatistics();

			if (solvers[i].isFeasible() == false) {
				if(ModelTest.debug) System.out.println("Infeasable row");
				return false;
			}
		}
		if(ModelTest.debug) printSol(weights, solvers);

		return true;
	}

	/**
	 * Reads row x's values from solvers[x], because each row's variables were read only into that
	 * row's solver.
	 */
	protected void printSol(int [] assign, Solver [] solvers) {
		System.out.println("Feasible at" + assign.length);
		for (int j = 0; j < cells.length; j++) {
			System.out.println("Weight: " + assign[j]);
			for (int x = 0; x < cells[0].length; x++) {
				for (int y = 0; y < cells[0][0].length; y++) {
					System.out.printf("%s ", solvers[x].getVar(cells[j][x][y]).getVal());
				}
				System.out.println("");
			}
			System.out.println("");
		}
	}
}
