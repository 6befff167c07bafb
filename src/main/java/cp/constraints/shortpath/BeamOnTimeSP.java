/*
 * A layered shortest-path constraint whose source edges cost line[0] and whose inner edges use
 * SubsetsumStore.computeBeamOnTimeCost between the chosen parts of consecutive line entries; the
 * graph is built once the super constructor has returned.
 */
package cp.constraints.shortpath;

import caching.SubsetsumStore;

import choco.kernel.solver.variables.integer.IntDomainVar;

public class BeamOnTimeSP extends CardinalitySP {

    public BeamOnTimeSP(IntDomainVar[] vars, IntDomainVar Ki, int[] line) {
        super(vars, Ki, line);
        init2();
    }

    // The super constructor calls init(); the graph is built afterwards in init2().
    @Override
    public void init()
    {

    }


    public void init2() {
        createLineGraph();
        initCostsOnEdges();
    }

    @Override
    public int computeCost(int layeri, int p1, int p2) {
        // The edge from the source costs line[0], whatever part p2 is chosen.
        if (layeri == 0)
            return line[layeri];
        if (layeri == n)
            return 0;
        return SubsetsumStore.computeBeamOnTimeCost(SubsetsumStore.getMSetPart(line[layeri], p2), SubsetsumStore.getMSetPart(line[layeri-1], p1));
    }    
}
