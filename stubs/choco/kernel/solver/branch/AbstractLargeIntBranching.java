/* Stand-in for Choco 2's choco.kernel.solver.branch.AbstractLargeIntBranching: an n-ary branching
 * whose branches are labelled by ints. At a node the search selects an object, then goes down
 * each branch from getFirstBranch through getNextBranch until finishedBranching. */
package choco.kernel.solver.branch;

import choco.kernel.solver.ContradictionException;

public abstract class AbstractLargeIntBranching {

	/** null when this branching has nothing left to decide. */
	public abstract Object selectBranchingObject() throws ContradictionException;

	public abstract int getFirstBranch(Object x);

	public abstract int getNextBranch(Object x, int i);

	public abstract boolean finishedBranching(Object x, int i);

	/** Applied in a new world. */
	public void goDownBranch(Object x, int i) throws ContradictionException {
	}

	/** Applied in the parent world, after the branch's world is popped. */
	public void goUpBranch(Object x, int i) throws ContradictionException {
	}
}
