/* Stand-in for Choco 2's choco.kernel.model.Model: the variables (in the order they were added) and
 * the constraints that a solver reads. */
package choco.kernel.model;

import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;

import java.util.List;

public interface Model {

	void addVariable(IntegerVariable v);

	void addConstraint(Constraint c);

	List<IntegerVariable> getIntVars();

	List<Constraint> getConstraints();
}
