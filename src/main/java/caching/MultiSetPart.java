/*
 * Holds a multiset as two parallel arrays: the distinct values in increasing order, and their
 * counts. These are built from an occurrence vector, and two multisets are compared by merging
 * their sorted value lists.
 */
package caching;

public class MultiSetPart {

	public int n;
	public int[] values;
	public int[] occs;
	
	
	public MultiSetPart(){
		values = new int[0];
		occs = new int[0];
		n=0;
	}
	
	/**
	 * Index i of occPart counts occurrences of value i, and index 0 is skipped, so {0,2,0,1} gives
	 * values {1,3} and occs {2,1}.
	 */
	public MultiSetPart(int[] occPart){
		values = new int[getNbValues(occPart)];
		occs = new int[values.length];
		int cpt = 0;
		for(int i = 1; i < occPart.length; i++){
			if(occPart[i]!=0){
				occs[cpt] = occPart[i];
				values[cpt] = i;
				cpt++;
			}
		}
		n = values.length;
	}
	
	public final int getNbValues(int[] occPart){
		int nbval = 0;
		for(int i = 0; i < occPart.length; i++)
			if(occPart[i]!=0)
				nbval++;
		return nbval;
	}
	
	
	/**
	 * Sums how many more copies of each value this multiset has than other; {1:2,3:1} against
	 * {1:1} costs 1+1=2. pos only moves forward, so both value arrays must be increasing.
	 */
	public final int computeCardinalityCost(MultiSetPart other){
		int cost = 0;
		int pos = 0;
		for(int i = 0; i < values.length; i++){
			int v = values[i];
			while(pos<other.values.length && other.values[pos]<v)
				pos++;
			if(pos<other.values.length && other.values[pos] == v){
				int diff = occs[i] - other.occs[pos];
				cost += diff>0?diff:0;
			}else
				cost += occs[i];
		}
		
		return cost;
	}
	
	/**
	 * Uses the same merge, but weights each excess copy by its value, so the example above costs
	 * 1*1+3*1=4.
	 */
	public final int computeBeamOntTimeCost(MultiSetPart other){
		int cost = 0;
		int pos = 0;
		for(int i = 0; i < values.length; i++){
			int v = values[i];
			while(pos<other.values.length && other.values[pos]<v)
				pos++;
			if(pos<other.values.length && other.values[pos] == v){
				int diff = occs[i] - other.occs[pos];
				cost += diff>0?v*diff:0;
			}else
				cost += v*occs[i];
		}
		
		return cost;
	}
	
}
