/*
 * Turns LinearModel into its LP relaxation. Every variable it creates is continuous, with 0/1
 * variables widened to [0,1]. The root algorithm is set before solving, and the fractional
 * objective is rounded up with a small tolerance.
 */
package linear.shortestpath;

import caching.LoopStore;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.cplex.IloCplex;

public class RelaxationModel extends LinearModel {

	
	
	public RelaxationModel(int[][] I, int timelimit) {
		super(I,timelimit);
		relax = true;
	}
	
	public RelaxationModel(int[][] I, int w1, int w2, int timelimit) {
		super(I, w1, w2, timelimit);
		relax = true;
	}

	protected void solveLP() throws IloException{
		// The model is recreated on every linsolve call, so the parameter has to be set here on
		// each solve.
		cplex.setParam(IloCplex.IntParam.RootAlg,4);
		cplex.solve();
	}
	
	protected IloNumVar getVariable() throws IloException {
        return cplex.numVar(0.0, 1.0);
	}
	
	/**
	 * The 0.001 tolerance absorbs noise: 4.0004 gives ceil(3.9994) = 4, while 4.2 gives
	 * ceil(4.199) = 5.
	 */
	protected int parseAnswer(double ans){
		return (int)Math.ceil(ans-0.001);
	}
	
	protected void initialiseBandK() throws IloException{
		Ktot = cplex.numVar(0.0, n*m*max_elem);
		Btot = cplex.numVar(0.0, n*m*max_elem);
	}
	
	protected void initialiseBVars(int maxB)  throws IloException{
		
		int max = Integer.MIN_VALUE;
		for(int i=0; i< I.length; i++){
			for(int j=0; j< I[i].length; j++){
				max=Math.max(max, I[i][j]);
			}
		}
		//need at most that size
		O=cplex.numVarArray(max, 0.0, n*m*max_elem);
		
	}

	protected void initialiseKvars(int maxB)  throws IloException{

		K = cplex.numVarArray(I.length, 0.0, n*m*max_elem);
	}
	
	protected void initialiseXVars() throws IloException{
		X = new IloNumVar[I.length][][];
		for(int i=0; i< I.length; i++){
			X[i] = new IloNumVar[I[i].length][];
			for(int j=0; j< I[i].length; j++){
				if (I[i][j]!=0) {
					X[i][j] = cplex.numVarArray(LoopStore.getNbPart(I[i][j]), 0.0, 1.0);
				}else {
					// A zero entry gets one continuous variable fixed to 1, matching the integer
					// model's forced node.
					X[i][j] = new IloNumVar[]{getVariable()};
					cplex.addEq(X[i][j][0], 1.0);
				}
			}
		}
	}

}
