package visual.maths;

import utils.Tuple;

/**
 * One 0/1 matrix of a decomposition with its coefficient, as the window draws it.
 */
public class MatrixGroup extends Tuple {

	public MatrixGroup(int[][] matrix, int coeff) {
		super(matrix, coeff);
	}

	public int getCoeff() {
		// This forwards to Tuple's getCoef, so both names give the same value.
		return getCoef();
	}
}
