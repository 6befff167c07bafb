package utils;

import java.util.Arrays;

/**
 * Dynamic-programming subset sum. Coefficients and target must be nonnegative.
 */
public class SubSetSumSolver {

	private static final boolean debug = false;
	protected int target;
	protected int[] coefs;
	protected int[][] P;
	protected int[][] G;

	public SubSetSumSolver(int target, int[] coefs){
		this.target = target;
		this.coefs = coefs;
	}

	/**
	 * P[i][b] == 1 when some subset of the first i coefficients sums to b. This needs
	 * (coefs.length+1)*(target+1) ints.
	 */
	public boolean canSumTo(){
		P = new int[coefs.length + 1][target + 1];
		P[0][0] = 1;

		for (int i = 1; i < P.length; i++) {
			for (int b = 0; b < P[0].length; b++) {
				if (P[i - 1][b] == 1) {
					if (b + coefs[i - 1] <= target) {
						P[i][b + coefs[i - 1]] = 1;
					}
					// Skipping coefficient i-1 keeps every sum that was already reachable.
					P[i][b] = 1;
				}
			}
		}

		if (debug) {
			System.out.println("P:");
			for (int i = 0; i < P.length; i++) {
				for (int b = 0; b < P[0].length; b++) {
					System.out.print(P[i][b] + "\t");
				}
				System.out.println("");
			}
			System.out.println();
		}

		if(P[P.length-1][target] == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * canSumTo must run first, because this method reads P. It starts from the target, or from the
	 * largest reachable sum below it, and walks back one path through the rows, taking each
	 * coefficient whose use keeps the rest reachable and skipping it otherwise.
	 */
	public int[] getCoefsThatSumClosest(){
		G = new int[P.length][P[0].length];
		if(P[P.length-1][target] != 1){
			// P[..][0] is always 1, so this loop always marks some sum.
			for (int i = target; i >= 0; i--) {
				if (P[P.length - 1][i] == 1) {
					G[G.length - 1][i] = 1;
					break;
				}
			}
		}else{
			G[G.length - 1][target] = 1;
		}

		int[] freqs = new int[coefs.length];
		int count = 0;
		for (int i = G.length - 2; i >= 0; i--) {
			for (int b = 0; b < G[0].length; b++) {
				if (G[i + 1][b] == 1) {
					if (b - coefs[i] >= 0 && P[i][b - coefs[i]] == 1) {
						G[i][b - coefs[i]] = 1;
						freqs[i]++;
						count++;
					} else {
						// Coefficient i is skipped: b was then already reachable without it.
						G[i][b] = 1;
					}
				}
			}
		}

		if(debug){
			System.out.println("G:");
			for(int i = 0; i < G.length; i++){
				for(int b = 0; b < G[0].length; b++){
					System.out.print(G[i][b] + "\t");
				}
				System.out.println("");
			}
		}

		int[] result = new int[count];
		int index = 0;
		for(int i = 0; i < coefs.length; i++){
			if(freqs[i] > 0){
				result[index++] = coefs[i];
			}
		}

		return result;
	}

	public static void main(String[] args) {
    int[] coefs = new int[]{3, 2, 1, 1, 1, 2, 4, 1};
    int target = 5;
		SubSetSumSolver ss = new SubSetSumSolver(target, coefs);
		ss.canSumTo();
		int[] result = ss.getCoefsThatSumClosest();

    System.out.println("Results: \n" + Arrays.toString(result));
	}

}
