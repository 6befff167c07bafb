/*
 * Contract for matrix decompositions: per-cell parts, plus K, B and weights.
 */
package heuristic;

public abstract class HeuristicDecomposition {
	public abstract int[][][] getDecomposition (int[][] M);
	
   public abstract int getK ();
   
   public abstract int getB ();
   
   public abstract int[] getWeights ();
}
