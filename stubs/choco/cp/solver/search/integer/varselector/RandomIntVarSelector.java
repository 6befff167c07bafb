/* Stand-in for Choco 2's choco.cp.solver.search.integer.varselector.RandomIntVarSelector: a random
 * uninstantiated variable, among the given ones or all the solver's. */
package choco.cp.solver.search.integer.varselector;

import choco.kernel.solver.Solver;
import choco.kernel.solver.search.integer.IntVarSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomIntVarSelector implements IntVarSelector {

	private final IntDomainVar[] vars;
	private final Random random;

	public RandomIntVarSelector(Solver solver, long seed) {
		this(solver, solver.getIntVars(), seed);
	}

	/**
	 * Ignores the solver argument, which Choco 2's selectors keep.
	 */
	public RandomIntVarSelector(Solver solver, IntDomainVar[] vars, long seed) {
		this.vars = vars.clone();
		this.random = new Random(seed);
	}

	@Override
	public IntDomainVar selectIntVar() {
		List<IntDomainVar> free = new ArrayList<IntDomainVar>();
		for (IntDomainVar v : vars) {
			if (!v.isInstantiated()) free.add(v);
		}
		return free.isEmpty() ? null : free.get(random.nextInt(free.size()));
	}
}
