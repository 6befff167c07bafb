/* Stand-in for Choco 2's choco.cp.solver.search.integer.varselector.MinDomain: the first
 * uninstantiated variable of smallest domain. */
package choco.cp.solver.search.integer.varselector;

import choco.kernel.solver.Solver;
import choco.kernel.solver.search.integer.IntVarSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

public class MinDomain implements IntVarSelector {

	private final IntDomainVar[] vars;

	/**
	 * Ignores the solver argument, which Choco 2's selectors keep.
	 */
	public MinDomain(Solver solver, IntDomainVar[] vars) {
		this.vars = vars.clone();
	}

	@Override
	public IntDomainVar selectIntVar() {
		IntDomainVar best = null;
		for (IntDomainVar v : vars) {
			if (!v.isInstantiated() && (best == null || v.getDomainSize() < best.getDomainSize())) best = v;
		}
		return best;
	}
}
