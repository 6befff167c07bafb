/* Stand-in for Choco 2's choco.kernel.solver.Solver: the solver seen by the project's constraints,
 * branchings and tests; CPSolver implements it. */
package choco.kernel.solver;

import choco.kernel.memory.IEnvironment;
import choco.kernel.model.Model;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.search.ValSelector;
import choco.kernel.solver.search.integer.IntVarSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

public interface Solver {

	void read(Model model);

	IntDomainVar getVar(IntegerVariable v);

	IntDomainVar[] getVar(IntegerVariable... vs);

	/** The solver's variables, in the order the model added them. */
	IntDomainVar[] getIntVars();

	void post(SConstraint c);

	void propagate() throws ContradictionException;

	IEnvironment getEnvironment();

	int getWorldIndex();

	void worldPush();

	void worldPopUntil(int w);

	void setVarIntSelector(IntVarSelector selector);

	void setValIntSelector(ValSelector selector);

	void monitorBackTrackLimit(boolean b);

	Boolean minimize(IntDomainVar objective, boolean restart);

	int getNbSolutions();

	int getTimeCount();

	int getNodeCount();

	int getBackTrackCount();
}
