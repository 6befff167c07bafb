/*
 * Breaks a non-negative integer matrix into a weighted sum of 0/1 matrices, one at a time.
 * getDecomp drives the loop: findViable picks a coefficient and a 0/1 matrix, with getMatrixFor
 * and isViable building and checking it. subtract_matrices then removes that matrix from the
 * working copy, and the loop stops as soon as findViable returns null.
 */
package utils;

import java.util.Random;

public class Decomp {

	public static int[] copy(int[] t){
		int[] t2 = new int[t.length];
		System.arraycopy(t, 0, t2, 0, t.length);
		return t2;
	}

	/**
	 * Works on a copy so the caller's matrix is left unchanged; it assumes at least one row and
	 * that every row is as long as the first. It returns {sum of coefficients, number of matrices
	 * taken}.
	 */
	public int[] getDecomp(int[][] I) {
    int[][] dupe_I = new int[I.length][I[0].length];
    for(int i = 0; i < I.length; i++)
      for(int j = 0; j < I[0].length; j++)
        dupe_I[i][j] = I[i][j];
    I = dupe_I;
		int cardinality = 0;
		int tnmu = 0;
		Tuple next = findViable(I);
		while (next != null) {
			cardinality++;
			tnmu += next.getCoef();
			subtract_matrices(I, next);
			next = findViable(I);
		}
		return new int[] { tnmu, cardinality };
	}

	/**
	 * Each row scores its first entry plus every rise between neighbours, and the result is the
	 * largest row score. For the row [2,1,3] the score is 2 + 0 + 2 = 4.
	 */
	public int tnmu_complexity(int[][] I) {
		int complexity = 0;

		for (int i = 0; i < I.length; i++) {
			int row_complexity = I[i][0];
			for (int j = 1; j < I[0].length; j++) {
				row_complexity += Math.max(0, I[i][j] - I[i][j - 1]);
			}
			complexity = Math.max(row_complexity, complexity);
		}
		return complexity;
	}

	public int tnmuRowComplexity(int[][] I, int i) {
		int row_complexity = I[i][0];
		for (int j = 1; j < I[0].length; j++) {
			row_complexity += Math.max(0, I[i][j] - I[i][j - 1]);
		}
		return row_complexity;
	}

	/**
	 * When every entry is positive, it takes the all-ones matrix with the smallest entry as
	 * coefficient. Otherwise it tries the smallest positive entry, and returns null when no
	 * positive entry is left, which ends the decomposition.
	 */
	private Tuple findViable(int[][] I) {
		int test_coefficient = min_element(I);
		if (test_coefficient > 0) {
			return new Tuple(remove_min(I, test_coefficient), test_coefficient);
		}

		test_coefficient = min_element_not_zero(I);
		if (test_coefficient == Integer.MAX_VALUE) {
			return null;
		}

		int[][] I_prime = new int[I.length][I[0].length];

		return getMatrixFor(test_coefficient, I_prime, I);
	}

	private Tuple getMatrixFor(int coef, int[][] possible, int[][] I) {
		for (int i = 0; i < I.length; i++) {
			boolean viable = true;
			for (int j = 0; j < I[0].length; j++) {
				// Once a zero follows a positive entry, the rest of that row is left out. With
				// coef 2, the row [0,3,0,2] marks only the 3.
				if (I[i][j] == 0 && I[i][j > 0 ? j - 1 : 0] > 0) {
					viable = false; // detect bad "peaks"
				}
				if (viable && I[i][j] >= coef) {
					possible[i][j] = 1;
				}
			}
		}
		if (isViable(I, coef, possible)) {
			return new Tuple(possible, coef);
		}
		return null;
	}

	private boolean isViable(int[][] I, int coef, int[][] A) {
		int[][] I_prime = new int[I.length][I[0].length];
		for (int i = 0; i < I.length; i++) {
			for (int j = 0; j < I[0].length; j++) {
				I_prime[i][j] = I[i][j] - coef * A[i][j];
				if (I_prime[i][j] < 0) {
					return false;
				}
			}
		}
		// The step is kept only if no entry goes negative and the complexity falls by exactly
		// coef.
		return (tnmu_complexity(I_prime) == tnmu_complexity(I) - coef);
	}

	private int min_element(int[][] I) {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < I.length; i++) {
			for (int j = 0; j < I[0].length; j++) {
				min = Math.min(min, I[i][j]);
			}
		}
		return min;
	}

	public int max_element(int[][] I) {
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < I.length; i++) {
			for (int j = 0; j < I[0].length; j++) {
				max = Math.max(max, I[i][j]);
			}
		}
		return max;
	}

	private void subtract_matrices(int[][] I, Tuple t) {
		for (int i = 0; i < I.length; i++) {
			for (int j = 0; j < I[0].length; j++) {
				I[i][j] -= (t.getMatrix()[i][j] * t.getCoef());
			}
		}
	}

	private int min_element_not_zero(int[][] I) {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < I.length; i++) {
			for (int j = 0; j < I[0].length; j++) {
				if (I[i][j] > 0) {
					min = Math.min(min, I[i][j]);
				}
			}
		}
		return min;
	}

	private int[][] remove_min(int[][] I, int coef) {
		int[][] I_prime = new int[I.length][I[0].length];
		for (int i = 0; i < I.length; i++) {
			for (int j = 0; j < I[0].length; j++) {
					I_prime[i][j] = 1;
			}
		}
		return I_prime;
	}

	public static void main(String[] args) {
		int[][] test = new int[3][3];
		Random rnd = new Random(1l);
		for (int i = 0; i < test.length; i++){
			for (int j = 0; j < test[0].length; j++){
				test[i][j] = rnd.nextInt(9);
			}
		}
		new Decomp().getDecomp(test);
	}
}
