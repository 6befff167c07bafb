package cp.constraints.shortpath.timeWindows.constraints;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.constraints.shortpath.timeWindows.Label;
import cp.constraints.shortpath.timeWindows.MultiResourceLabel;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The aim of this constraint is to limit b1<=B1, b2<=B2, ... , bm<=Bm where m is the number of resources
 * Although this is just a generalization of the SPTW Constraint and can be written as a decomposable constraint,
 *    we extend from this class to reuse its shortest path computation.
 *
 */
public class MRCSPConstraint extends SPTWConstraint{

	//We keep for every node a bound on the number of each resource used from there on in
	//We will also keep track of the cost of resources on each edge
	
	/**
	 * int[i][x][b] contains the lowerBound on the number of (b+1) resource from layer i on at node x of graph
	 */
	protected int[][][] bBounds, bBounds_back;
	
	/**
	 * int[i][x][y][b] is the cost of resource b between edge (i,x) and (i+1,y)
	 */
	protected int[][][][] bCosts;
	
	/**
	 * One bound variable per resource; these are also appended after vars in the constraint's
	 * variable list.
	 */
	protected IntDomainVar[] nB;
	
	/**
	 * The super constructor already runs loadAllData, but nB is still null there, so the resource
	 * data is loaded again once nB is set.
	 */
	public MRCSPConstraint(IntDomainVar[] vars, IntDomainVar K, IntDomainVar B, int[] row, IntDomainVar[] nB){
		super(vars, K, B, row, addVars(vars, nB));
		this.nB=nB;
		this.B = B;
		loadAllData();
	}
	
	/**
	 * Returns first followed by second, so the part variables keep indices 0..vars.length-1.
	 */
	private static IntDomainVar[] addVars(IntDomainVar[] first, IntDomainVar[] second){
		IntDomainVar[] res = new IntDomainVar[first.length+second.length];
		int index=0;
		for(int i=0; i<first.length; i++)
			res[index++]=first[i];
		for(int i=0; i<second.length; i++)
			res[index++]=second[i];
		return res;
	}
	
	@Override
	public void propagate() throws ContradictionException {	
		// Nothing is pruned until every resource bound is fixed; the sink test is only made at
		// that point.
		if(allNbSInstantiated()){
			//We compute the graph
			loadAllData();
			compute();
			// Fails when no label reaches the sink or the cheapest one costs more than K allows.
			if(foundSolution() && getMin()<=K.getSup()){
				updateResources();
				System.out.println(Arrays.toString(this.row));
				for(int i=0; i<nB.length; i++)
					System.out.printf("%d:%d, ", i+1, nB[i].getSup());
				System.out.println();
				System.out.println("Found solution: " + foundSolution());
				for(int i=0; i<nB.length; i++)
					System.out.printf("%d:%d ", i+1, bBounds[bBounds.length-1][0][i]);
				System.out.println("\n");
			}
			else fail();
		}
	}
	
	/**
	 * Returns the solution to the Shortest path problem
	 */
	@Override
	public int getMin() throws ContradictionException {
		int min=Integer.MAX_VALUE;
		
		// The sink layer is row.length+1 and holds a single node, index 0.
		List<Label> l = pers[row.length+1][0].getList();
		
		Iterator<Label> itr = l.iterator();
		Label smallest=null;
		while(itr.hasNext()){
			Label lab = itr.next();
			if(lab.getC()<min) {min = lab.getC(); smallest=lab;}
		}
		
		return min;
	}
	
	/**
	 * Computes the minimum and maximum of each resource over the labels that reached the sink
	 */
	protected void updateResources() throws ContradictionException{
		
		// Starts at MAX_VALUE so the first label's value always replaces it; an empty sink list
		// leaves it there.
		int[] minBs = new int[nB.length];
		for(int i=0; i<minBs.length; i++)
			minBs[i]=Integer.MAX_VALUE;
		// Starts at 0, so only non-negative maxima are recorded.
		int[] maxBs = new int[nB.length];
		
		Iterator<Label> itr = pers[row.length+1][0].getList().iterator();
		while(itr.hasNext()){
			boolean label_valid=true;
			// Every label is built through createLabel or createInitLabel here, so the cast holds.
			MultiResourceLabel l = (MultiResourceLabel)itr.next();
			int[] bs=l.getB();
			for(int i=0; i<bs.length; i++){
				minBs[i]=Math.min(bs[i], minBs[i]);
				maxBs[i]=Math.max(bs[i], maxBs[i]);
			}
				
		}
		
	}
	
	private boolean allNbSInstantiated(){
		for(int i=0; i<nB.length; i++)
			if(!nB[i].isInstantiated()) return false;
		return true;
	}
	
	@Override
	protected void loadAllData(){
		super.loadAllData();
		initBCostsOnEdges();
		initNbBounds();
	}
	
	@Override
	protected Label createLabel(int[] to, int[] from, int newResource, int newCost, Label l){
		// The parent label is always a MultiResourceLabel, because the start label comes from the
		// override below.
		MultiResourceLabel m = (MultiResourceLabel)l;
		//We calculate the number of each resource along this edge
		int[] bVals = new int[nB.length];
		for(int i=0; i<bVals.length; i++)
			bVals[i]=m.getB()[i]+bCosts[from[0]][from[1]][to[1]][i];
		return new MultiResourceLabel(to, from, newResource, newCost, bVals);
	}
	
	@Override
	protected Label createInitLabel(){
		// The start sits at layer 0, node 0, with no predecessor (-1,-1) and zero usage of every
		// resource.
		return new MultiResourceLabel(new int[2], new int[]{-1,-1}, 0, 0, new int[nB.length]);
	}
	
	@Override
	protected boolean checkResources(Label l, int layer, int part, int i){
		// The single-resource check comes first; per-resource checks run only if it passes.
		if(super.checkResources(l, layer, part, i)){
			int x;
			MultiResourceLabel m = (MultiResourceLabel)l;
			for(x=0; x<nB.length; x++)
				if(m.getB()[x] + getBCost(layer,part,i,x+1) > nB[x].getSup()) return false; //More bins used than required
			return true;
		}
		else return false;
	}
	
	/**
	 * Initialises the bCost matrix that is used to calculate the number of bins used between nodes (i,x) and (i+1,y)
	 */
	protected void initBCostsOnEdges(){
		// Uses the same layer layout as cands; the last layer gets no outgoing edges.
		bCosts = new int[cands.length][][][];
		//We initialise the resources on each edge
		for(int i=0; i<cands.length-1; i++){
			bCosts[i] = new int[cands[i].length][][];
			for(int j=0; j<cands[i].length; j++){
				bCosts[i][j] = new int[cands[i+1].length][];
				for(int x=0; x<cands[i+1].length; x++){
					bCosts[i][j][x] = new int[nB.length];
					for(int y=0; y<bCosts[i][j][x].length; y++){
						// MIN_VALUE marks an entry as not yet computed, since real counts are
						// never negative.
						bCosts[i][j][x][y]=Integer.MIN_VALUE;
					}
				}
			}
		}
	} 
	
	/**
	 * Returns the number of resource b (1-based) used between nodes (i,j) and (i+1,x),
	 *   computing and caching it on first use.
	 */
	protected int getBCost(int i, int j, int x, int b){
		// A negative entry means uncomputed; a computed value of 0 is cached as well.
		if(bCosts[i][j][x][b-1]<0){
			bCosts[i][j][x][b-1]=getOtherCost(i, j, i+1, x, row, b);
		}
		return bCosts[i][j][x][b-1];
	}
	
	protected void initNbBounds(){
		bBounds = new int[cands.length][][];
		//We initialise the resources
		for(int i=bBounds.length-1; i>=0; i--)
			bBounds[i] = new int[cands[i].length][nB.length];
		
		for(int i=0; i<nB.length; i++){ //We initialise the nb of resources at the last destination
			// At the sink, the remaining allowance of each resource is its upper bound.
			bBounds[bBounds.length-1][0][i]=nB[i].getSup();
		}
		
		for(int i=bBounds.length-2; i>=0; i--)
			for(int x=0; x<bBounds[i].length; x++)
				for(int b=0; b<nB.length; b++){
					int lowerBound = Integer.MIN_VALUE;
					for(int j=0; j< bBounds[i+1].length; j++)
						lowerBound=Math.max(lowerBound, bBounds[i+1][j][b]-getBCost(i,x,j,b+1));
					bBounds[i][x][b]=lowerBound;
				}
	}
	
}
