package linear.shortestpath.columngen.baprice;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import ilog.concert.IloException;

import tests.ModelTest;

/**
 * Automatic instantiation template for all derived constraints: feed them with a
 * CP model, and then use the filtering events, as if you did not know the existence 
 * of column generation and branch and price!
 */
public abstract class AbstractCGConstraint  extends AbstractLargeIntSConstraint {

	/**
	 * Built by the subclass constructor; awake and propagate call it without a null check, so it
	 * must be set before posting.
	 */
	protected DynCGModel cgmodel;
	
	/**
	 * Position of the objective variable in vars; cIndices[objidx] is its index for events.
	 */
	protected int objidx;
	
	/** Index of the first partition variable; the variables before it are the occupation variables */
	protected int pBeginIdx;
	
	/**
	 * Partition variables per line; isColumnFeasible indexes them as [lineIdx][position].
	 */
	protected IntDomainVar[][] psvars;
	
	/**
	 * Occupation variables, held in vars[0..pBeginIdx-1], so index i here is also index i in vars
	 * and cIndices.
	 */
	protected IntDomainVar[] nvars;
	
	protected AbstractCGConstraint(IntDomainVar[]vars) {
		super(vars);
		solver=vars[0].getSolver();
	}
	
	/**
	 * Initializes the CG on the values of all variables 
	 * In order to setup all the necessary data structure 
	 */
	public void awake() throws ContradictionException {
		// The root solve takes the column model as built, before any partition domain is passed to
		// it.
		int rootNodeLowerBound=cgmodel.solve();
		// Later solves run without the dual bound, epsilon and stabilization; an IloException here
		// is only printed, and the root bound is still applied.
		cgmodel.deActivateDualBound();
		try{
			cgmodel.update_epsilon(0);
			cgmodel.stopStabilization();
			}
		catch(IloException e){e.printStackTrace();}
		if(ModelTest.debug)System.out.println("AWAKE: First Resolution of the CG : "+rootNodeLowerBound);
		// The root relaxation bound only raises the objective's lower bound and never fixes it.
		vars[objidx].updateInf(rootNodeLowerBound, cIndices[objidx]);
	}
	
	/**
	 * Refinement of constants are all done using this method 
	 */
	public void propagate() throws ContradictionException {
		if(ModelTest.debug)System.out.println("PROPAGATE: START Solve the CG : "+vars[objidx].getVal()+"in world "+vars[0].getSolver().getWorldIndex());
		// Occupation bounds go to the model first, so the pool and run below see the current
		// node's domains.
		informNbChanges();
		cgmodel.informPartitionChanges(psvars, nvars);
		// A false return comes only from an IloException while building the pool; fail() then
		// throws, so run() is skipped.
		boolean feas=cgmodel.addSimpleInitialPoolOfPaths();
		if(!feas){
			if(ModelTest.debug)System.out.println("PROPAGATE: FAIL at initialization CG");
			fail();
		}
		if(ModelTest.debug)printStateNVars();
		int lowerBound=cgmodel.run();
		// Bounds no higher than the current inf are ignored; reduced-cost filtering still runs
		// below either way.
		if(lowerBound>vars[objidx].getInf()){
			if(ModelTest.debug)System.out.println("PROPAGATE: END Solve the CG : "+lowerBound);
			vars[objidx].updateInf(lowerBound, cIndices[objidx]);
			// An integer solution that matches the relaxed bound is optimal for this node, so
			// every variable can be fixed.
			if(cgmodel.hasIntegerSolution() && lowerBound==cgmodel.getIntegerSolutionObjective()){
				if(ModelTest.debug)System.out.println("PROPAGATE: Integer solution found for CG");
				instantiateEverything();
			}
		}
		// Runs even when the bound did not improve, using the bound that was computed.
		reducedCostPropagation(lowerBound);
	}

	/**
	 * Updates the 'cgmodel' model with the current state of the nvars array
	 * (usefull when a propagation event is received) 
	 */
	public void informNbChanges(){
		for(int i=0;i<nvars.length;i++){
			cgmodel.updateInf(i, nvars[i].getInf());
			cgmodel.updateSup(i, nvars[i].getSup());
		}
	}
	
	/**
	 * Instantiate all the decision variable to the value described 
	 * in new dynamic cg model (call then after a optimal integer solution has been found)
	 */
	public void instantiateEverything() throws ContradictionException{
		int intobj=cgmodel.getIntegerSolutionObjective();
		int [][] sol=cgmodel.retrieveStoredPartitionSolution();
		for(int i=0;i<sol.length;i++)
			for(int j=0;j<sol[i].length;j++){
				// The -1 cause index means no variable of this constraint is excluded from the
				// resulting events.
				psvars[i][j].instantiate(sol[i][j], -1);
			}
		vars[objidx].instantiate(intobj, -1);
	}
	
	/**
	 * The treatment of the reduced costs is done here
	 */
	public void reducedCostPropagation(int lowerbound) throws ContradictionException{
		// A null array means there are no reduced costs, and no filtering is done.
		double[]rdcs=cgmodel.getReducedCostOVars();
		if(rdcs!=null){
			// Slack allowed for the objective: sup - lowerbound + 1, e.g. sup 12 and bound 10 give
			// 3.
			double maxK=vars[objidx].getSup()-(lowerbound-1);
			for(int i=0;i<rdcs.length;i++){
				double rdc=rdcs[i];
				// Costs of 1 or below are skipped, which also keeps the divisor away from zero.
				if(rdc>1){
					// Each extra unit above the inf costs about rdc; with maxK 3, rdc 1.5 and inf
					// 2, ub = 2 + floor(3/1.49999) = 4. The 1e-6 keeps an exact ratio from
					// rounding down by one.
					int ub=nvars[i].getInf()+(int)Math.floor(maxK/(rdc-1e-6));
					if(ub<nvars[i].getSup()){
						nvars[i].updateSup(ub,cIndices[i]);
					}
				}
			}
		}
	}
	
	/***********************************************************************
	 * Debug methods
	 **********************************************************************/
	
	/** 
	 * Print on the standard output stream the states of the nvars variables
	 */
	public void printStateNVars(){
		for(int i=0;i<nvars.length;i++)
			System.out.print(" O_"+i+":["+nvars[i].getInf()+" "+nvars[i].getSup()+"]" );
		System.out.println("");
	}
}
