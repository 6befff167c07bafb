package linear.shortestpath.columngen.baprice;

import choco.kernel.solver.variables.integer.IntDomainVar;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

import java.util.Iterator;

import linear.shortestpath.columngen.PathColumn;
import linear.shortestpath.columngen.StabilizedCGModel;

import tests.ModelTest;

/**
 * An extension of the CGModel able to perform incremental dynamic 
 * partition filtering 
 */
public class  DynCGModel extends StabilizedCGModel {
	
	protected boolean incrementalMode=true;
	protected double rootNodeLoweBound;
	
	/**
	 * Column count above which cleanCurrentlyInfeasiblePaths drops about half of the kept columns.
	 */
	protected int colmemthreshold=10000;
	
	protected IntDomainVar[][] psvars;
	
	protected IntDomainVar[]nvars;
	
	/**
	 * Builds the model on the given matrix.
	 */
	public DynCGModel(int[][] I,int timelimit,int w1,int w2,boolean relax,int spbtype){
		super(I,timelimit,w1,w2,relax,spbtype);
		// Double.MIN_VALUE is the smallest positive double, not a negative value, so the initial
		// dual bound starts just above zero.
		rootNodeLoweBound=Double.MIN_VALUE;
	}

	/**
	 * Bind the lower bound of the root node
	 * This bound is loaded in the super class as a given initial dual bound.
	 */
	public void setRootNodeLoweBound(double rootNodeLoweBound) {
		this.rootNodeLoweBound = rootNodeLoweBound;
	}
	
	/**
	 * It returns the know root node lower bound
	 */
	public double computeInitialDB(){
		return rootNodeLoweBound;
	}
	/**
	 * Just changes the bounds of the Cplex variables
	 */
	public void updateInf(int idx,int val) {
		try{
			// An IloException is only printed, so a failed bound change goes unreported to the
			// caller.
			O[idx].setLB(val);}
		catch(IloException e){e.printStackTrace();}
	}

	public void updateSup(int idx,int val) {
		try{
			O[idx].setUB(val);}
		catch(IloException e){e.printStackTrace();}
	}
	
	public int getCurrentInf(int idx){
		throw new Error("Error accessing the inf of a variable");
	}
	
	public int getCurrentSup(int idx){
		throw new Error("Error accessing the sup of a variable");
	}
	
	/**
	 * The array of variables used by the host constraint is binded
	 * to this model. partition 
	 */
	public void informPartitionChanges(IntDomainVar[][]psvars,IntDomainVar[]nvars){
		// References are kept, not copies, so later domain changes by the solver are visible here
		// until initPathSubproblem clears them.
		this.psvars=psvars;
		this.nvars=nvars;
	}
	
	
	/**
	 * We remove all current columns which does not match the partition
	 * given in argument
	 */
	public void cleanCurrentlyInfeasiblePaths() throws IloException{
		Iterator<IloNumVar> it=currentCols.iterator();
		while(it.hasNext()){
			IloNumVar ilovar=it.next();
			PathColumn pathVar=ilogmap.get(ilovar);
			if(!isColumnFeasible(pathVar)){
				it.remove();
				deleteVariable(ilovar);
			}
		}
		/* Remove columns to clean memory (variables does not frees up themselves when they
		 * are removed from the cplex model */
		if(currentCols.size()>colmemthreshold){
			int cpt=0;
			Iterator<IloNumVar> it1=currentCols.iterator();
			while(it1.hasNext()){
				IloNumVar ilovar=it1.next();
				it1.remove();
				deleteVariable(ilovar);
				cpt++;
				if(cpt>colmemthreshold/2)break;
			}
		}
		if(ModelTest.debug)System.out.println("Remaining columns "+currentCols.size());
	}
	
	/**
	 * Return true if the partition variables domain used in psvars contains the partition
	 * stored in the pco argument 
	 */
	public boolean isColumnFeasible(PathColumn pco) throws IloException{
		// With no domains bound, every column counts as feasible.
		if(psvars==null)return true;
		int[]psol=pco.pref;
		for(int i=0;i<psol.length;i++){
			int pi=psol[i];
			// A column is rejected if any position holds a value its partition variable's domain
			// has lost.
			if(!psvars[pco.lineIdx][i].canBeInstantiatedTo(pi)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * At the opposite of the superclass, we actually take into account the partition
	 * filtering in order to perform the filtered partition
	 */
	public void initPathSubproblem(){
		if(psvars!=null){
			// Each subproblem is reset before the current domains are applied, so removals from an
			// earlier node do not remain.
			for(int i=0;i<m;i++){
				psb[i].reinitFeasibility();
				psb[i].pertubateFeasibility(psvars[i]);
			}
			/* Make those arrays unavailable once they have been used */
			nvars=null;
			psvars=null;
		}
	}
	
/**
 ************************************************************************************************************
 * Methods for the column generation resolution
 ************************************************************************************************************ 
 */
	
	
	/**
	 * Generate the initial pool of paths, for the given partition-var domains
	 * (the pool may eventually be empty if none of the paths are feasible 
	 * for the given domains).
	 */
	public boolean addSimpleInitialPoolOfPaths(){
		try {
			if(incrementalMode){
				/* This will works only if the partition has been previously setup */
				cleanCurrentlyInfeasiblePaths();
			}
			else{
				/* The partial filtering is used, it is less incremental but with smaller memory 
				 * consumption */
				cleanAll();
			}
			initPathSubproblem();
			// Each line gets one fresh shortest-path column, so the pool is never left empty for a
			// line.
			for(int j=0;j<m;j++){
				/* Adds a column produced by the shortest path algorithm */
				psb[j].initializeCosts();
				PathColumn pc=psb[j].computeShortestPath();
				addPathColumn(pc);
			}
		} catch (IloException e) {
			
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
