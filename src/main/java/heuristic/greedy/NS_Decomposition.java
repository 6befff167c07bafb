/*
 * Greedily decomposes a non-negative integer matrix by repeatedly subtracting a single amount,
 * U_max, from a chosen run of columns in each row. getDecomposition copies the input and calls
 * loadUpIntervalsForRows until it returns a non-positive value. Each round lists every row's
 * essential intervals, scores them using the row complexity gap, and takes U_max as the minimum
 * over rows of each row's best score. selectIntervals then picks at most one interval per row and
 * subtracts U_max from it. partsUsed, indexes, K, B and weights are rebuilt on each call and
 * filled as amounts are subtracted.
 */
package heuristic.greedy;

import caching.LoopStore;

import heuristic.HeuristicDecomposition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class NS_Decomposition extends HeuristicDecomposition {

	/**
	 * partsUsed[i][j] lists, in order, the amounts taken from cell (i,j), and indexes[i][j] is its
	 * next free slot. Each cell gets matrix[i][j]+1 slots.
	 */
	private int[][][] partsUsed;
	private int[][] indexes;
	private List<Integer> weights;
	
   private int K = -1;
   private int B = -1;
   
	/**
	 * Counts candidates that tie the current best on both potential and length; reset for each
	 * decomposition.
	 */
	private int intervalSameCount = 0;
	
	@Override
	public int[][][] getDecomposition(int[][] matrixo) {
		this.weights = new ArrayList<Integer>();
		// Working copy, so the caller's matrix is left untouched while the rounds subtract from
		// it.
		int[][] matrix = new int[matrixo.length][matrixo[0].length];
		for(int i=0; i<matrix.length;i++){
			for(int j=0; j<matrix[i].length;j++){
				matrix[i][j] = matrixo[i][j];
			}
		}
		
		K = 0;
		B = 0;
		this.intervalSameCount = 0;
		
		partsUsed = new int[matrix.length][matrix[0].length][];
		indexes = new int[matrix.length][matrix[0].length];
		for(int i=0;i<matrix.length;i++) {
			for(int j=0;j<matrix[0].length;j++) {
				partsUsed[i][j] = new int[matrix[i][j]+1];
			}
		}
		
		while(loadUpIntervalsForRows(matrix) > 0) {
			//everything is in the while loop
		}
		return partsUsed;
	}

	@Override
	public int[] getWeights() {
		// weights stays null until getDecomposition has run.
		assert this.weights!=null;
		int[] weights_array = new int[weights.size()];
		Iterator<Integer> itr = weights.iterator();
		int index = 0;
		while(itr.hasNext()){
			weights_array[index++] = itr.next().intValue();
		}
		
		return weights_array;
		
	}

	public int getK() {
		return K;
	}

	public int getB() {
		return B;
	}
	
	/**
	 * Sum of the first entry and every rise between neighbours. Example: [2,5,3,4] gives 2+3+0+1 =
	 * 6.
	 */
	private int getTnmuRowComplexity(int[] I){
		int row_complexity = I[0];
		for(int i=1;i<I.length;i++){
			row_complexity = row_complexity + Math.max(0,(I[i] - I[i-1]));
		}
		
		return row_complexity;
	}
	
	private int getTnmuComplexity(int[][] I) {
		int complexity = getTnmuRowComplexity(I[0]);
		
		for(int i=1;i<I.length;i++){
			complexity = Math.max(complexity, getTnmuRowComplexity(I[i]));
		}
		return complexity;
	}
	
	private int getRowComplexityGap(int[][] I, int[] row){
		return getTnmuComplexity(I) - getTnmuRowComplexity(row);
	}
	
	private int getU_I_i(int V_I_i, int W_I_i){
		return (Math.min(V_I_i, W_I_i));
	}
	
	/**
	 * Step into column j. j==0 gives the first entry, and j==I.length gives the negated last
	 * entry, the drop past the row end. Example: [2,5,3] gives d(0)=2, d(1)=3, d(2)=-2, d(3)=-3.
	 */
	private int get_d_i_j(int j, int[] I){
		if(j > 0 && j < I.length){
			return I[j] - I[j-1];
		}
		else if(j ==  0){
			return I[j];
		}
		else{
			return -I[j-1];
		}
	}
	
	/**
	 * Minimum entry over [l..r], clipped to the row length; Integer.MAX_VALUE if that range is
	 * empty.
	 */
	private int getW_I_i(int[] interval, int[] I1){
		int val = Integer.MAX_VALUE;
		
		for(int i=interval[0];i<=interval[1] && i<I1.length;i++){
			val = Math.min(val, I1[i]);
		}
		return val;
	}
	
	private int getV_I_i(int[] interval, int[][] I, int[] row){
		int G_i_A = getRowComplexityGap(I,row);
		// If the gap is no larger than |d(l)+d(r+1)|, V is the smaller of the step up and the step
		// down, plus the gap. Otherwise both steps and the gap are averaged with integer division.
		// Example: row [2,5,3], interval [1,1], gap 0: d(1)=3 and d(2)=-2, and 0<=1, so
		// V=min(3,2)+0=2.
		if(G_i_A <= Math.abs(get_d_i_j(interval[0],row) + get_d_i_j(interval[1] + 1,row))){
			return Math.min(get_d_i_j(interval[0],row), (-1*get_d_i_j(interval[1] + 1,row))) + G_i_A;
		}
		else{
			return (get_d_i_j(interval[0],row) - get_d_i_j(interval[1] + 1,row) + G_i_A) / 2;
		}
		
	}

	private int getIntervalLength(int[] interval){
		return interval[1] - interval[0] + 1;
	}
	
	// I1 here represents the auxiliary matrix to keep the loads per line
	private int loadUpIntervalsForRows(int[][] I1) {
		int U_I_max;
		List<Interval>[] intervals = new ArrayList[I1.length];
		// Starts at Integer.MAX_VALUE so the first row sets it. The minimum over rows becomes both
		// the amount subtracted this round and the return value.
		int U_max = Integer.MAX_VALUE;
		for(int i=0;i<intervals.length;i++) {
			// A row's score is at least its gap, even when the row has no essential interval.
			U_I_max = getRowComplexityGap(I1, I1[i]);
			intervals[i] = getIntervals(I1, i);
			
			Iterator<Interval> itr = intervals[i].iterator();
			if(itr.hasNext()){
				
				while(itr.hasNext()){
					Interval intervalFunc = itr.next();
					intervalFunc.setV_I_i(getV_I_i(intervalFunc.getLr(),I1, I1[i]));
					intervalFunc.setW_I_i(getW_I_i(intervalFunc.getLr(), I1[i]));
					intervalFunc.setU_I_i(getU_I_i(intervalFunc.getV_I_i(),intervalFunc.getW_I_i()));
					U_I_max = Math.max(intervalFunc.getU_I_i(), U_I_max);
				}
			}
			U_max = Math.min(U_max, U_I_max);
		}
		
		// Selection and subtraction run before returning, so the final round, which returns zero,
		// still runs selection with U_max 0.
		selectIntervals(intervals, U_max, I1);
		return U_max;
	}
	
	
	/***
	 * at this point receives a list that contain the list of intervals that can be subtracted, goes into this list to sort out which intervals to subtract
	 */
	private void selectIntervals(List<Interval>[] intervals, int U_max, int[][] I1) {	
		Interval[] toTakeAway = new Interval[intervals.length];
		
		for(int i=0;i<intervals.length;i++) { 
			if(intervals[i].size() > 0){			
				Iterator itr = intervals[i].iterator();
				Interval currentbest = null;
				int curBestPotential = Integer.MIN_VALUE;
				int curBestLength = Integer.MIN_VALUE;
				while(itr.hasNext()) {
					Interval next = (Interval) itr.next();
					int potential = getPotential(next, U_max, I1[i]);
					int length = getIntervalLength(next.getLr());
					// A candidate needs every entry at least U_max and must pass
					// intervalTestIndex13. Among candidates the highest potential wins, then the
					// longer interval; on a full tie the earlier one stays.
					if(isValidForInterval(next, I1[i], U_max) && intervalTestIndex13(next, I1, i, U_max)){
						if(potential > curBestPotential){
							currentbest = next;
							curBestPotential = potential;
							curBestLength = length;
						}
						else if(potential == curBestPotential && length > curBestLength){
							currentbest = next;
							curBestPotential = potential;
							curBestLength = length;
						}
						else if(potential == curBestPotential && length == curBestLength){
							this.intervalSameCount++;
						}
					}
				}
				// Stays null when no interval qualifies, and the row is then left unchanged this
				// round.
				toTakeAway[i] = currentbest;
			}
		
		}
		//now subtract from current
		subtractFromCurrent(toTakeAway, I1, U_max);
	}
	
	/**
	 * Subtracting U_max over [l..r] turns the step into l into d(l)-U_max and the step after r
	 * into d(r+1)+U_max. Their positive parts plus U_max must not exceed the row gap plus d(l).
	 */
	private boolean intervalTestIndex13(Interval next, int[][] I1, int i, int U_max){
		return (Math.max(0, get_d_i_j(next.getLr()[0],I1[i]) - U_max)
				+ Math.max(0, get_d_i_j((next.getLr()[1] + 1),I1[i]) + U_max) + U_max <= (getRowComplexityGap(I1,I1[i]) + get_d_i_j(next.getLr()[0],I1[i])));
	}
	
	private void subtractFromCurrent(Interval[] intervals, int[][] I1, int U_max) {
		boolean takenAway = false;
		for(int i=0;i<intervals.length; i++){
			if(intervals[i] != null){
				for(int j=intervals[i].getLr()[0];j<=intervals[i].getLr()[1];j++){
					// Holds for every column of a selected interval, since isValidForInterval
					// checked each entry. Each subtraction records U_max in the cell's next
					// partsUsed slot.
					if(I1[i][j] >= U_max){
						I1[i][j] = I1[i][j] - U_max;
						takenAway = true;
						
						//update parts used
						partsUsed[i][j][indexes[i][j]++] = U_max;
					}
				}
			}
		}
		// A round adds to K, B and weights only if some cell was changed.
		if(takenAway) {
			K++;
			B += U_max;
			weights.add(U_max);
		}
	}
	
	/**
	 * Scores one point if the step into l equals U_max while row[l] differs, one likewise for the
	 * step after r, and one per entry equal to U_max. The && short-circuits, so row[r+1] is read
	 * only when d(r+1) equals U_max.
	 */
	private int getPotential(Interval next, int U_max, int[] row){
		int potential = 0;
		potential += ((U_max == get_d_i_j(next.getLr()[0], row) && (row[next.getLr()[0]] !=  U_max)) ? 1 : 0);
		potential += ((U_max == get_d_i_j(next.getLr()[1] + 1,row) && (row[next.getLr()[1]+1] != U_max)) ? 1 : 0);
		for(int i=next.getLr()[0];i<=next.getLr()[1];i++) {
			potential += (U_max == row[i]? 1 : 0);
		}
		return potential;
	}
	
	private int getNextNonZero(int[] row, int i){
		// Entries at or below zero count as zero. Returns row.length if no non-zero entry follows.
		while(i < row.length && row[i] <= 0){
			i++;
		}
		return i;
	}
	
	private int getNextZero(int[] row, int i){
		while(i < row.length && row[i] > 0){
			i++;
		}
		return i;
	}
	
	/**
	 * function that removes all non essential intervals within I1[i]
	 * receives intervals which is the full list of intervals within interval i
	 * @param row
	 * @param intervals
	 * @return a list of essential intevals within line i
	 */
	private List<Interval> removeNonEssential(int[] row,  List<Interval> intervals) {
		// Keeps an interval only when the row steps up into l and steps down right after r.
		// Example: [0,3,3,1] keeps [1,2] and [1,3] but drops [1,1], because its right step d(2) is
		// 0.
		List<Interval> essentials = new ArrayList<Interval>();	
		Iterator<Interval> itr = intervals.iterator();
		while(itr.hasNext()) {
			Interval next = itr.next();
			if(get_d_i_j(next.getLr()[0], row) > 0 && get_d_i_j((next.getLr()[1] + 1),row) < 0) {
				essentials.add(next);
			}
		}
		return essentials;
	}
	
	/**
	 * receives matrix I1 and line i, returns a list of intervals 
	 * @param I1 matrix
	 * @param i line of interest
	 */
	private List<Interval> getIntervals(int[][] I1, int i) {
		List<Interval> intervals = new ArrayList<Interval>();
		int index = 0;
		while (index < I1[i].length) {
			index = getNextNonZero(I1[i], index);
			int l = index;
			List<Integer> leftNonZeros = new ArrayList<Integer>();
			// Added even when the scan reached the row end. Then l equals the row length, and for
			// a non-negative row removeNonEssential drops it, because d(l) is the negated last
			// entry.
			intervals.add(new Interval(new int[]{l,l}));
			leftNonZeros.add(l);
			index++;
			// Each new column in a run closes an interval with every earlier start in the run.
			// Example: a run over columns 2..4 yields [2,2],[2,3],[3,3],[2,4],[3,4],[4,4].
			while(index < I1[i].length && I1[i][index] != 0) {
				leftNonZeros.add(index);
				Iterator<Integer> itr = leftNonZeros.iterator();
				while(itr.hasNext()){
					Integer zr = itr.next();
					intervals.add(new Interval(new int[] {zr, index}));
				}
				index++;
			}
		}
		return removeNonEssential(I1[i], intervals);

	}
	
	private boolean isValidForInterval(Interval interval, int[] row, int U_max) {
		for(int i=interval.getLr()[0];i<=interval.getLr()[1]; i++) {
			if(row[i] < U_max) {
				return false;
			}
		}
		return true;
	}
	
	public static void main(String[] args){
		NS_Decomposition ns = new NS_Decomposition();
		int gap = 0;
		int opt = 0;
		int b = 0;
		
		// Sums K and the matrix complexity over 1000 random 10x10 matrices with entries 0..16,
		// seeded by x so runs repeat.
		for(int x=0;x<1000;x++){
			int[][] I1 = new int[10][10];
			Random rnd = new Random(x);
		
			for(int i=0; i<I1.length; i++) {
				for(int j=0; j<I1[0].length; j++) {					
					I1[i][j] = rnd.nextInt(17);
				}
			}
			
			new LoopStore(16);
			
			int optB = ns.getTnmuComplexity(I1);
			int optK = 0;
			
			
			ns.getDecomposition(I1);
			gap += (ns.K);
			opt += optK;
			b += optB;
		}
		System.out.printf("Average heur: %2.3f\t Opt: %2.3f \t B: %2.3f \n", gap/1000.0, opt/100.0, b/1000.0);
	}
}
