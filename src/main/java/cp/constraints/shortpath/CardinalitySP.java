/*
 * Keeps shortest source-to-sink distances in a layered graph where each layer i from 1 to n holds
 * one node per part index of line[i-1], and prunes partition values whose best path through them
 * exceeds the upper bound of Ki. Ki is appended to the variable array, so vars[i-1] is the
 * partition variable of layer i and vars[n] is Ki. propagate resets every node, drops values that
 * have left the domains, runs forwardPass and backwardPass, then filters and raises Ki's lower
 * bound. Later removals trigger incremental updates that recompute distances outward from the
 * affected layer instead of redoing both passes.
 */
package cp.constraints.shortpath;

import caching.LoopStore;

import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.memory.IEnvironment;
import choco.kernel.memory.IStateInt;
import choco.kernel.memory.structure.StoredIndexedBipartiteSet;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.LinkedList;

public class CardinalitySP extends PathConstraint {

    protected IntDomainVar Ki;
    protected IntDomainVar[] partitions;
    /**
     * Backtrackable set of live node indices for each layer; layers 0 and n+1 only ever hold index
     * 0.
     */
    protected StoredIndexedBipartiteSet[] layers;
    /**
     * Node objects indexed by layer and part index; array sizes are fixed at construction, and
     * liveness is tracked only through layers.
     */
    protected SPNode[][] mapnodes;
    protected LinkedList<SPNode> tempLostNodes;

    /**
     * Ki goes last, at index vars.length, which is why cIndices[n] and vars[n] address Ki.
     */
    public static IntDomainVar[] makeVars(IntDomainVar[] vars, IntDomainVar Ki) {
        IntDomainVar[] vs = new IntDomainVar[vars.length+1];
        System.arraycopy(vars, 0, vs, 0, vars.length);
        vs[vars.length] = Ki;
        return vs;
    }

    /**
     * init() runs last because graph building reads line, n and the arrays assigned above.
     */
    public CardinalitySP(IntDomainVar[] vars, IntDomainVar Ki, int[] line) {
        super(makeVars(vars, Ki));
        this.Ki = Ki;
        this.partitions = vars;
        this.line = line;
        this.n = line.length;
        // n+2 layers: source 0, one per entry of line, and sink n+1.
        this.layers = new StoredIndexedBipartiteSet[n + 2];
        this.mapnodes = new SPNode[n + 2][];
        this.tempLostNodes = new LinkedList<SPNode>();
        init();
    }

    public SPNode[][] getLayeredNodes()
    {
    	return mapnodes;
    }

    public void init() {
        createLineGraph();
        initCostsOnEdges();
    }


    /**
     * costs[i][p][p2] caches the edge from node p of layer i to node p2 of layer i+1, for i from 0
     * to n. It must run right after createLineGraph, while each layer still holds 0..size-1, so
     * that p and p2 index directly into arrays of layer size.
     */
    public void initCostsOnEdges() {
        costs = new int[n + 1][][];
        for (int i = 0; i <= n; i++) {
            // Cost tables are cached only when the product of adjacent layer sizes stays below
            // MaxMemoryThreshold; getCost falls back to computeCost for layers left null.
            if (layers[i].size() * layers[i + 1].size() < MaxMemoryThreshold) {
                DisposableIntIterator it = layers[i].getIterator();
                costs[i] = new int[layers[i].size()][];
                int p;
                while (it.hasNext()) {
                    p = it.next();
                    costs[i][p] = new int[layers[i + 1].size()];
                    DisposableIntIterator it2 = layers[i + 1].getIterator();
                    int p2;
                    while (it2.hasNext()) {
                        p2 = it2.next();
                        costs[i][p][p2] = computeCost(i, p, p2);
                    }
                }
            }
        }
    }

    /**
     * Uses the cached table when the layer pair was small enough to build one; otherwise the cost
     * is recomputed on each call.
     */
    public final int getCost(int layer, int p1, int p2) {
        if (costs[layer] != null)
            return costs[layer][p1][p2];
        return computeCost(layer, p1, p2);
    }


    /**
     * Edge from layer i to i+1: from the source it is the size of part p2 of line[0], into the
     * sink it is 0, and otherwise LoopStore.computeCardinalityCost compares part p2 of line[i]
     * with part p1 of line[i-1].
     */
    public int computeCost(int layeri, int p1, int p2) {
        if (layeri == 0)
            return LoopStore.getPart(line[layeri], p2).length;
        if (layeri == n)
            return 0;
        return LoopStore.computeCardinalityCost(LoopStore.getMSetPart(line[layeri], p2), LoopStore.getMSetPart(line[layeri - 1], p1));
    }


    /**
     * SO is the shortest distance from the source and SD the shortest distance to the sink; both
     * are backtrackable, and MAX_VALUE marks a node not yet reached.
     */
    public class SPNode {

        protected IStateInt SO, SD;

        public SPNode(IEnvironment env) {
            SO = env.makeInt(Integer.MAX_VALUE);
            SD = env.makeInt(Integer.MAX_VALUE);
        }

        public final void reinitNodes() {
            SO.set(Integer.MAX_VALUE);
            SD.set(Integer.MAX_VALUE);
        }

        public final int getShortestPathToSink() {
            return SD.get();
        }
    }

    /**
     * A zero entry in line gets a single node 0; any other entry gets
     * LoopStore.getNbPart(line[i-1]) nodes numbered from 0.
     */
    public void createLineGraph() {
        //variable set
        //layer 0
        layers[0] = new StoredIndexedBipartiteSet(Ki.getSolver().getEnvironment(), new int[]{0});
        //last layer
        layers[n + 1] = new StoredIndexedBipartiteSet(Ki.getSolver().getEnvironment(), new int[]{0});
        mapnodes[0] = new SPNode[1];
        mapnodes[n + 1] = new SPNode[1];
        for (int i = 1; i <= n; i++) {
            if (line[i - 1] == 0) {
                mapnodes[i] = new SPNode[1];
                layers[i] = new StoredIndexedBipartiteSet(Ki.getSolver().getEnvironment(), new int[]{0});
            } else {
                int[] layi = new int[LoopStore.getNbPart(line[i - 1])];
                for (int j = 0; j < layi.length; j++) {
                    layi[j] = j;
                }
                mapnodes[i] = new SPNode[LoopStore.getNbPart(line[i - 1])];
                layers[i] = new StoredIndexedBipartiteSet(Ki.getSolver().getEnvironment(), layi);

            }
        }
        //Graph creation
        //layer 0
        mapnodes[0][0] = new SPNode(Ki.getSolver().getEnvironment());
        //last layer
        mapnodes[n + 1][0] = new SPNode(Ki.getSolver().getEnvironment());
        for (int i = 1; i < n + 1; i++) {
            for (int j = 0; j < mapnodes[i].length; j++) {
                mapnodes[i][j] = new SPNode(Ki.getSolver().getEnvironment());
            }
        }

    }


    /**
     * Processes layers in order, so every SO on layer i-1 is final before layer i relaxes from it;
     * nodes must already be reset to MAX_VALUE, as propagate does.
     */
    public void forwardPass() {

        mapnodes[0][0].SO.set(0);
        for (int i = 1; i < n + 2; i++) {
            DisposableIntIterator it = layers[i].getIterator();
            int imoins1 = i - 1;
            int p, p2;
            SPNode nod, nod2;
            while (it.hasNext()) {
                p = it.next();
                nod = mapnodes[i][p];
                DisposableIntIterator it2 = layers[imoins1].getIterator();
                int cost;
                while (it2.hasNext()) {
                    p2 = it2.next();
                    nod2 = mapnodes[imoins1][p2];
                    cost = getCost(imoins1, p2, p);
                    if (nod.SO.get() > nod2.SO.get() + cost)
                        nod.SO.set(nod2.SO.get() + cost);
                }
                it2.dispose();
            }
            it.dispose();
        }
    }

    /**
     * Mirror of forwardPass from the sink, with edge costs still taken in the layer i to i+1
     * direction.
     */
    public void backwardPass() {
        mapnodes[n + 1][0].SD.set(0);
        for (int i = n; i >= 0; i--) {
            DisposableIntIterator it = layers[i].getIterator();
            int iplus1 = i + 1;
            int p, p2;
            SPNode nod, nod2;
            while (it.hasNext()) {
                p = it.next();
                nod = mapnodes[i][p];
                DisposableIntIterator it2 = layers[iplus1].getIterator();
                int cost;
                while (it2.hasNext()) {
                    p2 = it2.next();
                    nod2 = mapnodes[iplus1][p2];
                    cost = getCost(i, p, p2);
                    if (nod.SD.get() > nod2.SD.get() + cost)
                        nod.SD.set(nod2.SD.get() + cost);
                }
                it2.dispose();
            }
            it.dispose();
        }
    }

    @Override
    public int getFilteredEventMask(int idx) {
        return 4;
    }

    @Override
    public void propagate() throws ContradictionException {
        // Resets every node, removed ones included, and removes part j from layer i when vars[i-1]
        // can no longer take j; layers 0 and n+1 have no variable.
        for (int i = 0; i < n + 2; i++) {
            for (int j = 0; j < mapnodes[i].length; j++) {
                mapnodes[i][j].reinitNodes();
                if (i > 0 && i <= n)
                    if (!vars[i - 1].canBeInstantiatedTo(j))
                        layers[i].remove(j);
            }
        }
        // Both passes must finish before filtering, because the test adds SO and SD.
        forwardPass();
        backwardPass();
        for (int i = 1; i < n + 1; i++) {
            DisposableIntIterator it = layers[i].getIterator();
            int pi = i - 1;
            int p;
            SPNode nod;
            while (it.hasNext()) {
                p = it.next();
                nod = mapnodes[i][p];
                // For example, SO 3 plus SD 4 against Ki.getSup() 6 gives 7 > 6, so part p leaves
                // the layer and the domain of vars[i-1].
                if (nod.SO.get() + nod.SD.get() > Ki.getSup()) {
                    it.remove();
                    vars[pi].removeVal(p, cIndices[pi]);
                }
            }
            it.dispose();
        }
        // The sink's SO is the length of the shortest full path, a lower bound for Ki.
        Ki.updateInf(mapnodes[n + 1][0].SO.get(), cIndices[n]);
    }

    @Override
    public void awakeOnRemovals(int idx, DisposableIntIterator deltaDomain) throws ContradictionException {
        // A partition variable changed: for idx 2, layer 3 loses nodes, SD is refreshed from layer
        // 2 backwards and SO from layer 4 forwards. The surviving nodes of layer 3 keep their
        // distances, since SO depends only on the previous layer and SD only on the next.
        if (idx < n) {
            int layer = idx + 1;
            int p;
            while (deltaDomain.hasNext()) {
                p = deltaDomain.next();
                layers[layer].remove(p);
            }
            //on remonte le chemin a partir du layer-1
            backwardUpdateOnLayer(idx);
            //on descend le chemin a partir du layer+1
            forwardUpdateOnLayer(layer + 1);
            Ki.updateInf(mapnodes[n + 1][0].SO.get(), cIndices[n]);
        } else {
            // Ki changed, so only its upper bound matters and the stored distances are reused as
            // they are.
            filterPartitions();
        }
    }

    /**
     * Same pruning as the end of propagate, but it works on the stored distances without
     * recomputing them.
     */
    public void filterPartitions() throws ContradictionException {
        for (int i = 1; i < n + 1; i++) {
            DisposableIntIterator it = layers[i].getIterator();
            int pi = i - 1;
            int p;
            SPNode nod;
            while (it.hasNext()) {
                p = it.next();
                nod = mapnodes[i][p];
                if (nod.SO.get() + nod.SD.get() > Ki.getSup()) {
                    it.remove();
                    vars[pi].removeVal(p, cIndices[pi]);
                }
            }
            it.dispose();
        }
        Ki.updateInf(mapnodes[n + 1][0].SO.get(), cIndices[n]);
    }

    /**
     * Recomputes SO for layer i from the live nodes of layer i-1, prunes nodes whose full path now
     * exceeds Ki's upper bound, and moves on to layer i+1 only if some SO changed.
     */
    public void forwardUpdateOnLayer(int i) throws ContradictionException {
        boolean changeOnLayerI = false;
        boolean pruning = false;
        DisposableIntIterator it = layers[i].getIterator();
        int p, p2;
        SPNode nod, nod2;
        int oldSO;
        int pi = i - 1;
        while (it.hasNext()) {
            p = it.next();
            nod = mapnodes[i][p];
            oldSO = nod.SO.get();
            int bestVal = Integer.MAX_VALUE;
            int newVal;
            DisposableIntIterator it2 = layers[pi].getIterator();
            while (it2.hasNext()) {
                p2 = it2.next();
                nod2 = mapnodes[pi][p2];
                newVal = nod2.SO.get() + getCost(pi, p2, p);
                if (bestVal > newVal) {
                    bestVal = newVal;
                    // Removals can only lengthen shortest paths, so matching the old value means
                    // no smaller one exists and the scan can stop.
                    if (bestVal == oldSO)
                        break;
                }
            }
            it2.dispose();
            nod.SO.set(bestVal);
            if (oldSO != nod.SO.get())
                changeOnLayerI = true;
            if (nod.SO.get() + nod.SD.get() > Ki.getSup()) {
                // The sink layer has no variable (vars[n] is Ki), so an overlong path there means
                // no solution.
                if (i == n + 1)
                    fail();
                pruning = true;
                if (debugOneLine)
                    System.out.println("REMOVE " + p + " from target " + vars[pi]);
                vars[pi].removeVal(p, -1);
                it.remove();
            }
        }
        it.dispose();
        // Recursion stops at the sink, when no SO changed, or when this layer pruned a node.
        if (!pruning && changeOnLayerI && i < n + 1) {
            forwardUpdateOnLayer(i + 1);
        }
    }

    /**
     * Mirror of forwardUpdateOnLayer toward the source, recomputing SD from layer i+1.
     */
    public void backwardUpdateOnLayer(int i) throws ContradictionException {
        boolean changeOnLayerI = false;
        boolean pruning = false;
        DisposableIntIterator it = layers[i].getIterator();
        int p, p2;
        SPNode nod, nod2;
        int oldSD;
        int iplus1 = i + 1;
        while (it.hasNext()) {
            p = it.next();
            nod = mapnodes[i][p];
            oldSD = nod.SD.get();
            int bestVal = Integer.MAX_VALUE;
            int newVal;
            DisposableIntIterator it2 = layers[iplus1].getIterator();
            while (it2.hasNext()) {
                p2 = it2.next();
                nod2 = mapnodes[iplus1][p2];
                newVal = nod2.SD.get() + getCost(i, p, p2);
                if (bestVal > newVal) {
                    bestVal = newVal;
                    if (bestVal == oldSD)
                        break;
                }
            }
            it2.dispose();
            nod.SD.set(bestVal);
            if (oldSD != nod.SD.get())
                changeOnLayerI = true;
            if (nod.SO.get() + nod.SD.get() > Ki.getSup()) {
                // Layer 0 is the source and has no variable, so an overlong path there means no
                // solution; this also keeps vars[i-1] from being read with index -1.
                if (i == 0)
                    fail();
                pruning = true;
                vars[i - 1].removeVal(p, -1);
                it.remove();
            }
        }
        it.dispose();
        // Recursion stops at the source, when no SD changed, or when this layer pruned a node.
        if (!pruning && changeOnLayerI && i > 0) {
            backwardUpdateOnLayer(i - 1);
        }

    }
}
