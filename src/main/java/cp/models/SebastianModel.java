/*
 * Builds and solves an enumerative reformulation of the matrix decomposition: each nonzero entry
 * (i,j) gets counts hash[v][i][j] of beams of value v+1 covering it, O[v] counts beams of value
 * v+1, their sum is K and their value-weighted sum is fixed to B. The constructor precomputes a
 * row order and value counts, and solve() then calls init(), buildModelK() to create the model and
 * solver, and bottomUpApproach(). That last method tries K equal to its propagated lower bound,
 * then one more each time, until a first feasible assignment is found or time runs out.
 * solveModelK() is a single-run alternative using the same branching.
 */
package cp.models;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.integer.branching.AssignVar;
import choco.cp.solver.search.integer.valiterator.IncreasingDomain;
import choco.cp.solver.search.integer.varselector.MinDomain;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.constraints.partitionConstraints.Convexity;
import cp.framework.MultiLeafSolver;
import cp.search.IBTAssignVar;

import java.util.List;

import tests.ModelTest;

import utils.Utils;

public class SebastianModel extends MultiLeafSolver {

	//number of non zero elements in the matrix
	protected int nbNonZero;
	//nbVal[v] = number of entries of the matrix equal to v
	protected int[] nbVal;
	//model for the enumerative reformulation
	protected CPModel mod;
	//solver for the enumerative reformulation
	protected CPSolver s;
	//number of beams;
	protected IntegerVariable K;
	//hash[v][l][c] = number of times column c of line l is affected by beam v
	protected IntegerVariable[][][] hash;
	//O[v] = number of beams of value v+1;
	protected IntegerVariable[] O;
	//row ordering used for branching
	protected int[] bestRowOrder;
	//start time
	protected long startTime = System.currentTimeMillis();

	public SebastianModel(int[][] I1, int timelimit) {
		super(I1, timelimit);
		bestRowOrder = new int[I1.length];
		List<Integer> lr = Utils.getOrdering(I1, false);
		for (int i = 0; i < I1.length; i++) {
			bestRowOrder[i] = lr.get(i);
		}
		// Sized max_elem + 1 so entry values 0..max_elem index it directly; a larger entry would
		// overflow the array.
		nbVal = new int[max_elem + 1];
		for (int i = 0; i < I1.length; i++) {
			for (int j = 0; j < I1[i].length; j++) {
				if (I1[i][j] != 0)
					nbNonZero++;
				nbVal[I1[i][j]]++;
			}
		}
	}
	

	@Override
	public int solve() {
		init();
		buildModelK();
		return bottomUpApproach();
	}
	
	public boolean buildModelK() {
		mod = new CPModel();
		IntegerVariable cst0 = Choco.constant("Zero", 0);
		hash = new IntegerVariable[max_elem][m][n];
		O = new IntegerVariable[max_elem];
		// Every count variable and O[v] share K's upper bound B+100.
		int ksup = B+100;
		K = Choco.makeIntVar("K", 0, ksup);
		for (int v = 0; v < max_elem; v++) {
			for (int i = 0; i < m; i++) {
				for (int j = 0; j < n; j++) {
					// Zero entries all share one constant 0, so no beam may cover them.
					if (I[i][j] == 0)
						hash[v][i][j] = cst0;
					else
						hash[v][i][j] = Choco.makeIntVar("#" + (v+1) + "," + i +"," + j, 0, K.getUppB());
				}
			}
			O[v] = Choco.makeIntVar("O" + (v+1), 0, K.getUppB());
		}
		mod.addVariables("cp:enum", O);
		mod.addVariable(cst0);
		for (int v = 0; v < max_elem; v++) {
			for (int i = 0; i < m; i++) {
				for (int j = 0; j < n; j++) {
					mod.addVariables("cp:enum", hash[v][i][j]);
				}
			}
		}
		mod.addConstraint(Choco.eq(Choco.sum(O), K));//K=sum occ[v]
		int[] coef = new int[O.length];//coef 1..nbv
		for (int i = 0; i < coef.length; i++) {
			coef[i] = i+1;
		}
		mod.addConstraint(Choco.eq(Choco.scalar(O, coef), B));//B=sum v*occ[v]
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				IntegerVariable[] occv = new IntegerVariable[max_elem];
				int[] coef2 = new int[max_elem];
				for (int v = 0; v < max_elem; v++) {
					occv[v] = hash[v][i][j];
					coef2[v] = v+1;
				}
				// Example with max_elem 3 and an entry of 5: 1·h1 + 2·h2 + 3·h3 = 5, satisfied for
				// instance by h2 = 1 and h3 = 1.
				if (I[i][j] != 0) {
					mod.addConstraint(Choco.eq(I[i][j], Choco.scalar(occv, coef2)));
				}
			}
		}
		s = new CPSolver();
		s.read(mod);
		// Posted on the solver after read(mod) because Convexity is a solver constraint; one per
		// line and beam value, linking O[v] with that line's counts.
		for (int i = 0; i < m; i++) {
			for (int v = 0; v < max_elem; v++) {
				s.post(new Convexity(s.getVar(O[v]), s
						.getVar(hash[v][i])));
			}
		}
		return true;
		
	}
	
	public boolean timeLimitReached() {
		
		return ((int) (System.currentTimeMillis() - startTime)) > timeLimit*1000L;		
	}
	
	public int bottomUpApproach() {
		// Row r stores, for each column j, its max_elem counts in a row, at index j·max_elem + k;
		// with max_elem 3, column 2 value 1 is at index 6.
		IntDomainVar[][] hashsvar = new IntDomainVar[m][n*max_elem];
		for (int i = 0; i < m; i++) {
			int r = bestRowOrder[i];
			int cpt = 0;
			for (int j = 0; j < n; j++) {
				for (int k = 0; k < max_elem; k++) {
					hashsvar[r][cpt] = s.getVar(hash[k][r][j]);
					cpt++;
				}
			}
		}
		s.worldPush();
		IntDomainVar Ks = s.getVar(K);
		try {
			s.propagate();
		} catch(ContradictionException e) {
			// A root contradiction means no decomposition exists at all, so it is raised as an
			// Error rather than returned.
			throw new Error("problem inconsistent at root node !");
		}
		// Branches first on the O counts (smallest domain, lowest value first), then row by row on
		// the counts.
		AssignVar weightA = new AssignVar(
				new MinDomain(s, s.getVar(O)),
				new IncreasingDomain() 
				);
		IBTAssignVar partitionA = new IBTAssignVar(s, hashsvar, I, s.getVar(O));
		
		s.attachGoal(weightA);
		s.addGoal(partitionA);

		int elapsedTime = 0;
		int cval = Ks.getInf();
		lb = cval;
		// Recorded after root propagation so each failed K can be undone back to this state.
		int initworld = s.getWorldIndex();
		boolean solfound = false;
		while ((! solfound) && (! timeLimitReached())) {
			s.worldPush();
			if (ModelTest.debug)
				System.out.println("TRY K = " + cval + " nodes " + nbnodes);
			SConstraint cut = s.eq(Ks, cval);
			s.post(cut);
			s.tempGoal = weightA;

			elapsedTime = (int) (System.currentTimeMillis() - startTime);

			// Each launch only gets the time left of the overall budget.
			s.setTimeLimit(timeLimit * 1000L - elapsedTime);//in millisecond
			s.generateSearchStrategy();
			s.setFirstSolution(true);
			s.launch();
			// isFeasible() is null when search stopped without a verdict, such as on timeout; that
			// counts as not found.
			solfound = (s.isFeasible() == null)?false:(s.isFeasible());
			if (! solfound) {
				cval++;
				s.worldPopUntil(initworld);
				nbnodes += s.getNodeCount();
				s.resetSearchStrategy();
			} else {
				// On success the world is not popped, so the solution's values stay in the solver.
				nbnodes += s.getNodeCount();
			}
		}

		if (! solfound) {
			// Only reached when time ran out, signalling no answer with -1.
			cval = -1;
		}
		return cval;
	}
	
	
	
	/**
	 * Unlike bottomUpApproach, runs one search with no cut on K and no time limit set here;
	 * returns false on root contradiction.
	 */
	public boolean solveModelK() {
		try {
			s.propagate();
		} catch (ContradictionException e) {
			return false;
		}
		IntDomainVar[][] hashsvar = new IntDomainVar[m][n*max_elem];
		for (int i = 0; i < m; i++) {
			int r = bestRowOrder[i];
			int cpt = 0;
			for (int j = 0; j < n; j++) {
				for (int k = 0; k < max_elem; k++) {
					hashsvar[r][cpt] = s.getVar(hash[k][r][j]);
					cpt++;
				}
			}
		}
		AssignVar weightA = new AssignVar(
				new MinDomain(s, s.getVar(O)),
				new IncreasingDomain() 
				);
		IBTAssignVar partitionA = new IBTAssignVar(s, hashsvar, I, s.getVar(O));
		
		s.attachGoal(weightA);
		s.addGoal(partitionA);

		s.generateSearchStrategy();
		s.launch();
		if (s.isFeasible() && ModelTest.debug) {
			System.out.print("[SOLUTION] b: ");
			for (int i = 0; i < max_elem; i++) {
				System.out.print((i+1) + ":" +s.getVar(O[i]).getVal() + " ");
			}
			System.out.println("");
		}
		nbnodes += s.getNodeCount();
		return s.isFeasible();
	}

}
