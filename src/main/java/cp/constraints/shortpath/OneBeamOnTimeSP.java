/*
 * A cardinality shortest-path constraint whose edge costs are the given-b cost for one fixed b,
 * computed the same way as computeCostGivenb in LagrangianRCSPP.
 */
package cp.constraints.shortpath;

import caching.SubsetsumStore;

import choco.kernel.solver.variables.integer.IntDomainVar;

public class OneBeamOnTimeSP extends CardinalitySP {

    protected int b = 0;

    public OneBeamOnTimeSP(IntDomainVar[] vars, IntDomainVar Ki, int[] line, int b) {
        super(vars, Ki, line);
        this.b = b;
        init2();
    }

    /**
     * Left empty; the graph and costs are built in init2 only after b is assigned, because
     * computeCost reads b.
     */
    @Override
	public void init() {
    }

    public void init2() {
        createLineGraph();
        initCostsOnEdges();
    }

    @Override
	public int computeCost(int layeri, int p1, int p2) {
        if (layeri == 0) {
            return SubsetsumStore.getOccPart(line[layeri], p2)[b];
        } else if (layeri == n) {
            return 0;
        } else {
            return SubsetsumStore.computeBeamOnTimeCost(b,
                    SubsetsumStore.getOccPart(line[layeri], p2),
                    SubsetsumStore.getOccPart(line[layeri - 1], p1));
        }
    }
}
