/*
 * Randomized cross-check of a Lagrangian relaxation constraint on a single line of integers. For
 * each random instance, the same Choco model is solved two ways under identical random search
 * seeds: with the separate shortest-path constraints alone, and with those constraints plus
 * LagrangianRCSPP. The solution counts must agree. solveLR builds and solves one model and leaves
 * its node count in the static nbnode. A brute-force counter instead enumerates assignments and
 * filters them with checkVs, which adds up start and transition costs through the three
 * computeCost helpers.
 */
package tests;

import caching.LoopStore;
import caching.SubsetsumStore;

import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.integer.valselector.RandomIntValSelector;
import choco.cp.solver.search.integer.varselector.RandomIntVarSelector;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.constraints.shortpath.BeamOnTimeSP;
import cp.constraints.shortpath.CardinalitySP;
import cp.constraints.shortpath.LagrangianRCSPP;
import cp.constraints.shortpath.OneBeamOnTimeSP;

import java.util.Random;

import utils.Decomp;

public class TestLagrangianRelaxationCt {

	public static void main(String[] args) {
		new LoopStore(15);

		testSearch();
	}

	/**
	 * Node count of the most recent solveLR call; each call overwrites it, so callers read it
	 * right after the call.
	 */
	public static int nbnode = 0;
	public static void testSearch() {
		

		// The Error message carries seed1 and seed2, so a failing instance can be rebuilt from
		// them.
		for(int seed2=0; seed2 < 100; seed2++) {
		Random rand = new Random(seed2);
		
		int nbsol = -1;
		
		int size = 50;
		
		int KSup = 40;
		
		
		int[][] I1 = new int[1][size];
		for(int i=0; i < size; i++) {
			I1[0][i] = rand.nextInt(12); 
		}
		
		int optB = (new Decomp()).tnmu_complexity(I1);
		int Mline = (new Decomp()).max_element(I1);
		// Index 0 stays 0 and is never read; for b in 1..Mline, ksups[b] is a per-value bound in
		// 1..15.
		int[] ksups = new int[Mline+1];
		for(int i=1;i <= Mline; i++) {
			ksups[i] = 1+rand.nextInt(15);
		}
		
		nbsol = -1;
		
		for(int seed1 = 0; seed1 < 10; seed1 ++) {

			
			int sols = 0;

		
			int nbnode0 = 0;
			
			// Mode 1 posts the decomposition and the relaxation, mode 2 only the decomposition;
			// adding the relaxation must not change the solution count for any search seed.
			int sols1 = solveLR(1,I1, optB, KSup, ksups,seed1);
			int nbnode1 = nbnode;
			int sols2 = solveLR(2,I1, optB, KSup, ksups,seed1);
			if(nbsol == -1) {nbsol = sols2;}
			int nbnode2 = nbnode;


			if(sols1 != sols2)
			throw new Error("Error on LR "+sols1 +" should be "+sols2 +" seed1 "+seed1 + " seed2 "+seed2);
						
			System.out.println("nb solutions "+sols+"/"+sols1+"/"+sols2+" | "+nbnode0+" >? "+nbnode1+" vs "+nbnode2);

		}
		}
			

	}
	
	// decomp > 0 posts the separate shortest-path constraints, decomp < 2 posts the Lagrangian relaxation
	public static int solveLR(int decomp, int[][] I1, int B, int kK, int[] ksup, int seed1) {
		int m = 1;
		int n = I1[0].length;
		int Mline = (new Decomp()).max_element(I1);
		CPModel mod = new CPModel();
		IntegerVariable cst0 = choco.Choco.constant(0);
		IntegerVariable Kv = choco.Choco.makeIntVar("B", 1, kK);
		IntegerVariable Bv = choco.Choco.makeIntVar("B", B, B);
		// One fixed variable per value 1..Mline: Oi[b-1] holds ksup[b], and a zero bound reuses
		// the constant.
		IntegerVariable[] Oi = new IntegerVariable[ksup.length-1]; 
		for(int i=0; i < Oi.length; i++) {
			if(ksup[i+1] == 0)
				Oi[i] = cst0;
			else
				Oi[i] = choco.Choco.makeIntVar("K"+i, ksup[i+1], ksup[i+1]);
		}
		IntegerVariable[][] P = new IntegerVariable[m][n];
		for(int i = 0; i < m; i++)
			for(int j = 0; j < n; j++)
				if(I1[i][j] == 0)
					P[i][j] = cst0;
				else
					P[i][j] = choco.Choco.makeIntVar("P"+i+","+j, 0,SubsetsumStore.getNbPart(I1[i][j])-1); 
		mod.addVariables("cp:bound", Kv);
		mod.addVariables("cp:bound", Bv);
		mod.addVariables("cp:bound", Oi);

		for(int i = 0; i < m; i++)
			for(int j = 0; j < n; j++)
				mod.addVariables("cp:enum", P[i][j]);

		CPSolver s = new CPSolver();

		s.read(mod);

		if(decomp > 0) {

			s.post(new CardinalitySP(s.getVar(P[0]),s.getVar(Kv),I1[0]));
			s.post(new BeamOnTimeSP(s.getVar(P[0]),s.getVar(Bv),I1[0]));
			for(int b=1; b <= Mline; b++) {
				s.post(new OneBeamOnTimeSP(s.getVar(P[0]),s.getVar(Oi[b-1]),I1[0],b));
			}
		}
		if(decomp < 2) {

		IntDomainVar[] vars = s.getVar(P[0]);
		s.post(new LagrangianRCSPP(vars,s.getVar(Oi),s.getVar(Bv),s.getVar(Kv),I1[0],Mline));
		}
		
		// Only the P variables are branched on; seed1 sets the variable order and seed1+1 the
		// value order, so both modes use the same random heuristics.
		s.setVarIntSelector(new RandomIntVarSelector(s,s.getVar(P[0]),seed1));
		s.setValIntSelector(new RandomIntValSelector(seed1+1));
		s.solveAll();

		nbnode = s.getNodeCount();

		return s.getNbSolutions();

	}
	
	/**
	 * No constraint is posted, so the solver enumerates every combination of part indexes, and
	 * checkVs keeps those that stay within all bounds.
	 */
	public static int nbSolByBruteForce(int[][] I1, int B, int kK, int[] ksup) {
		int m = 1;
		int n = I1[0].length;
		int M = (new Decomp()).max_element(I1);
		CPModel mod = new CPModel();
		IntegerVariable cst0 = choco.Choco.constant(0);
		IntegerVariable[][] P = new IntegerVariable[m][n];
		for(int i = 0; i < m; i++)
			for(int j = 0; j < n; j++)
				if(I1[i][j] == 0)
					P[i][j] = cst0;
				else
					P[i][j] = choco.Choco.makeIntVar("P"+i+","+j, 0,SubsetsumStore.getNbPart(I1[i][j])-1); 

		for(int i = 0; i < m; i++)
			for(int j = 0; j < n; j++)
				mod.addVariables("cp:enum", P[i][j]);

		CPSolver s = new CPSolver();

		s.read(mod);
		s.solve();
		int nbsol = 0;

		if(s.isFeasible() ) {
			do {
				int[] linesol = new int[n];
				for(int i=0; i < linesol.length; i++) {
					linesol[i] = s.getVar(P[0][i]).getVal();
				}
				if(checkVs(I1[0], M, linesol, kK, B, ksup))
					nbsol++;
			}while(s.nextSolution() == Boolean.TRUE);
		}
		return nbsol;
	}

	/**
	 * Each total is the start cost of sol[0] plus the transition cost of every consecutive pair.
	 * The check returns false at the first total over its bound: the K total against gK, then the
	 * B total against gBval, then each per-b total against gbvals[b] for b in 1..M.
	 */
	public static boolean checkVs(int[] line, int M, int[] sol, int gK, int gBval, int[] gbvals) {
		int Kval = 0;
		Kval += computeCostK(line, -1, -1, sol[0]);
		for(int i=1; i < sol.length; i++) {
			Kval += computeCostK(line, i-1, sol[i-1], sol[i]);
		}
		if(Kval > gK)
			return false;

		
		int Bval = 0;
		Bval += computeCostB(line, -1, -1, sol[0]);
		for(int i=1; i < sol.length; i++) {
			Bval += computeCostB(line, i-1, sol[i-1], sol[i]);
		}
		if(Bval > gBval )
			return false;
		for(int b=1; b<=M; b++) {
			int bval = 0;
			bval += computeCostGivenb(line, -1, -1, sol[0], b);
			for(int i=1; i < sol.length; i++) {
				bval += computeCostGivenb(line, i-1, sol[i-1], sol[i],b);
			}

			if(bval > gbvals[b])
				return false;
		}
		return true;
	}

	/**
	 * layeri -1 marks the start, where the cost is the length of part p2 of line[0]; otherwise
	 * part p2 of line[layeri+1] and part p1 of line[layeri] go to computeCardinalityCost.
	 */
	public static int computeCostK(int[] line, int layeri, int p1, int p2) {
		if(layeri == -1)
			return SubsetsumStore.getPart(line[0], p2).length;
		else 
			return SubsetsumStore.computeCardinalityCost(
					SubsetsumStore.getMSetPart(line[layeri+1], p2),SubsetsumStore.getMSetPart(line[layeri], p1));	
	}

	/**
	 * The start cost is line[0] whatever part is chosen, for example 7 when the first value is 7.
	 */
	public static int computeCostB(int[] line, int layeri, int p1, int p2) {
		if(layeri == -1)
			return line[0];
		else
			return SubsetsumStore.computeBeamOnTimeCost(
					SubsetsumStore.getMSetPart(line[layeri+1], p2),SubsetsumStore.getMSetPart(line[layeri], p1));
	}



	/**
	 * At the start the cost is entry b of the occurrence array of part p2 of line[0].
	 */
	public static int computeCostGivenb(int[] line, int layeri, int p1, int p2, int b) {

		if(layeri == -1) {
			return SubsetsumStore.getOccPart(line[0], p2)[b];

		} else 
			return SubsetsumStore.computeBeamOnTimeCost(
					b,SubsetsumStore.getOccPart(line[layeri+1], p2),SubsetsumStore.getOccPart(line[layeri], p1));	

	}



}
