/* Stand-in for Choco 2's choco.kernel.solver.Solution: the values of a solver's variables, in the
 * solver's order. */
package choco.kernel.solver;

public class Solution {

	private final int[] values;

	public Solution(int[] values) {
		this.values = values;
	}

	public int[] getValues() {
		return values;
	}
}
