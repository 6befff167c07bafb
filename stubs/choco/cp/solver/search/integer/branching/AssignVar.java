/* Stand-in for Choco 2's choco.cp.solver.search.integer.branching.AssignVar: branches on the chosen
 * variable's values; down assigns the value, up removes it. */
package choco.cp.solver.search.integer.branching;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.branch.AbstractLargeIntBranching;
import choco.kernel.solver.search.ValIterator;
import choco.kernel.solver.search.ValSelector;
import choco.kernel.solver.search.integer.IntVarSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

public class AssignVar extends AbstractLargeIntBranching {

	private final IntVarSelector varSelector;
	private final ValIterator valIterator;
	private final ValSelector valSelector;

	public AssignVar(IntVarSelector varSelector, ValIterator valIterator) {
		this.varSelector = varSelector;
		this.valIterator = valIterator;
		this.valSelector = null;
	}

	public AssignVar(IntVarSelector varSelector, ValSelector valSelector) {
		this.varSelector = varSelector;
		this.valIterator = null;
		this.valSelector = valSelector;
	}

	@Override
	public Object selectBranchingObject() {
		return varSelector.selectIntVar();
	}

	@Override
	public int getFirstBranch(Object x) {
		IntDomainVar v = (IntDomainVar) x;
		return valIterator != null ? valIterator.getFirstVal(v) : valSelector.getBestVal(v);
	}

	@Override
	public int getNextBranch(Object x, int i) {
		IntDomainVar v = (IntDomainVar) x;
		return valIterator != null ? valIterator.getNextVal(v, i) : valSelector.getBestVal(v);
	}

	/** With a value selector the branching ends when removing the last value fails. */
	@Override
	public boolean finishedBranching(Object x, int i) {
		return valIterator != null && !valIterator.hasNextVal((IntDomainVar) x, i);
	}

	@Override
	public void goDownBranch(Object x, int i) throws ContradictionException {
		((IntDomainVar) x).setVal(i);
	}

	@Override
	public void goUpBranch(Object x, int i) throws ContradictionException {
		((IntDomainVar) x).remVal(i);
	}
}
