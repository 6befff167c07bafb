/*
 * Randomized check of the CardinalitySP constraint on a line of six integers. A brute-force
 * enumeration counts the part-index and K assignments whose cardinality expression stays within K.
 * solve then searches with CardinalitySP and records each solution as the part indexes followed by
 * K. A second solve with the same seeds replaces the constraint with a table constraint over
 * exactly those tuples. The counts must equal the brute force, and both searches must visit the
 * same number of nodes; testPropag prints propagated bounds beside expected values.
 */
package tests;

import caching.LoopStore;
import caching.SubsetsumStore;

import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.integer.valselector.RandomIntValSelector;
import choco.cp.solver.search.integer.varselector.RandomIntVarSelector;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.constraints.shortpath.CardinalitySP;

import java.util.ArrayList;
import java.util.Random;

import utils.Decomp;

public class TestShortestPathCt {

	public static void main(String[] args) {
		new LoopStore(15);

		testSearch();
	}
	
	/**
	 * Node count of the latest solve; each call overwrites it.
	 */
	public static int nbnode = 0;
	public static void testSearch() {
		
		
		for(int seed2 = 0; seed2 < 100; seed2 ++) {
		Random rand = new Random(seed2);
		
		int nbsol = -1;
		int size = 6;
		
		int ksup = 6; 
		
		int[][] I1 = new int[1][size];
		for(int i=0; i < size; i++) {
			I1[0][i] = rand.nextInt(10); 
		}
		

	    // One brute-force count per instance is shared by all ten search seeds.
	    nbsol = nbSolByBruteForce(I1,ksup);
		

		

		for(int seed1 = 0; seed1 < 10; seed1 ++) {
			// The first run uses CardinalitySP; passing its solutions makes the second run use
			// feasTupleAC over them instead. Comparing node counts along the same random search
			// therefore compares the constraint's pruning with the table constraint's.
			ArrayList<int[]> sols = solve(I1,ksup,seed1,null);
			int nbnode1 = nbnode;
			solve(I1,ksup,seed1,sols);
			int nbnode2 = nbnode;
			if(nbnode1 != nbnode2)
			throw new Error("Error on the number of nodes "+nbnode1 +" vs "+nbnode2 +" seed1 "+seed1+" seed2 "+seed2);

			if(nbsol != sols.size())
				throw new Error("Error on "+nbsol +" "+ sols.size()+"seed "+seed1);
						
			System.out.println("nb solutions "+sols.size()+" "+nbnode1 +" vs "+nbnode2);

		}
		}


	}
	
	public static ArrayList<int[]> solve(int[][] I1, int ksup, int seed1, ArrayList<int[]> tuples) {
		ArrayList<int[]> solutions = new ArrayList<int[]>();
		int m = 1;
		int n = I1[0].length;
		CPModel mod = new CPModel();
		IntegerVariable cst0 = choco.Choco.constant(0);
		IntegerVariable K = choco.Choco.makeIntVar("K", 1, ksup);
		IntegerVariable[][] P = new IntegerVariable[m][n];
		for(int i = 0; i < m; i++)
			for(int j = 0; j < n; j++)
				if(I1[i][j] == 0)
					P[i][j] = cst0;
				else
					P[i][j] = choco.Choco.makeIntVar("P"+i+","+j, 0,SubsetsumStore.getNbPart(I1[i][j])-1); 
		mod.addVariables("cp:bound", K);

		for(int i = 0; i < m; i++)
			for(int j = 0; j < n; j++)
				mod.addVariables("cp:enum", P[i][j]);
		// varsac follows the tuple layout built below: the n part variables, then K at index n.
		if(tuples != null) {
			IntegerVariable[] varsac = new IntegerVariable[n+1];
			for(int i =0; i < n; i++) {
				varsac[i] = P[0][i];
			}
			varsac[n] = K;
			mod.addConstraint(choco.Choco.feasTupleAC(tuples, varsac));
		}
		CPSolver s = new CPSolver();

		s.read(mod);

		if(tuples == null)	
		s.post(new CardinalitySP(s.getVar(P[0]),s.getVar(K),I1[0]));

		// The variable order is drawn from seed1 over every variable, K included; the value order
		// is drawn from seed1+1.
		s.setVarIntSelector(new RandomIntVarSelector(s,seed1));
		s.setValIntSelector(new RandomIntValSelector(seed1+1));
		s.solve();

		if(s.isFeasible() ) {
			do {
				int[] sol = new int[n+1];
				for(int i=0; i < n; i++) {
					sol[i] = s.getVar(P[0][i]).getVal();
				}
				sol[n] = s.getVar(K).getVal();
				solutions.add(sol);
			}while(s.nextSolution() == Boolean.TRUE);
		}
		
		nbnode = s.getNodeCount();
		return solutions;

	}
	
	/**
	 * No constraint is posted, so every combination of K and part indexes is enumerated. exp is
	 * the length of the first part plus, for each consecutive pair, the sum of only the increases
	 * over 16 occurrence slots; a combination counts when exp <= K.
	 */
	public static int nbSolByBruteForce(int[][] I1, int ksup) {
		int m = 1;
		int n = I1[0].length;
		CPModel mod = new CPModel();
		IntegerVariable cst0 = choco.Choco.constant(0);
		IntegerVariable K = choco.Choco.makeIntVar("K", 1, ksup);
		IntegerVariable[][] P = new IntegerVariable[m][n];
		for(int i = 0; i < m; i++)
			for(int j = 0; j < n; j++)
				if(I1[i][j] == 0)
					P[i][j] = cst0;
				else
					P[i][j] = choco.Choco.makeIntVar("P"+i+","+j, 0,SubsetsumStore.getNbPart(I1[i][j])-1); 
		mod.addVariables("cp:bound", K);

		for(int i = 0; i < m; i++)
			for(int j = 0; j < n; j++)
				mod.addVariables("cp:enum", P[i][j]);

		CPSolver s = new CPSolver();

		s.read(mod);
		s.solve();
		int nbsol = 0;

		if(s.isFeasible() ) {
			do {
				int exp = 0;
				    int[] ppartocc = new int[16];
				     if(I1[0][0] != 0) {
				    	exp += SubsetsumStore.getPart(I1[0][0], s.getVar(P[0][0]).getVal()).length;
				    	ppartocc = SubsetsumStore.getOccPart(I1[0][0], s.getVar(P[0][0]).getVal());
				     }
				for(int i = 1; i < n; i++) {
					int[] partocc = null;
					// A zero entry gives an all-zero occurrence array, so the pair after it counts
					// every occurrence of the next part as an increase.
					if(I1[0][i] == 0)
						partocc = new int[16];
					else {
					partocc = 
							SubsetsumStore.getOccPart(I1[0][i], s.getVar(P[0][i]).getVal());

					}
					for(int j=0; j < 16; j++) {
					      // Example: previous slot 3 holds 1 and current slot 3 holds 2, adding 1;
					      // a drop from 2 to 1 adds 0.
					      exp += Math.max(partocc[j]-ppartocc[j],0);	 
					}
					ppartocc = partocc;
				}
				
				
				if(exp <= s.getVar(K).getVal()) {
					nbsol++;
				}
			}while(s.nextSolution() == Boolean.TRUE);
		}
		return nbsol;
	}
	
	public static void testPropag() {

		CPModel mod = new CPModel();
		// The next line replaces this with a five-value line.
		int[][] I1 = new int[1][4];
		
		I1[0] = new int[] {3,2,3,1,0};
		
		Decomp dec = new Decomp();
		
		int m = 1;
		int n = I1[0].length;
		int B = dec.tnmu_complexity(I1);
		int ksup = B+100;

		IntegerVariable cst0 = choco.Choco.constant(0);
		IntegerVariable K = choco.Choco.makeIntVar("K", 0, ksup);
		IntegerVariable[][] P = new IntegerVariable[m][n];
		for(int i = 0; i < m; i++)
			for(int j = 0; j < n; j++)
				if(I1[i][j] == 0)
					P[i][j] = cst0;
				else
					P[i][j] = choco.Choco.makeIntVar("P"+i+","+j, 0,SubsetsumStore.getNbPart(I1[i][j])-1); 
		mod.addVariables("cp:bound", K);

		for(int i = 0; i < m; i++)
			for(int j = 0; j < n; j++)
				mod.addVariables("cp:enum", P[i][j]);

		CPSolver s = new CPSolver();

		s.read(mod);

		s.post(new CardinalitySP(s.getVar(P[0]),s.getVar(K),I1[0]));

		IntDomainVar Ksol = s.getVar(K);
		IntDomainVar[] Psol = s.getVar(P[0]);
		
		try {
			
			// Each step prints the observed value beside the expected one; nothing is asserted
			// except that no contradiction is raised.
			s.propagate();
			System.out.println(Ksol.getInf() +" = 3 ?");
			Psol[1].removeVal(0, -1);
			s.propagate();
			System.out.println(Ksol.getInf() +" = 4 ?");
			// Lowering K's upper bound to 4 takes effect on the next propagate, so the first print
			// of Psol[2] shows its domain before that.
			Ksol.updateSup(4, -1);
			System.out.println(Psol[2].pretty()+" = {0,1,2} ?");
			s.propagate();
			System.out.println(Psol[2].pretty()+" = {1,2} ?");
		} catch (ContradictionException e) {
			throw new Error("should not be any contradiction");
		}
		

	}
	
	
}
