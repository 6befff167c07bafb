/*
 * Precomputes every partition of each sum from 0 to maxelt in static tables shared by all
 * instances, in three forms: the element array, an occurrence vector of length maxelt+1, and a
 * MultiSetPart. Partitions are addressed by sum and index, and the getters and costs read these
 * tables, so initAllPartitionsList must run first, as the LoopStore constructor does. A cost
 * between two partitions counts the copies of each value that one has beyond the other, either
 * plain or weighted by value.
 */
package caching;

import cp.framework.PartitionsIterator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import tests.ModelTest;

public abstract class SubsetsumStore {
	
	/**
	 * allP[s][k] is the k-th partition of s as its list of elements.
	 */
	public static int[][][] allP;
	
	/**
	 * allPocc[s][k][v] is how many times v occurs in that same partition.
	 */
	public static int[][][] allPocc;
	
	public static MultiSetPart[][] multiSetP;
	
	public static int getNbPart(int target){
		return allP[target].length;
	}
	
	public static int[] getPart(int target, int idx){
		return allP[target][idx];
	}
	
	public static int[] getOccPart(int target, int idx){
		return allPocc[target][idx];
	}
	
	public static MultiSetPart getMSetPart(int target, int idx){
		return multiSetP[target][idx];
	}
	
	public static int[] partitionRepToOccurrenceRep(int[] part, int maxE){
		int[] occrep = new int[maxE+1];
		for(int i = 0; i < part.length; i++)
			if(part[i]!=0)
				occrep[part[i]]++;
		return occrep;
	}
	
	public static MultiSetPart partitionRepToMultiSetRep(int[] part){
		return new MultiSetPart(part);
	}
	
	/**
	 * Returns how many partitions the largest stored sum has, not the size of a partition.
	 */
	public static int getMaxPart(){
		return allP[allP.length-1].length;
	}
	
	/**
	 * Gives sum 0 one empty partition and sum 1 the single partition {1}. maxelt must be at least
	 * 1, or allP[1] is out of bounds. Tables built earlier are replaced.
	 */
	public void initFirstEltPartitionsList(int maxelt){
		allP = new int[maxelt+1][][];
		allPocc = new int[maxelt+1][][];
		multiSetP = new MultiSetPart[maxelt+1][];
		allP[0] = new int[1][];
		allPocc[0] = new int[1][maxelt+1];
		multiSetP[0] = new MultiSetPart[1];
		allP[0][0] = new int[0];
		multiSetP[0][0] = new MultiSetPart(allPocc[0][0]);
		allP[1] = new int[1][];
		allPocc[1] = new int[1][maxelt+1];
		multiSetP[1] = new MultiSetPart[1];
		allP[1][0] = new int[]{1};
		allPocc[1][0][1] = 1;
		multiSetP[1][0] = new MultiSetPart(allPocc[1][0]);
	}
	
	public void initAllPartitionsList(int maxelt){
		initFirstEltPartitionsList(maxelt);
		// Sums from 2 up come from PartitionsIterator. Each partition's elements are tallied into
		// a zeroed occurrence row, so the elements must lie within 0..maxelt.
		for(int i = 2; i < allP.length; i++){
			PartitionsIterator pit = new PartitionsIterator(i);
			List<int[]> parts = pit.getIncreasingPartitions();
			allP[i] = new int[parts.size()][];
			allPocc[i] = new int[parts.size()][maxelt+1];
			multiSetP[i] = new MultiSetPart[parts.size()];
			int cpt = 0;
			int[] p;
			Iterator<int[]> it = parts.iterator();
			while(it.hasNext()){
				p = it.next();
				allP[i][cpt] = p;
				for(int j = 0; j < p.length; j++)
					allPocc[i][cpt][p[j]]++;
				multiSetP[i][cpt] = new MultiSetPart(allPocc[i][cpt]);
				cpt++;
			}
		}
	}
	
	public static int computeCardinalityCost(int[] occp2, int[] occp1){
		int cost = 0;
		// Index 0 is skipped and occp2 must be at least as long as occp1; occp2 {0,2,1} against
		// occp1 {0,1,3} costs 1.
		for(int i = 1; i < occp1.length; i++){
			cost += Math.max(occp2[i] - occp1[i], 0);
		}
		return cost;
	}
	
	public static int computeBeamOnTimeCost(int[] occp2, int[] occp1){
		int cost = 0;
		for(int i = 1; i < occp1.length; i++){
			// Weights the same excess by value, so the example above costs 1*1 + 2*0 = 1.
			cost += i*Math.max(occp2[i] - occp1[i], 0);
		}
		return cost;
	}
	
	/**
	 * Counts the excess for the single value b only, without weighting.
	 */
	public static int computeBeamOnTimeCost(int b, int[] occp2, int[] occp1){
		int diff = occp2[b] - occp1[b];
		return diff>0?diff:0;
	}
	
	public static int computeCardinalityCost(MultiSetPart mp2, MultiSetPart mp1){
		return mp2.computeCardinalityCost(mp1);
	}
	
	public static int computeBeamOnTimeCost(MultiSetPart mp2, MultiSetPart mp1){
		return mp2.computeBeamOntTimeCost(mp1);
	}
	
	/**
	 * The element sum selects the table row, then the occurrence vector is compared with each
	 * stored one in turn, so element order does not matter. An unknown multiset raises an Error.
	 */
	public static int getPartitionIndex_lineartime(int[] part){
		int sum = 0;
		for(int i = 0; i < part.length; i++)
			sum += part[i];
		int[] oc = new int[allPocc[sum][0].length];
		for(int j = 0; j < part.length; j++)
			oc[part[j]]++;
		// Drops any zeros counted in the part, so the vector compares equal to stored rows whose
		// index 0 is left at 0.
		oc[0] = 0;
		for(int i = 0; i < allPocc[sum].length; i++){
			boolean found = true;
			int[] p = allPocc[sum][i];
			for(int j = 0; j < p.length && found; j++)
				if(p[j] != oc[j])
					found = false;
			if(found)
				return i;
		}
		throw new Error("partition : "+Arrays.toString(part)+" is unknown");
	}
	
	/**
	 * Runs a self-check with a fixed seed: for sums 10 to 20 it picks random partition pairs and
	 * verifies that index lookup returns the stored index and that the sparse and dense costs
	 * agree, throwing an Error on any mismatch.
	 */
	public static void main(String[] args){
		Random rand = new Random(0);
		int p1, p2, idx1, idx2, cardcost, cardcost2, beamcost, beamcost2;
		ModelTest.store = new LoopStore(20);
		for(int target = 10; target < 21; target++){
			for(int i = 0; i < 1000;i++){
				p1 = rand.nextInt(getNbPart(target));
				p2 = rand.nextInt(getNbPart(target));
				int[] op1 = getOccPart(target, p1);
				int[] op2 = getOccPart(target, p2);
				
				idx1 = getPartitionIndex_lineartime(getPart(target, p1));
				idx2 = getPartitionIndex_lineartime(getPart(target, p2));
				
				if(idx1 != p1 || idx2 != p2)
					throw new Error("Error on partision indexes "+idx1+" != "+p1+" or "+idx2+" != "+p2);
				
				System.out.println("check "+Arrays.toString(getPart(target, p1))+" and "+Arrays.toString(getPart(target, p2)));
				MultiSetPart mp1 = getMSetPart(target, p1);
				MultiSetPart mp2 = getMSetPart(target, p2);
				
				cardcost = computeCardinalityCost(mp2, mp1);
				cardcost2 = computeCardinalityCost(op2, op1);
				if(cardcost != cardcost2)
					throw new Error("error on cardinality for "+Arrays.toString(getPart(target, p1))+Arrays.toString(getPart(target, p2)));
				
				beamcost = computeBeamOnTimeCost(mp2, mp1);
				beamcost2 = computeBeamOnTimeCost(op2, op1);
				if(beamcost != beamcost2)
					throw new Error("error on beamon time for "+Arrays.toString(getPart(target, p1))+Arrays.toString(getPart(target, p2)));
			}
		}
			
	}
	
}
