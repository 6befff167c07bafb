/*
 * Holds a matrix and its coefficient; the matrix array is not copied.
 */
package utils;

public class Tuple {
	private int[][] I;
	private int coef;

	public Tuple(int[][] I, int coef) {
		this.I = I;
		this.coef = coef;
	}

	public int[][] getMatrix() {
		return I;
	}

	public int getCoef() {
		return coef;
	}
}
