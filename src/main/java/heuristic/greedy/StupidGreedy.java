/*
 * Decomposes a matrix by a simpler greedy rule. Each step takes the smallest value found in the
 * first non-zero run of any row and subtracts it from that whole run in every row, until all
 * entries are zero. getDecomposition resets K and B, sizes partsUsed, runs decompose on a copy and
 * prints B and K.
 */
package heuristic.greedy;

import heuristic.HeuristicDecomposition;

public class StupidGreedy extends HeuristicDecomposition {

	private int[][][] partsUsed;
	private int[][] indexes;
	private int K = 0;
	private int B = 0;
	
	@Override
	public int getK() {
		return K;
	}
	
	@Override
	public int getB() {
		return B;
	}

	@Override
	public int[] getWeights() {
		// Weights are not recorded here, so this always throws.
		throw new Error("Stupid Greedy do not implement getWeights");
	}

	@Override
	public int[][][] getDecomposition(int[][] matrix) {
		K = 0;
		B = 0;
		
		partsUsed = new int[matrix.length][matrix[0].length][];
		indexes = new int[matrix.length][matrix[0].length];
		for(int i=0;i<matrix.length;i++) {
			for(int j=0;j<matrix[0].length;j++) {
				partsUsed[i][j] = new int[matrix[i][j]+1];
			}
		}
		
		decompose(matrix);
		System.out.printf("B: %d | K: %d \t" ,B,K);
		return partsUsed;
	}

	private int getNewCoef(int[][] matrix) {
		// Stays Integer.MAX_VALUE when every row is zero, which ends the loop in decompose.
		int coef = Integer.MAX_VALUE;
		
		for(int i=0; i<matrix.length;i++) {
			int j=0;
			while(j<matrix[i].length && matrix[i][j]==0)j++;
			while(j<matrix[i].length && matrix[i][j]!=0){
				coef = Math.min(coef, matrix[i][j]);
				j++;
			}
		}
		return coef;
	}
	
	private void subtractCoef(int[][] matrix, int coef) {
		K++;
		B += coef;
		for(int i=0; i<matrix.length;i++) {
			int j=0;
			while(j<matrix[i].length && matrix[i][j]==0)j++;
			if(j<matrix[i].length) {
				boolean convex = true;
				// convex tests the next entry before this one is reduced. coef is no larger than
				// any entry in the run, so convex holds inside the run and fails at the zero that
				// ends it, and exactly the run is reduced. Example: row [0,3,5,0,2] with coef 3
				// becomes [0,0,2,0,2].
				while(j<matrix[i].length && convex) {
					if(j<matrix[i].length-1)
						convex = (coef<=matrix[i][j+1]);
					matrix[i][j]-=coef;
					
					// Each reduction appends coef to the cell's parts, and each call adds one to K
					// and coef to B.
					partsUsed[i][j][indexes[i][j]++] = coef;
					j++;
				}
			}
		}		
	}
	
	private int[][] dupe(int[][] matrix){
		int[][] mNew = new int[matrix.length][matrix[0].length];
		for(int i=0; i<mNew.length;i++){
			for(int j=0; j<mNew[0].length;j++){
				mNew[i][j] = matrix[i][j];
			}
		}
		return mNew;
	}
	
	private int decompose(int[][] matrixOriginal) {
		int[][] matrix = dupe(matrixOriginal);
		
		int K = 0;
		int coef;
		while((coef = getNewCoef(matrix))!=Integer.MAX_VALUE) {
			subtractCoef(matrix, coef);
		}
		return K;
	}

}
