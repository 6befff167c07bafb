/* Stand-in for Choco 2's choco.kernel.model.constraints.Constraint: a constraint of the model, kept
 * as its variables and a builder of the Choco 4 constraint that the solver posts on reading. */
package choco.kernel.model.constraints;

import choco.kernel.model.variables.integer.IntegerVariable;

import java.util.function.BiFunction;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.variables.IntVar;

public class Constraint {

	private final IntegerVariable[] variables;
	private final BiFunction<Model, IntVar[], org.chocosolver.solver.constraints.Constraint> builder;

	/** The builder gets the Choco 4 variables of variables, in the same order. */
	public Constraint(IntegerVariable[] variables,
			BiFunction<Model, IntVar[], org.chocosolver.solver.constraints.Constraint> builder) {
		this.variables = variables;
		this.builder = builder;
	}

	public IntegerVariable[] getVariables() {
		return variables;
	}

	public org.chocosolver.solver.constraints.Constraint build(Model model, IntVar[] vars) {
		return builder.apply(model, vars);
	}
}
