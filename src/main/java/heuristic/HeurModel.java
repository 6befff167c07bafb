/*
 * Answers solve by running the NS_Decomposition heuristic on the stored matrix and returning its
 * step count K; the time limit is only passed to the superclass.
 */
package heuristic;

import cp.framework.MultiLeafSolver;

import heuristic.greedy.NS_Decomposition;

public class HeurModel extends MultiLeafSolver {

	private int I[][];
	
	public HeurModel(int[][] I, int timelimit) {
		super(I, timelimit);
		this.I = I;
	}

	@Override
	public int solve() {
		NS_Decomposition ns = new NS_Decomposition();
		
		ns.getDecomposition(this.I);
		
		return ns.getK();
	}

	

}
