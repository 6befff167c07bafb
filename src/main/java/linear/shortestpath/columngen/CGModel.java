/*
 * Builds and runs a column-generation model with CPLEX. The master LP holds the core variables O,
 * Ktot and Btot, slack variables penalised by bigM, and one [0,1] variable for each generated path
 * of each line; one SubProblem per line prices new paths. solve calls buildMaster before run,
 * because run and the pricing use the constraints, subproblems and starting columns that
 * buildMaster creates. Each iteration of run solves the master, reads the duals, prices one path
 * per line, adds the improving ones and raises a dual bound, until the rounded bounds meet, no
 * improving path is found or time runs out. currentCols, currentPathCol and ilogmap are kept in
 * step by addColumnToCGModel and deleteVariable, and empty hooks let subclasses act between
 * iterations.
 */
package linear.shortestpath.columngen;

import cp.framework.MultiLeafSolver;

import heuristic.HeuristicDecomposition;
import heuristic.greedy.NS_Decomposition;

import ilog.concert.IloColumn;
import ilog.concert.IloException;
import ilog.concert.IloLPMatrix;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.concert.IloRange;
import ilog.cplex.IloCplex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import linear.shortestpath.columngen.pathsubpb.SubProblem;
import linear.shortestpath.columngen.pathsubpb.dynp.ApproximatedSpb;
import linear.shortestpath.columngen.pathsubpb.dynp.InterLightPathSpb;
import linear.shortestpath.columngen.pathsubpb.dynp.LightPathSpb;
import linear.shortestpath.columngen.pathsubpb.dynp.PathSubProblem;
import linear.shortestpath.columngen.pathsubpb.greedy.HybridPathSubProblem;
import linear.shortestpath.columngen.pathsubpb.greedy.StupidGreedyRandomised;

import tests.ModelTest;

public class CGModel extends MultiLeafSolver {
	
	protected IloCplex cplex;
	/**
	 * When false, run converts every generated column to an integer variable after the loop and
	 * re-solves, setting PB from that MIP.
	 */
	protected boolean relax = false;
	/**
	 * Number of consecutive iterations whose pricing was not proven optimal after which
	 * computeColumns calls forceOptimalSearch on each priced subproblem.
	 */
	protected int thresholdDB = 20;
	
	
	/* the "big M" coefficient */
	public int bigM;
	/**
	 * Tolerance used both for the integrality test and for deciding that a path's reduced cost is
	 * really negative.
	 */
	public static final double RC_EPS = 0.000001;
	/**
	 * Selects which SubProblem class createSubProblems builds; it must be one of the five
	 * constants below, or createSubProblems throws an Error.
	 */
	protected int subpbType = INTER_LIGHT_PATH_SUB_PB;
	public static final int PATH_SUB_PB = 0;
	public static final int LIGHT_PATH_SUB_PB = 1;
	public static final int INTER_LIGHT_PATH_SUB_PB = 2;
	public static final  int HYBRID_APP_INTER_LIGHT_PB = 3;
	public static final  int HYBRID_GREEDY_INTER_LIGHT_PB = 4;
	
	
	/*
	 * core variables
	 */
	protected IloNumVar Ktot;
	protected IloNumVar Btot;
	protected IloNumVar SlackLinkingBVar;
	protected IloNumVar SlackLinkingKVar;
	protected IloNumVar[] SlackSPBeamOnTime; 
	protected IloNumVar[] SlackCardinality;
	protected IloNumVar[][] SlackNVariables;
	protected IloNumVar[] O; // distinguished as we access solution values (for lex)
	
	/*
	 * core constraints
	 */
	protected IloRange linkingBConstraint;
	protected IloRange linkingKConstraint;
	protected IloRange lexObjCt;

	
	
	/*
	 * path constraints
	 */
	protected IloRange[] OnePathCt;
	protected IloRange[] SpK;
	protected IloRange[][] Spb;
	protected IloRange[] SpB;
	
	/*
	 * paths
	 */
	protected SubProblem[] psb; // array of path subproblems (one per line)
	protected ArrayList<IloNumVar> currentCols;
	protected HashSet<PathColumn> currentPathCol;
	protected HashMap<IloNumVar,PathColumn> ilogmap;
	
	/*
	 * decomposition w/ heuristic
	 */
	 protected HeuristicDecomposition hdecomp;

	
	public CGModel(int[][] I, int timelimit, boolean relax, int spbtype) {
		this(I,timelimit,-1,-1,relax,spbtype);
	}
	
	/**
	 * Only the three collections are set up here; cplex, variables, constraints and subproblems
	 * are created later by buildMaster.
	 */
	public CGModel(int[][] I, int timelimit, int w1, int w2, boolean relax,int spbtype) {
		super(I,w1,w2,timelimit);
		currentCols = new ArrayList<IloNumVar>();
		ilogmap = new HashMap<IloNumVar,PathColumn>();
		currentPathCol = new HashSet<PathColumn>();
		this.relax = relax;
		this.subpbType = spbtype;
	}
	
	
	/**
	 * Rounds up while forgiving a small numerical excess: 9.0005 gives ceil(8.9995) = 9, while 9.2
	 * gives 10.
	 */
	protected int parseAnswer(double ans) {
		return (int) Math.ceil(ans-0.001);
	}
	
	/**
	 * Compares x with its nearest integer: 3.000000121 differs by 1.21e-7, so it counts as
	 * integer, while 3.9 does not.
	 */
	protected static boolean isInteger(double x) {
		int i = (int) Math.round(x);
		return Math.abs(x-i) <= RC_EPS;
	}
	
	protected static int getInteger(double x) {
		return (int) Math.round(x);
	}
	
	
	public boolean timeLimitReached() {
		// The elapsed milliseconds are cast to int before being compared with timeLimit seconds
		// converted to milliseconds.
		return (int) (System.currentTimeMillis()-this.startTime) > this.timeLimit*1000L;
	}

	
	@Override
	public int solve() {
		buildMaster();
		return run();
	}
	

	/**
	 * negativePathFound and optimalPathFound are reset at the start of each iteration and set by
	 * computeColumns. nbNonOptSpb counts consecutive iterations without a proven-optimal pricing.
	 * PB is the best integer objective and PBsol its partition. ZUB is the latest master
	 * objective.
	 */
	protected boolean negativePathFound = false;
	protected boolean optimalPathFound = true;
	protected int nbNonOptSpb = 0;
	protected double PB;
	protected int[][] PBsol;
	protected double ZUB;
	protected boolean activeDualLowerBound = true;
	
	/**
	 * return a safe dual bound
	 */
	public double computeInitialDB() {
		// run starts its dual bound from this value; a subclass can override it to start from a
		// tighter bound.
		return Double.MIN_VALUE;
	}
	
	
	public int run() {
		// Double.MAX_VALUE marks PB as having no integer solution yet, which hasIntegerSolution
		// tests.
		PB = Double.MAX_VALUE;
		ZUB = Double.MAX_VALUE;
		double DB = computeInitialDB();
		int iter = 0;
		// Hook calls happen in a fixed order: initPathSubproblem once, initParameters once, then
		// computeAdditionnalDualValues, updateParameters and resetDualBound inside each iteration.
		initPathSubproblem();
		try {
			initParameters();
			while(!timeLimitReached()) {
				iter++;
				this.cplex.solve();
				// The objective is read before the feasibility check; with OnePathCt having no
				// slack, infeasibility means some line has no usable column.
				ZUB = this.cplex.getObjValue();
				if(!this.cplex.isPrimalFeasible())
					throw new Error("ERROR : infeasible master problem at root node");
				
				if(integerSolutionFound()) {
					PB = ZUB;
					PBsol = retrievePartitionSolution();
				}
				
				// Under the lexicographic objective, the dual of the constraint fixing Btot to B
				// is used; otherwise the dual of the beam-on-time linking row is used.
				// computeDualBound uses delta only in the lexicographic case.
				double delta = isLexObjective() ? 
						this.cplex.getDual(this.lexObjCt) : this.cplex.getDual(this.linkingBConstraint); 
				
				double[] pi1 = this.cplex.getDuals(SpK);
				double[] pi3 = this.cplex.getDuals(SpB);
				double[][] pi2b = new double[m][];
				for(int i =0;i<m;i++)
					pi2b[i] = this.cplex.getDuals(Spb[i]);
				double[] pi0 = this.cplex.getDuals(OnePathCt);
				
				// some additional dual values (if needed)
				computeAdditionnalDualValues();
				
				// Entries stay null for lines that were skipped or whose path did not improve, and
				// addColumns ignores them.
				PathColumn[] tempcols = new PathColumn[m];
				negativePathFound = false;
				optimalPathFound = true;
				double zheta = computeColumns(tempcols,pi0,pi1,pi2b,pi3);
				
				// Columns are added only while the stop test still fails, so the final master is
				// the one whose bounds were compared.
				if(negativePathFound && !stop(DB,ZUB))
					addColumns(tempcols);
				
				// if all paths are optimal
				if(optimalPathFound &&  activeDualLowerBound && !stop(DB,ZUB)) {
					nbNonOptSpb = 0;
					double dualObj = computeDualBound(zheta,delta);
					if(dualObj > DB)
						DB= dualObj;
				} else
					nbNonOptSpb++;
				
				if(!stop(DB,ZUB)) {
					updateParameters(DB,ZUB,delta,pi1,pi3,pi2b,pi0);
					DB = resetDualBound(DB,ZUB);
				} else {
					if (ModelTest.debug) 
						System.out.println("EXIT ON ITER: " + iter + " : ["+ DB +", "+ ZUB +"] TIME: "+(int) (System.currentTimeMillis()-this.startTime)+" "+negativePathFound);
					break;
				}
				
				if (ModelTest.debug)
					System.out.println(" ITER: " + iter + " : ["+ DB +", "+ ZUB +"] TIME: "+(int) (System.currentTimeMillis()-this.startTime)+" NegativePath?: "+negativePathFound);
				debugTests(DB,ZUB);
			}
			// The final MIP solve works only over the columns generated so far.
			if(!relax) {
				computeUpperBoundUsingCplex();
				PB = this.cplex.getObjValue();
			}
			if(ModelTest.debug) this.report3();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The number of generated columns is added to nbnodes and the iteration count to
		// nbIteration, both inherited counters.
		this.nbnodes += this.currentCols.size();
		this.nbIteration += iter;	

		// The returned value is the rounded LP objective ZUB, not PB.
		return parseAnswer(ZUB);
	}

	
	public void debugTests(double DB,double ZUB)  {
		// Both sides are rounded up, so a dual bound of 9.3 against an objective of 9.8 passes (10
		// vs 10), while 10.2 against 9.8 throws.
		if(Math.ceil(DB-0.000001) > Math.ceil(ZUB)) 
			throw new Error("ERROR : inconsistent bounds");
	}
	
	public void initParameters() throws IloException {}
	public void updateParameters(double DB,double ZUB,double delta,
			double[] pi1 ,double[] pi3,double[][] pi2b,double[] pi0) throws IloException {}
	public void computeAdditionnalDualValues() throws IloException {}
	public void initPathSubproblem() {}
	public double resetDualBound(double DB,double ZUB) {
		return DB;
	}
	/**
	 * used to stop the column generation procedure
	 */
	public boolean stop(double DB,double ZUB) throws IloException {
		// Stops when pricing found no improving path, or when the rounded bounds agree, for
		// example DB = 9.3 and ZUB = 9.8 both give 10, since no integer value lies between them.
		return (!negativePathFound) ||(Math.ceil(DB-0.000001) == Math.ceil(ZUB));
	}
	
	public void deActivateDualBound() {
		activeDualLowerBound = false;
	}
	
	public void activateDualBound() {
		activeDualLowerBound = true;
	}

	@Override
	public void terminate() {
		cplex.end();
	}
	
	public boolean hasIntegerSolution() {
		// True only once an integer master solution was recorded and its value equals the
		// rounded-up LP objective.
		return (PB != Double.MAX_VALUE) && (parseAnswer(ZUB) == PB);
	}
		
	public int getIntegerSolutionObjective() {
		assert(hasIntegerSolution());
		return getInteger(PB);
	}
	
	
	
	public double computeDualBound(double zheta,double delta) throws IloException {
		double dualObj;
		if (this.isLexObjective()) {
			// Lagrangian-style bound: the sum of priced reduced costs, plus B times the dual of
			// the Btot = B row in lexicographic mode, minus 1e-6 as a numerical margin.
			dualObj = zheta+B*delta-0.000001;
		} else
			dualObj = zheta-0.000001;
		return dualObj;
	}
	
	/**
	 * Returns the reduced costs of the O variables, or null when the master has no feasible
	 * solution; any CPLEX exception ends the process.
	 */
	public double[] getReducedCostOVars() {
		try {
			if (this.cplex.isPrimalFeasible())
				return this.cplex.getReducedCosts(O);
			else {
				if(ModelTest.debug) System.out.println("ISSUE on REDUCED COSTS (NO FEAS SOL)");
				return null;
			}
		} catch (Exception e) {
			 e.printStackTrace();
			 System.exit(-1);
			 return null;
		}
	}
	
	
	/**
	 * Pregenerates new columns using parameters computed in the previous master problem
	 * @param poscols an array to store new columns
	 * @param pi2b dual variables of constraints type (2b), one array per line
	 * @param pi1 dual variable of constraints type (1)
	 * @param pi3 dual variable of constraints type (3)
	 * @param pi0 dual variables of constraints type (0)
	 * @return the sum of the reduced costs of the computed paths
	 */
	public double computeColumns(PathColumn[] poscols, double[] pi0,double[] pi1,double[][] pi2b, double[] pi3) {
		double zheta = 0;
		for(int i=0;i<m;i++) {
			// A line whose SpK, SpB and Spb duals are all zero is not priced, so its entry in
			// poscols stays null and adds nothing to zheta.
			if(atLeastOneNonNulDualVal(pi1[i],pi3[i],pi2b[i])) {
				// reset reduced costs in graph
				psb[i].reinitCostsGraph();
				psb[i].pertubateCost0(pi0[i]);
				psb[i].pertubateCost1(-pi1[i]);
				psb[i].pertubateCost3(-pi3[i]);
				psb[i].pertubateCost2(rsign(pi2b[i]));
				
				if(this.nbNonOptSpb >= this.thresholdDB) {
					psb[i].forceOptimalSearch();
				}
			
				poscols[i] = psb[i].computeShortestPath();
				zheta += poscols[i].reducedCost;
				// zheta adds the raw path cost, but a path counts as improving only if its cost
				// minus the convexity dual pi0 is below -RC_EPS. One proven-non-optimal improving
				// path clears optimalPathFound.
				if( poscols[i].reducedCost - pi0[i] < -RC_EPS) {
					optimalPathFound &= psb[i].isPathOptimal();
					negativePathFound = true;
				}
				else
					poscols[i] =null;
			}
		}
		return zheta;
	}
	
	
	/**
	 * Add a pregenerated array of columns
	 * @param tempcols the array of columns
	 * @throws IloException 
	 */
	public void addColumns(PathColumn[] tempcols) throws IloException {
		for(int i=0;i<m;i++)
			if(tempcols[i] != null)
				addPathColumn(tempcols[i]);
	}
	
	


	/**
	 * add the column in cplex
	 * @param pc : the path column to add
	 * @throws IloException
	 */
	public void addPathColumn(PathColumn pc) throws IloException {
		int j = pc.lineIdx;
		// Coefficient 1 in the line's convexity row, and minus each path attribute in its SpK, SpB
		// and Spb rows, so those rows read Ktot, Btot or O[b] plus slack at least the
		// path-weighted attribute. attribute must therefore have at least 2 + max_elem entries.
		IloColumn acol = this.cplex.column(OnePathCt[j], 1);
			acol = acol.and(this.cplex.column(SpK[j], -pc.attribute[0]));
			acol = acol.and(this.cplex.column(SpB[j], -pc.attribute[1]));
			for(int b=0;b<this.max_elem;b++) {
				acol = acol.and(this.cplex.column(Spb[j][b], -pc.attribute[2+b]));
			}
			// The path variable lives in [0,1]; CPLEX adds it to every row named in acol at once.
			IloNumVar ilov = this.cplex.numVar(acol,0,1);
		addColumnToCGModel(ilov,pc);
	}
	
	/**
	 * All three structures must be updated together; retrievePartitionSolution and deleteVariable
	 * depend on ilogmap matching currentCols.
	 */
	public void addColumnToCGModel(IloNumVar ilov,PathColumn pc) {
		currentCols.add(ilov);
		currentPathCol.add(pc);
		ilogmap.put(ilov, pc);
	}
	
	
	/**
	 * @return true if all ouput variables O and path weight variables are all integral
	 * @throws IloException
	 */
	private boolean integerSolutionFound() throws IloException {
		// Checks the O values first and then every path variable; a single fractional value
		// rejects the solution.
		for(int i=0;i<O.length;i++)
			if(!isInteger(this.cplex.getValue(O[i])))
				return false;
		for(int i=0;i<currentCols.size();i++)
			if(!isInteger( this.cplex.getValue(currentCols.get(i))))
				return false;
		return true;
	}
	
	public boolean atLeastOneNonNulDualVal(double pi1,double pi3,double[] pi2) {
		if(pi1 != 0) return true;
		if(pi3 != 0) return true;
		
		for (int i=0;i<pi2.length;i++)
			if(pi2[i] != 0) return true;
		return false;
	}
	
	
	public void computeUpperBoundUsingCplex() {
		try {
			for(int i =0;i<currentCols.size();i++)
				this.cplex.add(this.cplex.conversion(currentCols.get(i), IloNumVarType.Int));
			this.cplex.solve();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	
	
	public int[][] retrieveStoredPartitionSolution() {
		return PBsol;
	}
	
	/**
	 * @return an integer solution
	 */
	private int[][] retrievePartitionSolution() {
		assert(this.hasIntegerSolution());
		try {
			int[][] sol = new int[m][];
			Iterator<IloNumVar> iterator = currentCols.iterator();
			while(iterator.hasNext()) {
				IloNumVar p = iterator.next();
				// Each path variable at value 1 fills its line's row with that path's pref array;
				// a line with no such variable stays null.
				if(getInteger(this.cplex.getValue(p)) ==1) {
					PathColumn pc = ilogmap.get(p);
					sol[pc.lineIdx] = pc.pref;
				}
			}
			return sol;
		} catch (IloException e) { e.printStackTrace(); return null;}
	}
	
	
	public void cleanAll() throws IloException {
		Iterator<IloNumVar> it = currentCols.iterator();
		while(it.hasNext()) {
			IloNumVar ilovar = it.next();
			// The entry is removed through the iterator before deleteVariable is called, which
			// avoids modifying currentCols while iterating over it.
			it.remove();
			deleteVariable(ilovar);
		}
	}
	
	
	public void deleteVariable(IloNumVar ilovar) throws IloException {
		// The PathColumn is looked up before the map entry is removed, since removing it from
		// currentPathCol needs it.
		PathColumn pc = ilogmap.get(ilovar);
		cplex.delete(ilovar);
		ilogmap.remove(ilovar);
		currentPathCol.remove(pc);
	}
	
	
	////////////////////////////////////////////// INIT CPLEX PROBLEM ///////////////////////////////////
	
	/**
	 * reset cplex cplex params (used)
	 * @throws IloException
	 */
	public void resetCplexParams() throws IloException {
		// All solver display output is turned off; VarSel is set to 0 and the root algorithm
		// selector to 1.
		cplex.setParam(IloCplex.IntParam.MIPDisplay, 0);
		cplex.setParam(IloCplex.IntParam.VarSel, 0);
		cplex.setParam(IloCplex.IntParam.BarDisplay ,0);
		cplex.setParam(IloCplex.IntParam.ConflictDisplay ,0);
		cplex.setParam(IloCplex.IntParam.NetDisplay,0);
		cplex.setParam(IloCplex.IntParam.SiftDisplay,0);
		cplex.setParam(IloCplex.IntParam.SimDisplay,0);
		cplex.setParam(IloCplex.IntParam.RootAlg,1);
	}
	
	/**
	 * Create the master problem and generate trivial paths to feed it.
	 * Allowed to be redefined in sub classes
	 */
	public void buildMaster() {
		// init and initBigM run before the CPLEX model exists, because the objective built below
		// uses bigM.
		init();
		initBigM();
	
		try {
			this.cplex = new IloCplex();
			resetCplexParams();
			
			// The core variables must exist before the slacks' objective and before the linking
			// and Spb rows, which reference O, Ktot and Btot.
			initialiseVars(Double.MAX_VALUE);
			
			this.SlackLinkingBVar = this.cplex.numVar(0,Double.MAX_VALUE);
			this.SlackLinkingKVar = this.cplex.numVar(0,Double.MAX_VALUE);
			this.SlackSPBeamOnTime = this.cplex.numVarArray(m,0,Double.MAX_VALUE);
			this.SlackCardinality = this.cplex.numVarArray(m,0,Double.MAX_VALUE);
			this.SlackNVariables = new IloNumVar[m][this.max_elem];
			for(int i=0;i<m;i++)
				this.SlackNVariables[i] = cplex.numVarArray(this.max_elem, 0, Double.MAX_VALUE);
			
			addObjectiveFunction();
			
			addCardinalityCt();
			addBeamOnTimeCt();
			
			if(ModelTest.debug) System.out.println("initialize the path constraints");
			initializeCorePathCts();
			initializeBeamOnTimePathCt();
			initializeCardinalityPathCt();
			initializeFineBeamOnTimePathCts();
		
			// Subproblems and the starting pool come last, because addPathColumn needs every path
			// row created above.
			createSubProblems();
			addInitialPoolOfPaths();
		
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	
	public void initBigM() {
		// The NS_Decomposition built here is kept in hdecomp; the bigM value itself depends only
		// on sizes and weights.
		this.hdecomp = new NS_Decomposition();
		this.hdecomp.getDecomposition(this.I);
		// Example: n=3, m=4 and max_elem=5 give bigM = 60 in lexicographic mode, and with w1 = w2
		// = 1 give 120 otherwise.
		if(this.isLexObjective())
			this.bigM = (this.n*this.m*this.max_elem);
		else
			this.bigM = (w1+w2)*(this.n*this.m*this.max_elem);
		
	}
	
	/**
	 * initialize core variables
	 * @throws IloException 
	 */
	protected void initialiseVars(double maxB) throws IloException {
		// O gets one variable per element, indexed 0 to max_elem-1, and O, Ktot and Btot share the
		// same upper bound n*m*max_elem.
		this.O = this.cplex.numVarArray(this.max_elem, 0, (this.n*this.m*this.max_elem));
		this.Ktot = this.cplex.numVar(0,(this.n*this.m*this.max_elem));
		this.Btot = this.cplex.numVar(0,(this.n*this.m*this.max_elem));
	}
	
	
	
	protected void addObjectiveFunction() throws IloException {
		IloLinearNumExpr coreexpr = computeCoreExpr();
		this.cplex.addMinimize(coreexpr);
	}
	
	
	/**
	 * @return the expression w1K+w2B, or K if lexicographic objective, plus the penalised slack variables
	 * @throws IloException
	 */
	public IloLinearNumExpr computeCoreExpr() throws IloException {
		IloLinearNumExpr core_expr = this.cplex.linearNumExpr();
		
		// core objective
		if(this.isLexObjective()) {
			core_expr.add(this.cplex.scalProd(new double[]{1}, new IloNumVar[]{this.Ktot}));	
			// In lexicographic mode Btot is pinned to B by a range constraint whose dual becomes
			// delta in run.
			this.lexObjCt = cplex.addRange(B,this.Btot,B);
			
		} else {
			core_expr.add(this.cplex.scalProd(new double[]{w1,w2}, new IloNumVar[]{this.Ktot,this.Btot}));
		}
		
		// add the slack variables contribution
		
		addScalarComponent(bigM,SlackSPBeamOnTime,core_expr);
		addScalarComponent(bigM,this.SlackCardinality,core_expr);
		
		for(int i=0;i<m;i++)
			addScalarComponent(bigM,this.SlackNVariables[i],core_expr);
		addScalarComponent(bigM,new IloNumVar[]{this.SlackLinkingBVar,this.SlackLinkingKVar},core_expr);

		return core_expr;
	}
	
	public void addScalarComponent(double c,IloNumVar[] varsToAdd,IloLinearNumExpr exp) throws IloException {
		double[] coefs = new double[varsToAdd.length];
		Arrays.fill(coefs, c);
		exp.add(this.cplex.scalProd(varsToAdd, coefs));
	}
	
	
	protected void initializeCorePathCts() throws IloException {
		this.OnePathCt = new IloRange[this.m];
		for (int f = 0; f < this.m; f++)
			this.OnePathCt[f] = this.cplex.addRange(1, 1, "OnePathCt_" + f);
		if(ModelTest.debug) System.out.println("...one path constraints generated");
	}
	
	
	
	protected void addCardinalityCt() throws IloException {
		int[] onecof = new int[O.length];
		Arrays.fill(onecof, 1);
		IloLinearNumExpr cardlinkct = cplex.scalProd(onecof, O);
		cardlinkct.add(cplex.scalProd(new double[]{-1,-1},new IloNumVar[]{Ktot,this.SlackLinkingKVar}));
		// Linking row: the sum of O minus Ktot minus its slack equals 0.
		linkingKConstraint = cplex.addRange(0,cardlinkct,0);
	}
	
	
	protected void addBeamOnTimeCt() throws IloException {
		int[] bVals = new int[O.length+1];
		for(int i=0;i<O.length;i++)
			bVals[i] = (i+1);
		IloLinearNumExpr beamonlinkct = cplex.scalProd(O,bVals);
		beamonlinkct.add(cplex.scalProd(new double[]{-1,-1},new IloNumVar[]{Btot,this.SlackLinkingBVar}));
		linkingBConstraint = cplex.addRange(0,beamonlinkct,0,"SumO=B");
	}
	
	
	
	protected void initializeBeamOnTimePathCt() throws IloException {
		this.SpB = new IloRange[this.m];
		for (int f = 0; f < this.m; f++) 
			this.SpB[f] = cplex.addRange(0,cplex.sum(new IloNumVar[]{Btot,this.SlackSPBeamOnTime[f]}),Double.MAX_VALUE, "SpB_" + f);
		if(ModelTest.debug) System.out.println("...SpB constraints generated");
	}
	
	
	
	protected void initializeCardinalityPathCt() throws IloException {
		this.SpK = new IloRange[this.m];
		for (int f = 0; f < this.m; f++) 
			this.SpK[f] = cplex.addRange(0,cplex.sum(new IloNumVar[]{Ktot,this.SlackCardinality[f]}),Double.MAX_VALUE, "SpK_" + f);
		if(ModelTest.debug) System.out.println("...SpK constraints generated");
	}
	
	
	protected void initializeFineBeamOnTimePathCts() throws IloException {
		this.Spb = new IloRange[this.m][this.max_elem];
		for (int f = 0; f < this.m; f++) 
			for (int i = 0; i < this.max_elem; i++) 
				this.Spb[f][i] = cplex.addRange(0,cplex.sum(new IloNumVar[]{O[i],this.SlackNVariables[f][i]}),Double.MAX_VALUE, "Spb_" + f + "_" + (i + 1));
		if(ModelTest.debug) System.out.println("...Spb constraints generated");
	}
	
	
	//////////////////////////// SUB PATH PROBLEM /////////////////////////////////////
	/**
	 * creates one subproblem by readstream line
	 */
	public void createSubProblems() {
		if(ModelTest.debug) System.out.println("... create path subproblems");
		psb = new SubProblem[m];
		for (int i = 0; i < this.m; i++) {
			// Each line gets an independent subproblem built from its row I[i]; the two hybrid
			// types combine a heuristic solver with an InterLightPathSpb.
			if(this.subpbType == PATH_SUB_PB) {
				psb[i] = new PathSubProblem(i, max_elem, I[i]);
			} else if(this.subpbType == LIGHT_PATH_SUB_PB)  {
				psb[i] = new LightPathSpb(i, max_elem, I[i]);
			} else if(this.subpbType == INTER_LIGHT_PATH_SUB_PB) {
				psb[i] = new InterLightPathSpb(i, max_elem, I[i]);
			} else if (this.subpbType == HYBRID_APP_INTER_LIGHT_PB) {
				ApproximatedSpb aspb = new ApproximatedSpb(i, max_elem, I[i]);
				InterLightPathSpb spb = new InterLightPathSpb(i, max_elem, I[i]);
				psb[i] = new HybridPathSubProblem(aspb,spb,i,max_elem, I[i]);
			}  else if (this.subpbType == HYBRID_GREEDY_INTER_LIGHT_PB) { 
				StupidGreedyRandomised aspb = new StupidGreedyRandomised(i, max_elem, I[i]);
				InterLightPathSpb spb = new InterLightPathSpb(i, max_elem, I[i]);
				psb[i] = new HybridPathSubProblem(aspb,spb,i,max_elem, I[i]);
			} else throw new Error("undefined subproblem type");
		}
	}
	
	
	
	public void addInitialPoolOfPaths() throws IloException {
		// generate trivial paths
		for (int j = 0; j < this.m; j++) {
			// Costs are initialised without duals, so the first path is the plain shortest path.
			// The unit path is added as a second column for each line, giving every OnePathCt row
			// columns before the first master solve.
			psb[j].initializeCosts();
			PathColumn pc = psb[j].computeShortestPath();
			addPathColumn(pc);
			// a second trivial path
			pc = psb[j].computeUnitPath();
			addPathColumn(pc);
				
		}
	}
	
	
	
	
	///////////////////// Some reports /////////////////////////
	
	
	public static String roundbibi(double d) {
		// Rounds to two decimals: 3.14159 gives round(314.159) = 314, then 3.14.
		return ""+(Math.round(d*100) / 100.0);
	}
	
	public void report1() throws IloException {
		for(int i =0;i<this.m;i++) {
			String s1 = "RC["+i+"]";
			// Prints delta from the beam-on-time linking row whatever the objective mode, unlike
			// run.
			s1 += " Delta: "+roundbibi(this.cplex.getDual(this.linkingBConstraint));
			s1 += " Pi0: "+roundbibi(this.cplex.getDual(this.OnePathCt[i]));
			s1 += " Pi1: "+roundbibi(this.cplex.getDual(this.SpK[i]));
			s1 += " Pi3: "+roundbibi(this.cplex.getDual(this.SpB[i]));
			s1 += " Pi2b:";
			for(int j = 0;j<this.max_elem;j++)
				s1 += " "+roundbibi(this.cplex.getDual(this.Spb[i][j]));
			System.out.println(s1);

		}
	}
	
	
	public void report2(PathColumn[] pcol) throws IloException {
		for(int i=0;i<pcol.length;i++) {
			if(pcol[i] != null) {
				System.out.println("new colum for line "+i+" of RC = "+pcol[i].reducedCost);
				System.out.println("Attributes : "+Arrays.toString(pcol[i].attribute));
			}
		}
	}
	
	
	public void report3() throws IloException {
		if(this.cplex.isPrimalFeasible()) {
			System.out.println("SOLUTION: ");
			double[] rc = this.getReducedCostOVars();
			for(int i=0;i<this.O.length;i++) {
				System.out.println("O"+(i+1)+" : "+this.cplex.getValue(O[i])+" rc: "+rc[i]);
			}
		}
	}
	
	
	////////////////////// DEBUG  //////////////////////////
	
	public void reportLPMatrix() throws IloException {
		IloLPMatrix mat = this.cplex.LPMatrix();
		// Rows are grouped by type: all SpB rows, then all SpK rows, then the Spb rows line by
		// line.
		for(int i =0;i<m;i++) {
			mat.addRow(this.SpB[i]);
		}
		for(int i =0;i<m;i++) { 
			mat.addRow(this.SpK[i]);
		}
		for(int i =0;i<m;i++) { 
			for(int b =0;b<this.max_elem;b++) {
				mat.addRow(this.Spb[i][b]);
			}
		}
		
		System.out.println("Matrix: "+mat.toString());
	}

	
	
	////////////////// USEFULL FUNCTIONS ////////////////////////
	
	public static void main(String args[]) {
		// Prints floor and isInteger results on sample values; 3.000000121 shows that values
		// within RC_EPS count as integer.
		System.out.println(Math.floor(10.35244225672093)+" "+Math.floor(11.056225433119476));
		System.out.println(""+Math.floor(3.78)+" "+Math.floor(3.00001));
		System.out.println(""+isInteger(3.9)+" "+isInteger(3.000000121)+" "+isInteger(4.99999999999));
	}
	
	/**
	 * Returns a negated copy, leaving the dual array from CPLEX unchanged; computeColumns uses it
	 * to flip the sign of the Spb duals.
	 */
	public static double[] rsign(double[] tab) {
		double[] tabc = new double[tab.length];
		for(int i=0;i<tabc.length;i++)
			tabc[i] = -tab[i];
		return tabc;
	}
	

		
}
