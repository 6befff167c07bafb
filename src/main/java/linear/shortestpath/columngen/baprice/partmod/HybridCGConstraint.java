package linear.shortestpath.columngen.baprice.partmod;

import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.variables.integer.IntDomainVar;

import linear.shortestpath.columngen.CGModel;
import linear.shortestpath.columngen.baprice.AbstractCGConstraint;
import linear.shortestpath.columngen.baprice.DynCGModel;

import tests.ModelTest;

/**
 * Classic binpacking for filtering the K (obj) and occupation (O_j)
 * variables
 *
 */
public class HybridCGConstraint extends AbstractCGConstraint {
	
	public static final int ROOT_NODE_ONLY=0,
	                        OVAR_ONLY=1,
	                        ALL_TIME=2;
	
	/**
	 * Construct the tablevar stuffed with all the variables or the constraint
	 *
	 */
	public static IntDomainVar[] makeTableVars(IntDomainVar[][]Psvars,IntDomainVar[]occ,IntDomainVar K){
		// Layout: occupation vars, then partition vars row by row, then K last; pBeginIdx and
		// objidx depend on this order.
		IntDomainVar[] vs=new IntDomainVar[occ.length+Psvars.length*Psvars[0].length+1];
		int cpt=0;
		for(int i=0;i<occ.length;i++){
			vs[cpt++]=occ[i];
		}
		for(int i=0;i<Psvars.length;i++){
			// Assumes every row has the same length as row 0.
			for(int j=0;j<Psvars[0].length;j++)
				vs[cpt++]=Psvars[i][j];
		}
		/* objective variable becomes the last one */
		vs[vs.length-1]=K;
		return vs;
	}
	
	
	public HybridCGConstraint(IntDomainVar[][]Psvars,IntDomainVar[]occ,IntDomainVar K,int[][] matrice,int timelimit,int w1,int w2){
		/* First import all the partition variables */
		super(makeTableVars(Psvars,occ,K));
		/* The objective variable is the last one */
		objidx=vars.length-1;
		pBeginIdx=occ.length;
		psvars=Psvars;
		nvars=occ;
		solver=Psvars[0][0].getSolver();
		// true is the relax flag.
		cgmodel=new DynCGModel(matrice,timelimit,w1,w2,true,CGModel.INTER_LIGHT_PATH_SUB_PB);
	}
	
	public int getFilteredEventMask(int idx){
		// Occupation variables get mask 3, the others mask 4; the awake methods below act on the
		// same split.
		if(idx<pBeginIdx)
			return 3;
		return 4;
	}
	
	
	public void awakeOnRemovals(int idx, DisposableIntIterator deltaDomain) throws ContradictionException {
		// Removals on occupation or partition variables start propagation only when intercp_cg is
		// ALL_TIME; the objective variable never does.
		if(idx<objidx && ModelTest.intercp_cg==ALL_TIME)constAwake(false);
	}

	public void awakeOnBounds(int varIndex) throws ContradictionException {
		// Bound changes start propagation only for occupation variables, and never when intercp_cg
		// is ROOT_NODE_ONLY.
		if(varIndex<pBeginIdx && ModelTest.intercp_cg!=ROOT_NODE_ONLY) constAwake(false);
	}

	public void awakeOnInf(int varIndex) throws ContradictionException {
		if(varIndex<pBeginIdx && ModelTest.intercp_cg!=ROOT_NODE_ONLY) constAwake(false);
	}

	public void awakeOnSup(int varIndex) throws ContradictionException {
		if(varIndex<pBeginIdx && ModelTest.intercp_cg!=ROOT_NODE_ONLY) constAwake(false);
	}
}
