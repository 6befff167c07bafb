package cp.constraints;

import choco.Choco;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;

import utils.SubSetSumSolver;

/**
 * Builds the knapsack constraint of one cell: the weights of the chosen 0/1 variables sum to the
 * cell value.
 */
public class BinaryKnapsack {

	public BinaryKnapsack() {
	}

	/**
	 * Returns sum over x of weights[x] * vars[x] = target, or null when no subset of the weights
	 * sums to the target.
	 */
	public Constraint knapsack(IntegerVariable[] vars, int target, int[] weights) {
		// Callers must check for null before posting, since null here means no 0/1 choice of the
		// weights fills the cell.
		if (!new SubSetSumSolver(target, weights).canSumTo()) {
			return null;
		}
		// vars and weights are paired by index, so both arrays need the same length.
		return Choco.eq(Choco.scalar(vars, weights), target);
	}
}
