/* Stand-in for Choco 2's choco.kernel.model.variables.integer.IntegerExpressionVariable: a linear
 * expression (a sum of coefficient times variable) of the model. */
package choco.kernel.model.variables.integer;

public class IntegerExpressionVariable {

	private final IntegerVariable[] variables;
	private final int[] coefficients;

	public IntegerExpressionVariable(IntegerVariable[] variables, int[] coefficients) {
		this.variables = variables;
		this.coefficients = coefficients;
	}

	public IntegerVariable[] getVariables() {
		return variables;
	}

	public int[] getCoefficients() {
		return coefficients;
	}
}
