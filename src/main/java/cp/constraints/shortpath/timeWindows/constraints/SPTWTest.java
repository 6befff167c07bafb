/*
 * Compares two ways of filtering the same one-row decomposition model by solving it once with
 * MRCSPConstraint and once with CardinalitySP, BeamOnTimeSP and five OneBeamOnTimeSP constraints.
 * Both models fix B to the TNMU complexity of the row, let K range over 1..row.length, require K
 * to equal the sum of the five nB variables, and give each cell a parts variable. For each run it
 * prints time, nodes, backtracks and the optimal K. The constructor must run before either solve
 * method so that the LoopStore is set up.
 */
package cp.constraints.shortpath.timeWindows.constraints;

import caching.LoopStore;
import caching.SubsetsumStore;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.integer.valselector.RandomIntValSelector;
import choco.cp.solver.search.integer.varselector.RandomIntVarSelector;
import choco.kernel.model.Model;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;

import cp.constraints.shortpath.BeamOnTimeSP;
import cp.constraints.shortpath.CardinalitySP;
import cp.constraints.shortpath.OneBeamOnTimeSP;

import java.util.Random;

import utils.Decomp;

public class SPTWTest {

	/** Number of one beams */
	private static final int MAX = 5;

	/** Profile being analysed */
	private int[] row;

	/**
	 * Test to see how the SPTW filters against a set of one beams
	 * @param row to be used to create test setup
	 */
	public SPTWTest(int[] row) {
		this.row = row;
		/** Setup looping level.. a necessary evil.. */
		LoopStore ls = new LoopStore(MAX+1);
	}

	/**
	 * Run through a set of randomly generated profiles
	 */
	public static void main(String args[]) {
		int[] row = new int[10];
		// The loop runs once, with seed 0, so every run tests the same profile.
		for(int itr = 0; itr < 1; itr++) {
			Random rnd = new Random(itr);
			for(int i=0;i<row.length;i++) {
				// nextInt(MAX) gives entries from 0 to 4.
				row[i] = rnd.nextInt(MAX);
			}
			SPTWTest sp = new SPTWTest(row);
			sp.getConstraintSols();
			sp.getBruteForceSols();
			System.out.println("==============================");
		}
	}

	/**
	 * Get solutions of using the Shortest Path Filtering
	 * @return
	 */
	public int getConstraintSols() {
		int oldSols = -1;
		// Only seed 0 is run. oldSols keeps the first run's solution count so that the assert can
		// check any later seeds against it.
		for(int seed = 0; seed < 1; seed++) {
			Model m = new CPModel();
			// B is fixed to a single value, so the search only varies the parts, K and nB.
			int Bval = new Decomp().tnmu_complexity(new int[][]{row});
			IntegerVariable B = Choco.makeIntVar("B", Bval,Bval);
			IntegerVariable K = Choco.makeIntVar("K", 1,row.length);
			// There are five nB variables with domain 0..6. In the brute-force model, nB[i] is
			// tied to the value i+1.
			IntegerVariable[] nB = Choco.makeIntVarArray("Nb", 5, 0, 6);
			IntegerVariable parts[] = new IntegerVariable[row.length]; 
			m.addVariable(B);
			m.addVariable(K);

			m.addConstraint(Choco.eq(K, Choco.sum(nB)));
			for(int i=0;i<nB.length;i++) m.addVariable(nB[i]);
			
			for(int i=0;i<row.length;i++) {
				// The domain runs from 0 to one less than the count that SubsetsumStore.getNbPart
				// returns for row[i].
				parts[i] = Choco.makeIntVar(""+i, 0, SubsetsumStore.getNbPart(row[i])- 1);
				m.addVariable(parts[i]);
			}

			Solver s = new CPSolver();
			s.read(m);
			// Both runs use random selectors with the same seed 2, so their node and backtrack
			// counts follow comparable search orders.
			s.setVarIntSelector(new RandomIntVarSelector(s, 2));
			s.setValIntSelector(new RandomIntValSelector(2));
			

			// The constraint is posted on the solver's copies of the variables, taken with getVar
			// after read(m).
			s.post(new MRCSPConstraint(s.getVar(parts), 
					s.getVar(K), s.getVar(B), row, s.getVar(nB)));
		
			s.monitorBackTrackLimit(true);
			try {
				// Initial propagation runs before search. A contradiction is only printed, and
				// minimize still runs afterwards.
				s.propagate();
				System.out.println("K: " + s.getVar(K).getVal());
			} catch (ContradictionException e) {
				e.printStackTrace();
			}
			s.minimize(s.getVar(K), false);
			int sols = s.getNbSolutions();
			if(oldSols == -1) oldSols = sols;
			// This check only runs when assertions are enabled with -ea.
			assert(sols == oldSols);
			System.out.printf("SPTW:\t");
			System.out.printf("\tTime: %10d", s.getTimeCount());
			System.out.printf("\tNodes: " + s.getNodeCount());
			System.out.printf("\tBacktracks: " + s.getBackTrackCount());
			// The value of K read after minimize is the optimum that gets reported.
			System.out.printf("\tOpt: %d", s.getVar(K).getVal());
			System.out.println("");
		}

		return oldSols;
	}
	
	/**
	 * Get solutions when using brute force filtering
	 * @return
	 */
	public int getBruteForceSols() {
		Model m = new CPModel();
		int Bval = new Decomp().tnmu_complexity(new int[][]{row});
		IntegerVariable B = Choco.makeIntVar("B", Bval,Bval);
		IntegerVariable K = Choco.makeIntVar("K", 1,row.length);
		IntegerVariable[] nB = Choco.makeIntVarArray("Nb", 5, 0, 6);
		IntegerVariable parts[] = new IntegerVariable[row.length]; 
		m.addVariable(B);
		m.addVariable(K);

		m.addConstraint(Choco.eq(K, Choco.sum(nB)));
		for(int i=0;i<nB.length;i++) m.addVariable(nB[i]);
		
		for(int i=0;i<row.length;i++) {
			parts[i] = Choco.makeIntVar(""+i, 0, SubsetsumStore.getNbPart(row[i])- 1);
			m.addVariable(parts[i]);
		}

		Solver s = new CPSolver();
		s.read(m);
		
		
		// These are the same restrictions that the SPTW run enforces with one constraint, split
		// here into cardinality, total beam-on time and per-value counts.
		s.post(new CardinalitySP(s.getVar(parts), s.getVar(K), row));
		s.post(new BeamOnTimeSP(s.getVar(parts), s.getVar(B), row));
		// Each OneBeamOnTimeSP links nB[i] to the value i+1, so i=0..4 covers the values 1 to 5.
		for(int i=0;i<5;i++)
			s.post(new OneBeamOnTimeSP(s.getVar(parts), s.getVar(nB[i]), row, i+1));
		
		s.setVarIntSelector(new RandomIntVarSelector(s, 2));
		s.setValIntSelector(new RandomIntValSelector(2));
		s.monitorBackTrackLimit(true);
		try {
			s.propagate();
			System.out.println("After propogate K: " + s.getVar(K).getVal());
		} catch (ContradictionException e) {
			e.printStackTrace();
		}
		s.minimize(s.getVar(K), false);
		System.out.printf("Brute:\t");
		System.out.printf("\tTime: %10d", s.getTimeCount());
		System.out.printf("\tNodes: " + s.getNodeCount());
		System.out.printf("\tBacktracks: " + s.getBackTrackCount());
		System.out.printf("\tOpt: %d", s.getVar(K).getVal());
		System.out.println("");
		// This returns the count of solutions found during minimize, which the caller can compare
		// against getConstraintSols.
		return s.getNbSolutions();
	}
}
