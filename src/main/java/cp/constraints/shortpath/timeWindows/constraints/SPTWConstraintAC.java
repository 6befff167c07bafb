package cp.constraints.shortpath.timeWindows.constraints;

import caching.SubsetsumStore;

import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.constraints.shortpath.timeWindows.CandidateList;
import cp.constraints.shortpath.timeWindows.GlobalCandidates;
import cp.constraints.shortpath.timeWindows.Label;
import cp.constraints.shortpath.timeWindows.PermanentList;

import java.util.Iterator;
import java.util.List;

public class SPTWConstraintAC extends SPTWConstraint {
	
	/*To do AC we need:
	 * (1) The maximum weight that we can use when going backwards to portion x' 
	 *     (or have needed when travelling forward to x')-> res_bounds_back.
	 * (2) The list of candidates to add to the pers list (in backwards fashion)
	 * (3) The permanant list of the portion of labels
	 * (4) A store of all the labels not yet treated with their respective priorities.
	 */
	
	protected int[][] res_bounds_back;
	/**
	 * Backward structures mirror the forward ones: layer k here is variable row.length-k.
	 */
	protected CandidateList[][] cands_back;
	protected PermanentList[][] pers_back;
	protected GlobalCandidates gc_back;
	
	public SPTWConstraintAC(IntDomainVar[] vars, IntDomainVar K, IntDomainVar B, int[] row){
		super(vars, K, B, row);
	}
	
	@Override
	public void propagate() throws ContradictionException{
		loadAllData();
		compute();
		
		int minVal = getMin();
		
		// K is bounded first, so the pair checks in prune use the tightened upper bound.
		K.updateInf(minVal, cIndices[vars.length-2]); //K is the second to last variable

		
		prune();
	}
	
	/**
	 * This will perform the very basic AC implementation. i.e.
	 * Loop through all variables and values and remove values that do not have consistent pairs.
	 * @throws ContradictionException
	 */
	private void prune() throws ContradictionException{
		for(int i=1; i<pers.length-1; i++){
			// Forward layer i belongs to variable i-1.
			IntDomainVar variable = vars[i-1];
			DisposableIntIterator it = variable.getDomain().getIterator();
			while(it.hasNext()){
				int part = it.next();
				//Forward goes from left to right, backwards goes from right to left
				PermanentList forward = pers[i][part];
				// Backward layer row.length-i+1 is the same variable seen from the sink.
				PermanentList backwards = pers_back[row.length-i+1][part];
				
				if(!isFeasPair(forward.getList(), backwards.getList())){
					// A value is removed when no forward prefix combines with any backward suffix
					// within both K and B.
					variable.remVal(part);
				}
			}
			it.dispose();
		}
	}
	/**
	 * Checks if there are two labels that have feasible values
	 * @param a
	 * @param b
	 * @return
	 */
	private boolean isFeasPair(List<Label> a, List<Label> b){
		Iterator<Label> itA = a.iterator();
		while(itA.hasNext()){
			Label toCheck = itA.next();
			Iterator<Label> itB = b.iterator();
			while(itB.hasNext()){
				Label toCheckAgainst = itB.next();
				if(isValidLabelPair(toCheck, toCheckAgainst))
					return true;
			}
		}
		return false;
	}
	
	private boolean isValidLabelPair(Label a, Label b){
		// A pair is valid when costs summed fit K and resources summed fit B.
		if(a.getC()+b.getC()<=K.getSup() && a.getT()+b.getT()<=B.getSup())
			return true;
		else
			return false;
	}
	
	@Override
	protected void loadAllData(){
		// Forward data must exist first, since the backward costs reuse the forward caches.
		super.loadAllData();
		//We now create the backwards lists
		gc_back = new GlobalCandidates();
		initialiseListsBackWards();
		initResourceBoundsBack();
	}
	
	@Override
	protected void compute(){
		super.compute(); //Performing the normal compute
		//Now we need to do backwards
		cands_back[0][0].addLabel(new Label(new int[2],new int[]{-1,-1}, 0, 0));
		
		while(gc_back.getSize()!=0){
			Label toTreat = gc_back.getNextLabel();
			treatLabelBack(toTreat);
		}
	}
	
	/**
	 * Extends a label backwards (from the last variable towards the first) to every value of the
	 *   next variable whose backward resource bound is respected.
	 * @param l
	 */
	protected void treatLabelBack(Label l){
		int[] from = l.getLoc();
		int nextLayer = from[0] + 1;
		int part = from[1];
		
		if(nextLayer == cands_back.length-1){ //We have reached the sink (we don't need to make candidates)
			cands_back[from[0]][from[1]].labelTreated(l);
			pers_back[row.length+1][0].addLabel(new Label(new int[]{nextLayer,0}, new int[]{nextLayer-1, part}, l.getT(), l.getC()));
			pers_back[from[0]][from[1]].addLabel(l);
		}
		else{
			// Backward layer nextLayer matches variable row.length-nextLayer.
			int varsIdx = row.length-1-(nextLayer-1);
			DisposableIntIterator it = vars[varsIdx].getDomain().getIterator();
			while(it.hasNext()){
				int i = it.next();
				
				int newResource = l.getT() + getResCostBack(nextLayer-1, part, i);
				// Unlike the forward pass, no check against K is made here.
				if(newResource <= res_bounds_back[nextLayer][i]){
					int newCost = l.getC() + getArcCostBack(nextLayer-1, part, i);
					
					Label toAdd = new Label(new int[]{nextLayer,i}, new int[]{nextLayer-1, part}, newResource, newCost);
					cands_back[nextLayer][i].addLabel(toAdd);
				}
			}
			it.dispose();
			cands_back[from[0]][from[1]].labelTreated(l);
			pers_back[from[0]][from[1]].addLabel(l);
		}
	}
	
	protected void initialiseListsBackWards(){
		int timeMax = B.getSup();
		//We need to initialise all the lists
		cands_back = new CandidateList[row.length+2][];
		pers_back = new PermanentList[row.length+2][];
		cands_back[0]=new CandidateList[]{new CandidateList(timeMax, gc_back)}; pers_back[0]=new PermanentList[]{new PermanentList()};
		for(int i=row.length-1; i>=0; i--){
			int el = row[i];
			int numParts = SubsetsumStore.getNbPart(el);
			DisposableIntIterator it = vars[i].getDomain().getIterator();
			cands_back[row.length-i] = new CandidateList[numParts];
			pers_back[row.length-i] = new PermanentList[numParts];
			while(it.hasNext()){
				int part=it.next();
				cands_back[row.length-i][part] = new CandidateList(timeMax, gc_back);
				pers_back[row.length-i][part] = new PermanentList();
			}
			it.dispose();
		}
		cands_back[row.length+1]=new CandidateList[]{new CandidateList(timeMax, gc_back)}; pers_back[row.length+1]=new PermanentList[]{new PermanentList()};
	}
	

	protected void initResourceBoundsBack(){
		int timeMax = B.getSup();
		//We initialise the resources
		res_bounds_back = new int[cands_back.length][];
		for(int i=res_bounds_back.length-1; i>=0; i--)
			res_bounds_back[i] = new int[cands_back[i].length];
		
		res_bounds_back[res_bounds_back.length-1][0]=timeMax; //We initialise the last destination
		
		for(int i=res_bounds_back.length-2; i>=0; i--)
			for(int x=0; x<res_bounds_back[i].length; x++){
				int lowerBound = Integer.MIN_VALUE;
				for(int j=0; j< res_bounds_back[i+1].length; j++)
					lowerBound=Math.max(lowerBound, res_bounds_back[i+1][j]-getResCostBack(i,x,j));
				res_bounds_back[i][x]=lowerBound;
			}
	}
	
	protected int getArcCostBack(int i, int j, int x){
		// Backward edge (i,j)->(i+1,x) is stored as the forward edge (row.length-i,
		// x)->(row.length-i+1, j).
		if(costs[row.length-i][x][j]<0){
			costs[row.length-i][x][j]=getArcCost(row.length-i, x, j); //The backward edge is the mirrored forward edge
		}
		return costs[row.length-i][x][j];
	}
	
	protected int getResCostBack(int i, int j, int x){
		if(resources[row.length-i][x][j]<0){
			resources[row.length-i][x][j]=getResCost(row.length-i, x, j); //The backward edge is the mirrored forward edge
		}
		return resources[row.length-i][x][j];
	}
}
