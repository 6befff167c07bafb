package cp.constraints.shortpath.timeWindows.constraints;

import caching.LoopStore;
import caching.SubsetsumStore;

import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.constraints.shortpath.timeWindows.CandidateList;
import cp.constraints.shortpath.timeWindows.GlobalCandidates;
import cp.constraints.shortpath.timeWindows.Label;
import cp.constraints.shortpath.timeWindows.PermanentList;

import java.util.Iterator;
import java.util.List;

/**
 * Shortest path over layers source, one layer per row element, then sink, with cost bounded by K
 * and a resource bounded by B.
 */
public class SPTWConstraint extends AbstractLargeIntSConstraint{
	
	protected IntDomainVar K, B;
	
	protected int[] row;
	
	/**
	 * Each of these values will be stored at the costs[i][j][k] where i is the index of the variable that is instantiated (layer of graph), 
	 *   and j and k is its corresponding part to the next layer in the graph.
	 * i.e. costs[i][j][k] returns the cost of that particular edge
	 */
	protected int[][][] costs;
	
	/**
	 * Each of these values will be stored at the resources[i][j][k] where i is the index of the variable that is instantiated (layer of graph), 
	 *   and j and k is its corresponding part to the next layer in the graph.
	 * i.e. resources[i][j][k] returns the resource of that particular edge
	 */
	protected int[][][] resources;
	
	/**
	 * With each node of the graph we have a bound on the resource that may be used to reach it
	 */
	protected int[][] res_bounds;
	
	/**
	 * All candidates to be added to the graph (sorted in terms of resources used)
	 */
	protected CandidateList[][] cands;
	
	/**
	 * Permanantly added routes sorted in terms of resources used
	 */
	protected PermanentList[][] pers;
	
	/**
	 * A list of created but not yet treated labels (sorted in terms of resource used)
	 */
	protected GlobalCandidates gc;
	
	//The part variables, one per layer of the graph
	protected IntDomainVar[] parts;
	
	//The biggest element in row
	private int maxElem;
	
	/**
	 * The index of K and B will be vars.length and vars.length+1.
	 *   K is the total cost of all the chosen arcs
	 *   B is the resource required to pass through all the arcs
	 * @param vars
	 * @param K
	 * @param B
	 * @param row: An array of integers that represents the extra resources required if the relevent part is chosen
	 */
	public SPTWConstraint(IntDomainVar[] vars, IntDomainVar K, IntDomainVar B, int[] row){
		// Posts on vars, then K, then B, so K sits at index vars.length and B at vars.length+1.
		super(makeVars(makeVars(vars, K), B));
		this.parts=vars;
		this.K=K;
		this.B=B;
		this.row=row;
		
		//Storing the largest element of row
		maxElem=Integer.MIN_VALUE;
		for(int i=0; i<row.length; i++){
			maxElem=Math.max(maxElem, row[i]);
		}
		
		// Sets up the lists first, because the edge caches are sized from cands.
		initialiseLists();
		initCostsOnEdges();
		initResourceOnEdges();
	}
	
	/**
	 * The index of K and B will be extraVars.length and extraVars.length+1.
	 *   K is the total cost of all the chosen arcs
	 *   B is the resource required to pass through all the arcs
	 * @param vars
	 * @param K
	 * @param B
	 * @param row: An array of integers that represents the extra resources required if the relevent part is chosen
	 * @param extraVars: the variables the constraint is posted on (before K and B)
	 */
	public SPTWConstraint(IntDomainVar[] vars, IntDomainVar K, IntDomainVar B, int[] row, IntDomainVar[] extraVars){
		// Posts on extraVars instead of vars, while parts still holds the layer variables used for
		// the graph.
		super(makeVars(makeVars(extraVars, K), B));
		this.parts=vars;
		this.K=K;
		this.B=B;
		this.row=row;
		
		//Storing the largest element of row
		maxElem=Integer.MIN_VALUE;
		for(int i=0; i<row.length; i++){
			maxElem=Math.max(maxElem, row[i]);
		}
		
		initialiseLists();
		initCostsOnEdges();
		initResourceOnEdges();
	}
	
	/**
	 * The aim of this function will be to treat the partial labels and add new generated ones to the list of candidates.
	 * We process as follows:
	 * 	For every candidate from the last iteration we do the following:
	 *  - For every value in its corresponding variable
	 *     - Check if the cost of adding this particular value doesn't exceed the resources B.
	 *     - If not then create new label with its predecessor and add to list of candidates of next layer
	 *  We continue this process until the number of candidates is zero
	 */
	protected void compute(){
		// The start label goes into the single source node; adding it is expected to register it
		// in gc.
		cands[0][0].addLabel(createInitLabel());
		
		// Runs until every created candidate has been treated and moved to a permanent list.
		while(gc.getSize()!=0){
			Label toTreat = gc.getNextLabel();
			treatLabel(toTreat);
		}
	}
	
	protected Label createInitLabel(){
		return new Label(new int[2], new int[]{-1,-1}, 0, 0);
	}
	
	/**
	 * Resets the candidate store and the label lists and recomputes the resource bounds of every node
	 */
	protected void loadAllData(){
		// A fresh candidate store comes first, because initialiseLists hands gc to every list.
		gc = new GlobalCandidates();
		
		initialiseLists();
		initResourceBounds();
	}
	
	/**
	 * Initialises the two data structures that contain intermediate and permanant labels
	 * cands & pers
	 */
	protected void initialiseLists(){
		int i;
		int numParts;
		int timeMax = B.getSup();
		//We need to initialise all the lists
		cands = new CandidateList[row.length+2][];
		pers = new PermanentList[row.length+2][];
		cands[0]=new CandidateList[]{new CandidateList(timeMax, gc)}; pers[0]=new PermanentList[]{new PermanentList()};
		for(i=0; i<row.length; i++){
			int el = row[i];
			numParts = SubsetsumStore.getNbPart(el);
			DisposableIntIterator it = parts[i].getDomain().getIterator();
			// Sized by the number of parts of el, while only values in the current domain get
			// lists, so the other slots stay null.
			cands[i+1] = new CandidateList[numParts];
			pers[i+1] = new PermanentList[numParts];
			while(it.hasNext()){
				int part=it.next();
				cands[i+1][part] = new CandidateList(timeMax, gc);
				pers[i+1][part] = new PermanentList();
			}
			it.dispose();
		}
		cands[row.length+1]=new CandidateList[]{new CandidateList(timeMax, gc)}; pers[row.length+1]=new PermanentList[]{new PermanentList()};
	}
	
	/**
	 * Creating all variables in vars ++ extra
	 * @param vars
	 * @param extra
	 * @return
	 */
	public static IntDomainVar[] makeVars(IntDomainVar[] vars, IntDomainVar extra){
		IntDomainVar[] vs = new IntDomainVar[vars.length+1];
		System.arraycopy(vars, 0, vs, 0, vars.length);
		vs[vars.length]=extra;
		return vs;
	}
	
	@Override
	public void propagate() throws ContradictionException {	
		loadAllData();
		compute();
		
		int minVal = getMin();
		// cIndices is indexed with vars.length-2, which here is the position of K, one before B.
		K.updateInf(minVal, cIndices[vars.length-2]); //K is the second to last variable
	}
	
	/**
	 * The purpose of this function will be to take a candidate and generate new labels if they are possible with resources K and B
	 * We process as follows:
	 * 	For its corresponding variable and for every value i:
	 * 	 - Check if the resource required of adding this particular value doesn't exceed the resources B.
	 *   - If not then create new label with its predecessor and add to list of candidates
	 * @param l
	 */
	protected void treatLabel(Label l){
		int[] from = l.getLoc();
		int nextLayer = from[0]+1;
		int part = from[1];
		
		// The layer before the sink is reached, so the label is carried over to the sink unchanged
		// in resource and cost.
		if(nextLayer==cands.length-1){ //We have reached the sink (we don't need to make candidates)
			cands[from[0]][from[1]].labelTreated(l);
			pers[row.length+1][0].addLabel(createLabel(new int[]{nextLayer,0}, new int[]{nextLayer-1, part}, l.getT(), l.getC(),l));
			pers[from[0]][from[1]].addLabel(l);
		}
		else{
			DisposableIntIterator it = parts[nextLayer-1].getDomain().getIterator();
			while(it.hasNext()){
				int i = it.next();
				// Applies the backward resource bound, which prunes labels that could no longer
				// reach the sink within B.
				if(checkResources(l, nextLayer-1, part, i)){ //We make this new label a candidate
					int newResource = l.getT() + getResCost(nextLayer-1, part, i);
					int newCost = l.getC() + getArcCost(nextLayer-1, part, i);
					
					//We don't need to add this label if K has already exceeded the upper bound
					if(newCost<=K.getSup()){						
						Label toAdd = createLabel(new int[]{nextLayer,i}, new int[]{nextLayer-1, part}, newResource, newCost,l);
						cands[nextLayer][i].addLabel(toAdd);
					}
				}
			}
			it.dispose();
			cands[from[0]][from[1]].labelTreated(l);
			pers[from[0]][from[1]].addLabel(l);
		}
	}
	
	protected Label createLabel(int[] to, int[] from, int newResource, int newCost, Label l){
		return new Label(to, from, newResource, newCost);
	}
	
	protected boolean checkResources(Label l, int layer, int part, int i){
		int newResource = l.getT() + getResCost(layer, part, i);
		// The label fits if the resource spent so far plus this edge does not exceed what the
		// target node still allows.
		return newResource <= res_bounds[layer+1][i];

	}
	
	/**
	 * Returns how many extra copies of value val are needed when moving from part j of layer i
	 *   to part y of layer x (0 when either side has no element or at the last layer)
	 */
	protected int getOtherCost(int i, int j, int x, int y, int[] row, int val){
		// Layer 0 is the source, so x-1 indexes row for the target layer.
		if(i==0) //Starting point
			if(row[x-1]!=0)
				return LoopStore.getOccPart(row[x-1], y)[val];
			else return 0;
		else if(x-1==row.length) return 0; //Last layer
		else if(row[i-1]==0) //We are moving out from the point 
			if(row[x-1]!=0)
				return LoopStore.getOccPart(row[x-1], y)[val];
			else return 0;
		else if(row[x-1]==0) return 0; //We can move nearer to the point
		else return Math.max(LoopStore.getOccPart(row[x-1], y)[val]-LoopStore.getOccPart(row[i-1], j)[val], 0); //Other cases
	}
	
	/**
	 * Initialises the bounds so we don't search unnecessary nodes.
	 * The bounds are calculated in backwards iteration
	 */
	protected void initResourceBounds(){
		int timeMax = B.getSup();
		//We initialise the resources
		res_bounds = new int[cands.length][];
		for(int i=res_bounds.length-1; i>=0; i--)
			res_bounds[i] = new int[cands[i].length];
		
		// The sink may use at most the upper bound of B.
		res_bounds[res_bounds.length-1][0]=timeMax; //We initialise the last destination
		
		for(int i=res_bounds.length-2; i>=0; i--)
			for(int x=0; x<res_bounds[i].length; x++){
				int lowerBound = Integer.MIN_VALUE;
				for(int j=0; j< res_bounds[i+1].length; j++)
					lowerBound=Math.max(lowerBound, res_bounds[i+1][j]-getResCost(i,x,j));
				res_bounds[i][x]=lowerBound;
			}
	}
	
	/**
	 * Returns the cost on the edge connecting (i,j) to (i+1,x),
	 *   computing and caching it on first use.
	 * @param i
	 * @param j
	 * @param x
	 * @return
	 */
	protected int getArcCost(int i, int j, int x){
		// MIN_VALUE marks uncomputed entries; every computed cost is at least 0.
		if(costs[i][j][x]<0){
			costs[i][j][x]=getCost(i, j, i+1, x); //We store values between (i,j) and (i+1,x)
		}
		return costs[i][j][x];
	}
	
	/**
	 * Returns the resource cost on the edge connecting (i,j) to (i+1,x),
	 *   computing and caching it on first use.
	 * @param i
	 * @param j
	 * @param x
	 * @return
	 */
	protected int getResCost(int i, int j, int x){
		if(resources[i][j][x]<0){
			resources[i][j][x]=getResoure(i, j, i+1, x); //We store values between (i,j) and (i+1,x)
		}
		return resources[i][j][x];
	}
	
	protected int getCost(int i, int j, int x, int y){
		int cost=0;
		
		// Sums over values 1..maxElem.
		for(int val=0; val<maxElem; val++)
			cost+=getOtherCost(i, j, x, y, row, val+1);
		
		return cost;
	}
	
	/**
	 * Returns the solution to the Shortest path problem
	 */
	public int getMin() throws ContradictionException {
		// With no sink labels this returns MAX_VALUE.
		int min=Integer.MAX_VALUE;
		
		List<Label> l = pers[row.length+1][0].getList();
		
		Iterator<Label> itr = l.iterator();
		while(itr.hasNext()){
			min=Math.min(min, itr.next().getC());
		}
		
		return min;
	}
	
	/**
	 * Returns true if at least one label has reached the sink
	 * @return
	 */
	public boolean foundSolution(){
		return pers[row.length+1][0].getList().size()>0;
	}
	
	/**
	 * Initialises the cost matrix that stores the costs of every edge (to save calculation)
	 */
	protected void initCostsOnEdges(){
		costs = new int[cands.length][][];
		//We initialise the costs on each edge
		for(int i=0; i<cands.length-1; i++){
			costs[i] = new int[cands[i].length][];
			for(int j=0; j<cands[i].length; j++){
				costs[i][j] = new int[cands[i+1].length];
				for(int x=0; x<cands[i+1].length; x++){
					costs[i][j][x]=Integer.MIN_VALUE;
				}
			}
		}
	}
	
	/**
	 * Initialises the resource matrix that stores the resources of every edge (to save calculation)
	 */
	protected void initResourceOnEdges(){
		resources = new int[cands.length][][];
		//We initialise the resources on each edge
		for(int i=0; i<cands.length-1; i++){
			resources[i] = new int[cands[i].length][];
			for(int j=0; j<cands[i].length; j++){
				resources[i][j] = new int[cands[i+1].length];
				for(int x=0; x<cands[i+1].length; x++){
					resources[i][j][x]=Integer.MIN_VALUE;
				}
			}
		}
	}
	
	/**
	 * Returns the resources on edge connecting (i,j) to (x,y)
	 * @param i
	 * @param j
	 * @param x
	 * @param y
	 * @return
	 */
	protected int getResoure(int i, int j, int x, int y){
		int cost=0;
		
		for(int val=0; val<maxElem; val++)
			cost+=(val+1)*getOtherCost(i, j, x, y, row, val+1);
		
		return cost;
	}
	
}
