/*
 * Builds and solves a CPLEX MILP over matrix I. For each row it builds a layered flow from a
 * source, through one node per option of each column's entry, to a sink; unit flow makes this a
 * path choosing one option per column. Edge costs come from LoopStore.getOccPart counts: the
 * per-value increase from one column's option to the next. Each row's path cost defines K[row],
 * its value-weighted cost is capped by Btot, and each per-value cost is a lower bound on O. The
 * subclass hooks getVariable, solveLP, parseAnswer and initialise* let the same construction serve
 * as an LP relaxation.
 */
package linear.shortestpath;

import caching.LoopStore;

import cp.framework.MultiLeafSolver;

import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloNumVar;
import ilog.cplex.IloCplex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class LinearModel extends MultiLeafSolver  {

	/**
	 * A new model is created on each linsolve call and ended in its finally block; the helper
	 * methods use this field only during that call.
	 */
	protected IloCplex cplex;
	protected boolean printCplexTrace=false;
	
	/**
	 * X[row][col] holds one 0/1 variable per option of that entry; a zero entry gets a single
	 * variable fixed to 1.
	 */
	protected IloNumVar[][][]X;
	/**
	 * O[v-1] belongs to value v and is at least that value's per-row count for every row, so it
	 * bounds the maximum over rows.
	 */
	protected IloNumVar[]O;
	/**
	 * K[row] equals the edge cost of that row's chosen path; Ktot equals the sum of O and is at
	 * least every K.
	 */
	protected IloNumVar[]K;
	protected IloNumVar Ktot;
	protected IloNumVar Btot;
	protected boolean relax =false;
	
	public LinearModel(int[][] I, int w1, int w2, int timelimit) {
		super(I, w1, w2, timelimit);
	}

	public LinearModel(int[][] I,  int timelimit) {
		super(I, -1, -1, timelimit);
	}

	
	/** Solves the induced problem.
	 * @return The rounded objective value. 
	 */
	public int solve() {
		init();
		return linsolve();
	}

	


	/** Solves the instance with CPLEX MILP solver.
	 * @return The rounded objective value, or 0 on a CPLEX error. 
	 */
	public int linsolve( ) {
		try {

			if(printCplexTrace) {
				System.out.println("B: "+ B);
			}

			cplex = new IloCplex();

			//turn off unnecessary trace outputs
			cplex.setParam(IloCplex.IntParam.MIPDisplay,0);
			cplex.setParam(IloCplex.IntParam.VarSel,0);
			cplex.setParam(IloCplex.IntParam.BarDisplay,0);
			cplex.setParam(IloCplex.IntParam.ConflictDisplay,0);
			cplex.setParam(IloCplex.IntParam.NetDisplay,0);
			cplex.setParam(IloCplex.IntParam.SiftDisplay,0);
			cplex.setParam(IloCplex.IntParam.SimDisplay,0);

			// CPLEX reads TiLim in seconds.
			cplex.setParam(IloCplex.DoubleParam.TiLim,timeLimit);


			// Variables must exist before the per-row constraints, which reference X, K, O and
			// Btot.
			initialiseVariables(B);

			for(int i=0; i< m; i++){
				addShortestPathStuff(I[i],i);
			}

			
			// Lexicographic mode fixes Btot to B and minimises Ktot alone.
			if(isLexObjective()){
				//minimise K with B fixed
				cplex.addMinimize(Ktot);
				cplex.addEq(Btot, B);
			}else{
				//weighted objective w1*K+w2*B
				cplex.addMinimize(cplex.scalProd(new double[] {w1,w2}, new IloNumVar[]{Ktot,Btot}));
			}
			
			
			cplex.addEq(cplex.sum(O), Ktot);

			for(int i=0; i< m; i++){
				cplex.addGe(Ktot, K[i]);
			}
			
			// Weights 1..O.length give Btot = sum of v*O[v-1]; e.g. O = [2,1,0] gives Btot = 1*2 +
			// 2*1 + 3*0 = 4.
			int[]bVals=new int[O.length];
			for(int i=0; i< bVals.length; i++){
				bVals[i]=i+1;
			}
			cplex.addEq(cplex.scalProd(O, bVals), Btot);


			long time = System.currentTimeMillis();
			solveLP();
			// The objective must be read before cplex.end in the finally block.
			int answer =parseAnswer(cplex.getObjValue());
			if(printCplexTrace){
				System.out.println("Answer = "+cplex.getObjValue());
				System.out.println("O vars: "+Arrays.toString(cplex.getValues(O)));
				System.out.println("Nodes: "+cplex.getNnodes());
				System.out.println("Status: "+cplex.getStatus().toString());
				System.out.println("Time: "+(System.currentTimeMillis()-time));

			}

			// nbnodes accumulates over every linsolve call.
			nbnodes+=cplex.getNnodes();
			return answer;

		}catch(IloException e){
			e.printStackTrace();
			// On error the caller gets 0; the finally block still ends the model.
			return 0;
		} finally {
			// Releases the model also when a solver call throws.
			if (cplex != null)
				cplex.end();
		}

		
	}
	

	/**
	 * Hook so a subclass can set solver parameters on the fresh model just before solving.
	 */
	protected void solveLP() throws IloException{
		cplex.solve();
	}
	
	/** Adds the constraints of the shortest path model for one row.
	 * @throws IloException
	 */
	protected void addShortestPathStuff(int[] row, int rowIndex) throws IloException {
		List<IloNumVar> edgeList = new ArrayList<>();
		List<Integer> costList = new ArrayList<>();
		List<Integer> BcostList = new ArrayList<>();
		Object[] otherCostList = new Object[O.length];
		for(int i=0; i< O.length; i++){
			otherCostList[i] = new ArrayList<Integer>();
		}
		
		
		// Layer 0 is the source, the last layer is the sink, and layer k (1..n) holds the option
		// variables of column k-1.
		IloNumVar[][]vertices = new IloNumVar[row.length+2][];

		vertices[0]=new IloNumVar[]{getVariable()};
		cplex.eq(vertices[0][0], 1.0);

		
		vertices[vertices.length-1]=new IloNumVar[]{getVariable()};
		cplex.eq(vertices[vertices.length-1][0],1.0);


		for(int i=0; i< row.length; i++){
			vertices[i+1]=X[rowIndex][i];
		}


		//we don't have constraints on the first the last ones so neglect any thing in those positions
		IloNumVar[][][][] edgeReferences = new IloNumVar[vertices.length][][][];

		// edgeReferences[i][j] = {outgoing edges to each node of layer i+1, incoming edges from
		// each node of layer i-1}.
		for(int i=1; i< vertices.length-1;  i++){
			edgeReferences[i]=new IloNumVar[vertices[i].length][][];
			for(int j=0; j< vertices[i].length; j++){
				IloNumVar[]into = new IloNumVar[vertices[i-1].length];
				IloNumVar[]outof = new IloNumVar[vertices[i+1].length];
				edgeReferences[i][j]= new IloNumVar[][]{outof,into};
			}
		}
		edgeReferences[0]=new IloNumVar[1][][];
		edgeReferences[0][0]=new IloNumVar[][]{new IloNumVar[vertices[1].length],{getVariable()}};
		// A dummy incoming edge fixed to 1 forces the source node to 1 through the equalities
		// below; the sink gets the same treatment with a dummy outgoing edge.
		cplex.addEq(edgeReferences[0][0][1][0], 1);

		edgeReferences[edgeReferences.length-1]=new IloNumVar[1][][];
		edgeReferences[edgeReferences.length-1][0]=new IloNumVar[][]{{getVariable()},new IloNumVar[vertices[vertices.length-2].length]};
		cplex.addEq(edgeReferences[edgeReferences.length-1][0][0][0], 1);

		//now done the edge references. Assigned the first and last ones connection to a zero vertex.		

		for(int i=0; i< edgeReferences.length-1; i++){
			// Each edge variable is created once and stored twice: as node j's outgoing edge and
			// as node x's incoming edge.
			for(int j=0; j< edgeReferences[i].length; j++){
				for(int x=0; x< edgeReferences[i+1].length; x++){
					edgeReferences[i][j][0][x]=getVariable();
					edgeReferences[i+1][x][1][j]=edgeReferences[i][j][0][x];

					edgeList.add(edgeReferences[i][j][0][x]);
					costList.add(getCost(i, j, i+1, x, row));
					BcostList.add(getBCost(i, j, i+1, x, row));
					for (int val = 0; val < O.length; val++) {
						((List<Integer>)otherCostList[val]).add(getOtherCost(i, j, i + 1, x, row, val+1));
					}
				}
			}
		}

		// In and out flow both equal the node's value. Layer sums therefore carry the source's 1
		// through every layer, so with 0/1 variables exactly one option per column is chosen.
		for(int i=0; i< vertices.length; i++){
			for(int j=0; j< vertices[i].length; j++){
				cplex.addEq(cplex.sum(edgeReferences[i][j][0]),cplex.sum(edgeReferences[i][j][1]));
				cplex.addEq(cplex.sum(edgeReferences[i][j][0]),vertices[i][j]);
				cplex.addEq(cplex.sum(edgeReferences[i][j][1]),vertices[i][j]);
			}
		}

		//got all the edge variables and costs. now want to retrieve only the index variables and add 
		//the constraint to make sure that = K.

		IloNumVar[]edges =new IloNumVar[edgeList.size()];
		int[]costs = new int[costList.size()];
		int[]Bcosts = new int[BcostList.size()];
		int[][]otherCosts = new int[otherCostList.length][];
		for(int i=0; i< edges.length; i++){
			edges[i]=edgeList.get(i);
			costs[i]=costList.get(i);
			Bcosts[i]=BcostList.get(i);
		}
		for(int i=0; i< otherCosts.length; i++){
			List<Integer> temp = (List<Integer>)otherCostList[i];
			otherCosts[i]=new int[temp.size()];
			for(int j=0; j<  temp.size(); j++){
				otherCosts[i][j]=temp.get(j);
			}
		}
		
		// K[row] is the summed cost of the chosen path's edges.
		cplex.addEq(cplex.scalProd(edges, costs), K[rowIndex]);
		
		cplex.addLe(cplex.scalProd(edges, Bcosts), Btot);

		for(int i=0; i< O.length; i++){
			cplex.addGe(O[i], cplex.scalProd(edges, otherCosts[i]));
		}
		
	}


	

	/**
	 * Cost of the edge from layer i node j to layer x node y for value index val; the callers pass
	 * 1..O.length. Layer k maps to row[k-1]. From the source, the cost is the next option's full
	 * count. An edge into the sink, or into a zero entry, costs 0. After a zero entry, the full
	 * count applies. Otherwise only the increase counts: a previous count of 2 and a next count of
	 * 3 give 1, while 3 then 1 gives 0.
	 */
	private int getOtherCost(int i, int j, int x, int y, int[] row, int val) {
		if (i==0) {
			//first loop
			if (row[x-1]!=0) {
				return LoopStore.getOccPart(row[x-1], y)[val];
			}else {
				return 0;
			}
		}else {
			//non-initial loop. first ones on this loop will be the difference.

			if (x-1==row.length) {
				return 0;
			}
			
			if (row[i-1]==0) {
				if (row[x-1]!=0) {
					return LoopStore.getOccPart(row[x-1], y)[val];
				}else {
					return 0;
				}
			}

			if (row[x-1]==0) {
				return 0;
			}

			return Math.max(LoopStore.getOccPart(row[x-1],y)[val]-LoopStore.getOccPart(row[i-1],j)[val],0);
		}
	}

	/**
	 * Sum of the edge's per-value costs; e.g. increases of 1 for value 1 and 2 for value 3 give 3.
	 */
	private int getCost(int i, int j, int x, int y, int[] row){
		int cost=0;
		for (int val = 0; val < O.length; val++) {
			cost+=getOtherCost(i,j,x,y,row,val+1);
		}
		return cost;
	}

	/**
	 * Value-weighted sum; the same example gives 1*1 + 3*2 = 7.
	 */
	private int getBCost(int i, int j, int x, int y, int[] row){
		int cost=0;
		for (int val = 0; val < O.length; val++) {
			cost+=(val+1)*getOtherCost(i,j,x,y,row,val+1);
		}
		return cost;
	}

	private void initialiseVariables(int maxB) throws IloException {
		initialiseXVars();
		initialiseBVars(maxB);
		initialiseKvars(maxB);
		initialiseBandK();
	}



	protected void initialiseBandK() throws IloException {
		Ktot = 
				cplex.intVar(0, n*m*max_elem);
		Btot = 
				cplex.intVar(0, n*m*max_elem);
	}


	protected void initialiseXVars() throws IloException {
		// The option count per entry comes from LoopStore, so LoopStore must be built before
		// solving.
		X = new IloIntVar[m][][];
		for(int i=0; i< m ;i++){
			X[i]= new IloIntVar[n][];
			for(int j=0; j< n; j++){
				if (I[i][j]!=0) {
					X[i][j] = cplex.boolVarArray(LoopStore.getNbPart(I[i][j]));
				}else {
					X[i][j] = new IloIntVar[]{cplex.boolVar()};
					cplex.addEq(X[i][j][0], 1.0);
				}
			}
		}
	}

	/**
	 * Node and edge variable factory: binary here, continuous on [0,1] in RelaxationModel.
	 */
	protected IloNumVar getVariable() throws IloException {
		return cplex.boolVar();
	}


	protected void initialiseBVars(int maxB) throws IloException {
		// One count variable per value 1..max_elem.
		O=cplex.intVarArray(max_elem, 0, n*m*max_elem);
	}


	protected void initialiseKvars(int maxB) throws IloException {

		K = cplex.intVarArray(m, 0, n*m*max_elem);
	}


	public static void main(String[]args) {
		int[][] I = new int[][]{
			{3,3,3},
			{2,2,2},
			{1,1,1}
		};
		// Builds LoopStore from the largest entry first; the model reads it only through static
		// calls.
		new LoopStore(new utils.Decomp().max_element(I));
		new LinearModel(I, 100).solve();
	}


	
	/**
	 * Rounds away solver noise in the integer objective, e.g. 6.9999999 becomes 7.
	 */
	protected int parseAnswer(double ans){
		return (int)Math.round(ans);
	}


}
