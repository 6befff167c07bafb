/*
 * Base constraint holding line, its length n and the cost-table size limit used by the path
 * constraints; propagate throws an Error, so each subclass must override it.
 */
package cp.constraints.shortpath;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

public class PathConstraint extends AbstractLargeIntSConstraint {


    public boolean debugOneLine = false;
    protected final int MaxMemoryThreshold = 300000;
    protected int[] line;
    protected int n;
    protected int[][][] costs;
    public int idx = 0;

    public PathConstraint(IntDomainVar[] intDomainVars) {
        super(intDomainVars);
    }

    @Override
	public void propagate() throws ContradictionException {
        throw new Error("to be overridden");
    }
}
