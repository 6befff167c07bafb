/* Stand-in for Choco 2's choco.Choco: the factory of model variables, expressions and constraints.
 * Each constraint is built as a Choco 4 one (scalar, regular, table) when a solver reads it. */
package choco;

import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;
import choco.kernel.model.variables.integer.IntegerVariable;

import java.util.List;

import org.chocosolver.solver.constraints.extension.Tuples;
import org.chocosolver.solver.constraints.nary.automata.FA.FiniteAutomaton;

public final class Choco {

	private Choco() {
	}

	/** lb == ub gives a constant. */
	public static IntegerVariable makeIntVar(String name, int lb, int ub, String... options) {
		return new IntegerVariable(name, lb, ub, options);
	}

	public static IntegerVariable[] makeIntVarArray(String name, int n, int lb, int ub) {
		IntegerVariable[] vs = new IntegerVariable[n];
		for (int i = 0; i < n; i++) vs[i] = makeIntVar(name + "_" + i, lb, ub);
		return vs;
	}

	public static IntegerVariable constant(int value) {
		return constant("cst" + value, value);
	}

	public static IntegerVariable constant(String name, int value) {
		return makeIntVar(name, value, value);
	}

	public static IntegerExpressionVariable sum(IntegerVariable... vars) {
		int[] coefs = new int[vars.length];
		java.util.Arrays.fill(coefs, 1);
		return scalar(vars, coefs);
	}

	public static IntegerExpressionVariable scalar(IntegerVariable[] vars, int[] coefs) {
		return new IntegerExpressionVariable(vars.clone(), coefs.clone());
	}

	public static IntegerExpressionVariable mult(int coef, IntegerVariable var) {
		return new IntegerExpressionVariable(new IntegerVariable[] {var}, new int[] {coef});
	}

	public static IntegerExpressionVariable plus(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return linear(a, 1, b, 1);
	}

	public static Constraint eq(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return linearEq(linear(a, 1, b, -1), 0);
	}

	public static Constraint eq(IntegerExpressionVariable a, int value) {
		return linearEq(a, value);
	}

	public static Constraint eq(int value, IntegerExpressionVariable a) {
		return linearEq(a, value);
	}

	/** Each row of vars must match the regular expression over the digits of its values. */
	public static Constraint regular(String regexp, IntegerVariable[] vars) {
		return new Constraint(vars.clone(), (m, vs) -> m.regular(vs, new FiniteAutomaton(regexp)));
	}

	/** The allowed tuples, with generalised arc consistency. */
	public static Constraint feasTupleAC(List<int[]> tuples, IntegerVariable... vars) {
		Tuples allowed = new Tuples(true);
		for (int[] t : tuples) allowed.add(t.clone());
		return new Constraint(vars.clone(), (m, vs) -> m.table(vs, allowed));
	}

	private static IntegerExpressionVariable linear(IntegerExpressionVariable a, int ka, IntegerExpressionVariable b, int kb) {
		IntegerVariable[] av = a.getVariables(), bv = b.getVariables();
		int[] ac = a.getCoefficients(), bc = b.getCoefficients();
		IntegerVariable[] vars = new IntegerVariable[av.length + bv.length];
		int[] coefs = new int[vars.length];
		for (int i = 0; i < av.length; i++) {
			vars[i] = av[i];
			coefs[i] = ka * ac[i];
		}
		for (int i = 0; i < bv.length; i++) {
			vars[av.length + i] = bv[i];
			coefs[av.length + i] = kb * bc[i];
		}
		return new IntegerExpressionVariable(vars, coefs);
	}

	/** An empty sum is 0. */
	private static Constraint linearEq(IntegerExpressionVariable e, int value) {
		int[] coefs = e.getCoefficients();
		return new Constraint(e.getVariables(), (m, vs) -> vs.length > 0 ? m.scalar(vs, coefs, "=", value)
				: value == 0 ? m.trueConstraint() : m.falseConstraint());
	}
}
