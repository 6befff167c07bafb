/*
 * Bounds B and prunes partition values through a Lagrangian relaxation of a resource-constrained
 * shortest path over a layered graph. The graph has a source, one layer per entry of line (nodes
 * are that entry's partitions in SubsetsumStore, matching the partition variable's values) and a
 * sink. Each edge has a B cost, a K cost and one cost per b in 1..Mline. propagate runs
 * subgradient rounds. Each round folds the K and per-b costs into the B cost with multipliers
 * lambda, runs forward and backward passes over the current domains, raises inf(B) and queues
 * nodes too costly for sup(B). Queued values are removed after the last round.
 */
package cp.constraints.shortpath;

import caching.SubsetsumStore;

import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class LagrangianRCSPP extends PathConstraint {

    /**
     * When true, every propagation step prints multipliers, paths and bounds to standard output.
     */
    public boolean debugLag = false;

    /**
     * layers[i] holds the nodes of layer i for i in 0..n+1; a node's position in its row equals
     * its idx, which is also the partition value it stands for.
     */
    protected RSPNode[][] layers;

    /**
     * B receives the computed lower bound and gives the pruning threshold; the upper bound of K
     * caps the summed K cost along a path.
     */
    protected IntDomainVar B, K;

    /**
     * The upper bound of Ki[b-1] caps the summed given-b cost for each b in 1..Mline.
     */
    protected IntDomainVar[] Ki;

    protected IntDomainVar[] partitions;

    protected int Mline = 0; // number of mset

    /**
     * Bcosts[i][p1][p2] is the B cost from node p1 of layer i to node p2 of layer i+1; a row stays
     * null when the layer pair is too large to tabulate, and getCostB then recomputes it.
     */
    protected int[][][] Bcosts;

    protected int[][][] Kcosts;

    protected int[][][][] givenbcosts;

    /**
     * Lagrangian edge costs for the current multipliers, refreshed by updateCostsOnEdges and read
     * by getCostLambda; same shape and null rows as the cost tables.
     */
    protected double[][][] current_cost;

    /**
     * tempLostNodes[i] collects prunable nodes of layer i+1 during one propagation; they are
     * removed from vars[i] only in filteringStep.
     */
    protected LinkedList<RSPNode>[] tempLostNodes;

    /**
     * The layout puts vars first, so indices 0..n-1 must be the partition variables, because
     * filtering removes values from vars[i].
     */
    public static IntDomainVar[] makeVars(IntDomainVar[] vars, IntDomainVar[] Ki, IntDomainVar K, IntDomainVar B) {
        IntDomainVar[] vs = new IntDomainVar[vars.length + Ki.length + 2];
        System.arraycopy(vars, 0, vs, 0, vars.length);
        System.arraycopy(Ki, 0, vs, vars.length, Ki.length);
        vs[vs.length - 2] = K;
        vs[vs.length - 1] = B;
        return vs;
    }

    public class RSPNode {
        protected double SO; // shortestpath from source

        protected double SD; // shortestpath to destination

        protected int idx;

        /**
         * Set once the node is queued in tempLostNodes, so later rounds do not queue it twice;
         * cleanRelaxation clears it.
         */
        protected boolean mark = false;

        /**
         * idx of the best predecessor in the previous layer found by the last forward pass, -1 if
         * none.
         */
        protected int pred;

        public RSPNode(int idx) {
            reinitNodes();
            this.idx = idx;
        }

        public final void reinitNodes() {
            // Integer.MAX_VALUE serves as infinity, so any reachable neighbour improves the label.
            SO = Integer.MAX_VALUE;
            SD = Integer.MAX_VALUE;
            pred = -1;
        }

        public void stampForPruning() {
            mark = true;
        }

        public final double getShortestPathToSink() {
            return SD;
        }

        @Override
		public String toString() {
            return idx + " : SO=" + SO + " SD=" + SD;
        }
    }

    public LagrangianRCSPP(IntDomainVar[] vars, IntDomainVar[] Ki, IntDomainVar B, IntDomainVar K, int[] line, int Mline) {
        // makeVars is called with (B, K) in its K, B slots, so vars ends with B then K; the bound
        // update on B uses cIndices[vars.length - 2] for that reason.
        super(makeVars(vars, Ki, B, K));
        this.K = K;
        this.B = B;
        this.Ki = Ki;
        this.partitions = vars;
        this.line = line;
        // n, the number of partition layers, comes from line, not from the length of vars.
        this.n = line.length;
        this.Mline = Mline;

        tempLostNodes = new LinkedList[n];
        for (int i = 0; i < n; i++) {
            tempLostNodes[i] = new LinkedList<RSPNode>();
        }

        // Edge row i joins layer i to layer i+1, so n+1 rows run from source to sink; givenbcosts
        // row 0 is never filled because b starts at 1.
        Bcosts = new int[n + 1][][];
        Kcosts = new int[n + 1][][];
        givenbcosts = new int[Mline + 1][n + 1][][];
        createLineGraph();
        initCostsOnEdges(Kcosts, 0, -1);
        initCostsOnEdges(Bcosts, 1, -1);
        for (int b = 1; b <= Mline; b++) {
            initCostsOnEdges(givenbcosts[b], 2, b);
        }

        current_cost = new double[n + 1][][];
        for (int i = 0; i <= n; i++) {
            // Rows are allocated only where the node-count product is under MaxMemoryThreshold;
            // for example 600 by 600 nodes gives 360000 and the row stays null.
            if (layers[i].length * layers[i + 1].length < MaxMemoryThreshold) {
                current_cost[i] = new double[layers[i].length][];
                for (int p = 0; p < current_cost[i].length; p++) {
                    current_cost[i][p] = new double[layers[i + 1].length];
                }
            }
        }

        // One single-value iterator per layer index; getLayerIterator only hands out those of the
        // source and the sink.
        zeroiters = new ConstantZeroIterator[n + 2];
        for (int i = 0; i <= n + 1; i++) {
            zeroiters[i] = new ConstantZeroIterator();
        }
        // lambda[0] weights the K cost and lambda[b] weights the given-b cost of Ki[b-1].
        lambda = new double[Mline + 1];
    }

    @Override
	public int getFilteredEventMask(int idx) {
        return 8;
    }

    @Override
	public void propagate() throws ContradictionException {
        lagrangianRelaxation();
    }

    @Override
	public void awakeOnRemovals(int idx, DisposableIntIterator deltaDomain) throws ContradictionException {
        if (debugLag)System.out.println("EXTERNAL EVENT : " + vars[idx].pretty());

        constAwake(false);
    }

    @Override
	public void awakeOnInst(int i) throws ContradictionException {
        // Only instantiations of variables at index n or below trigger a new propagation.
        if (i <= n) {
            if (debugLag)System.out.println("EXTERNAL EVENT : " + vars[i].pretty());
            constAwake(false);
        }
    }

    public void createLineGraph() {
        layers = new RSPNode[n + 2][];
        for (int i = 0; i <= n + 1; i++) {
            // The source, the sink and a zero entry of line each get a single node 0.
            if (i == 0 || i == n + 1 || line[i - 1] == 0) {
                layers[i] = new RSPNode[1];
                layers[i][0] = new RSPNode(0);
            } else {
                // Otherwise there is one node per partition of line[i-1], so domain values of
                // vars[i-1] index this row directly.
                layers[i] = new RSPNode[SubsetsumStore.getNbPart(line[i - 1])];
                for (int j = 0; j < layers[i].length; j++) {
                    layers[i][j] = new RSPNode(j);
                }
            }
        }
    }


    public void initCostsOnEdges(int[][][] costs, int cost, int b) {
        for (int i = 0; i <= n; i++) {
            if (layers[i].length * layers[i + 1].length < MaxMemoryThreshold) {
                costs[i] = new int[layers[i].length][];
                for (int p = 0; p < costs[i].length; p++) {
                    costs[i][p] = new int[layers[i + 1].length];
                    for (int p2 = 0; p2 < costs[i][p].length; p2++) {
                        costs[i][p][p2] = computeCost(i, p, p2, cost, b);
                    }
                }
            }
        }
    }

    /**
     * edge (layeri layeri+1)
     *
     * @param layeri layer
     * @param p1     layeri's val
     * @param p2     layeri+1's val
     * @param cost   type of cost
     * @param b      given b
     * @return the cost of the edge
     */
    public int computeCost(int layeri, int p1, int p2, int cost, int b) {
        // Type 0 selects the K cost, 1 the B cost and 2 the given-b cost; b is read only for type
        // 2.
        switch (cost) {
            case 0:
                return computeCostK(layeri, p1, p2);
            case 1:
                return computeCostB(layeri, p1, p2);
            case 2:
                return computeCostGivenb(layeri, p1, p2, b);
            default:
                throw new Error("type of cost unknown");
        }
    }

    public int computeCostK(int layeri, int p1, int p2) {
        // The source edge costs the size of the part chosen for line[0], edges into the sink cost
        // nothing, and inner edges compare the parts chosen on consecutive layers.
        if (layeri == 0) {
            return SubsetsumStore.getPart(line[layeri], p2).length;
        } else if (layeri == n) {
            return 0;
        } else {
            return SubsetsumStore.computeCardinalityCost(
                    SubsetsumStore.getMSetPart(line[layeri], p2),
                    SubsetsumStore.getMSetPart(line[layeri - 1], p1));
        }
    }

    public int computeCostB(int layeri, int p1, int p2) {
        if (layeri == 0) {
            // The source edge costs line[0] whatever part is chosen.
            return line[layeri];
        } else if (layeri == n) {
            return 0;
        } else {
            return SubsetsumStore.computeBeamOnTimeCost(SubsetsumStore.getMSetPart(line[layeri], p2),
                    SubsetsumStore.getMSetPart(line[layeri - 1], p1));
        }
    }

    public int computeCostGivenb(int layeri, int p1, int p2, int b) {
        if (layeri == 0) {
            // The source edge costs entry b of the occurrence array of the chosen part.
            return SubsetsumStore.getOccPart(line[layeri], p2)[b];
        } else if (layeri == n) {
            return 0;
        } else {
            return SubsetsumStore.computeBeamOnTimeCost(b,
                    SubsetsumStore.getOccPart(line[layeri], p2),
                    SubsetsumStore.getOccPart(line[layeri - 1], p1));
        }

    }

    public final int getCostK(int layer, int p1, int p2) {
        // Untabulated rows are recomputed, so the value is the same either way.
        if (Kcosts[layer] != null) return Kcosts[layer][p1][p2];
        return computeCostK(layer, p1, p2);
    }

    public final int getCostB(int layer, int p1, int p2) {
        if (Bcosts[layer] != null) return Bcosts[layer][p1][p2];
        return computeCostB(layer, p1, p2);
    }

    public final int getCostGivenb(int layer, int p1, int p2, int b) {
        if (givenbcosts[b][layer] != null) return givenbcosts[b][layer][p1][p2];
        return computeCostGivenb(layer, p1, p2, b);
    }

    public final double getCostLambda(int layer, int p1, int p2, double[] clambda) {
        // The fallback must match updateCostsOnEdges: B + lambda0*K + sum of lambda_b*given-b;
        // e.g. B=5, K=2, lambda0=1.5, Mline=0 gives 8.
        if (current_cost[layer] != null) return current_cost[layer][p1][p2];
        double cost = getCostB(layer, p1, p2) + getCostK(layer, p1, p2) * clambda[0];
        for (int b = 1; b <= Mline; b++) {
            cost += getCostGivenb(layer, p1, p2, b) * clambda[b];
        }
        return cost;
    }

    public double getCsteInLagrangianObjective(double[] clambda) {
        // For a path within the upper bounds of K and each Ki, and with nonnegative multipliers,
        // its Lagrangian cost plus this term is at most its B cost; e.g. lambda0=2, sup(K)=3 and
        // no b gives -6.
        double Ku = -K.getSup() * clambda[0];
        for (int i = 1; i <= Mline; i++) {
            Ku -= clambda[i] * Ki[i - 1].getSup();
        }
        return Ku;
    }


    public void updateCostsOnEdges(double[] clambda) {
        for (int i = 0; i <= n; i++) {
            if (layers[i].length * layers[i + 1].length < MaxMemoryThreshold) {
                // Only tabulated rows are refreshed; getCostLambda recomputes the others.
                for (int p = 0; p < current_cost[i].length; p++) {
                    for (int p2 = 0; p2 < current_cost[i][p].length; p2++) {
                        current_cost[i][p][p2] = getCostB(i, p, p2);
                        current_cost[i][p][p2] += getCostK(i, p, p2) * clambda[0];
                        for (int b = 1; b <= Mline; b++) {
                            current_cost[i][p][p2] += getCostGivenb(i, p, p2, b) * clambda[b];
                        }
                    }
                }
            }
        }
    }

    public void lagrangianRelaxation() throws ContradictionException {
        if (debugLag)System.out.println("Start LR --------------------");
        // Multipliers restart at zero on every propagation, so the first round is the plain B
        // shortest path.
        startSurGradientAlgo();
        cleanRelaxation();
        int[] optpath = null;
        do {
            // The first call ignores optpath and returns zeros; later calls use the last optimal
            // path as the subgradient. The array returned is the lambda field itself.
            double[] clamb = nextLambda(optpath);

            if (debugLag) {
                System.out.println("[" + iter + "] : ");

                System.out.print("  ");
                for (int i = 0; i < clamb.length; i++) {
                    System.out.print(clamb[i] + " ");
                }
                System.out.println("");
            }

            // Stops once no multiplier moved by D_PREC, since the next shortest path would repeat
            // the last one.
            if (!hasLambdaChanged) break;

            updateCostsOnEdges(clamb);
            if (debugLag)System.out.println("  Cost updated");

            // Labels only ever decrease in the passes, so they must be reset first.
            reinitRSPnodes();

            forwardPass(clamb);
            backwardPass(clamb);

            optpath = retrieveOptimalPath();
            if (debugLag) {
                System.out.println("  Optimal Path");
                System.out.print("  ");
                for (int i = 0; i < optpath.length; i++) {
                    System.out.print(optpath[i] + " ");
                }
                System.out.println("");
            }

            if (debugLag)System.out.println("  Ku: " + getCsteInLagrangianObjective(clamb) + " OptPath: " + layers[n + 1][0].SO);
            double realsp = layers[n + 1][0].SO + getCsteInLagrangianObjective(clamb);
            if (debugLag)System.out.println("  New Bound (real) : " + realsp + " inf(B): " + B.getInf());
            // The bound is raised only when it beats inf(B) by at least D_PREC, rounded up because
            // B is integer; e.g. realsp=12.3 with inf(B)=10 sets 13.
            if (realsp - B.getInf() >= D_PREC) {
                if (debugLag)System.out.println("  New Bound (int) : " + (int) Math.ceil(realsp));
                B.updateInf((int) Math.ceil(realsp), cIndices[vars.length - 2]);
            }
            if (debugLag)System.out.println("  Pruning step ");
            // Every multiplier vector gives a valid test, so queued nodes pile up across rounds.
            collectPrunedValue(clamb);
        }
        while (!end());
        // Removals wait until after the loop, so the domains the passes iterate stay fixed for all
        // rounds; at most iter 0..8, nine rounds, run.
        filteringStep();

        if (debugLag)System.out.println("End LR --------------------");
    }

    public void filteringStep() throws ContradictionException {
        int nbvalfiltered = 0;
        for (int i = 0; i < n; i++) {
            Iterator<RSPNode> it = tempLostNodes[i].iterator();
            while (it.hasNext()) {
                RSPNode val = it.next();
                // Entries of tempLostNodes[i] are nodes of layer i+1, which belong to vars[i]; a
                // removal that empties a domain throws ContradictionException and ends the
                // filtering.
                vars[i].removeVal(val.idx, cIndices[i]);
            }
            nbvalfiltered += tempLostNodes[i].size();
        }
        if (debugLag)System.out.println("NB Filtered Values : " + nbvalfiltered);
    }

    public void cleanRelaxation() {
        for (int i = 0; i < tempLostNodes.length; i++) {
            for (RSPNode nod : tempLostNodes[i])
                nod.mark = false;
            tempLostNodes[i].clear();
        }
    }


    // ---------------------------------------------
    // lagrangian part
    // ---------------------------------------------

    public static final int PRECISION = 5;
    /**
     * D_PREC is 1e-5, the tolerance for bound gains, multiplier changes and pruning.
     */
    public static final double D_PREC = Math.pow(10, -PRECISION);
    public static final int MAXBOUNDITER = 8;
    public static final double L0 = 10;
    public static final double RO = 0.8;


    protected int iter;
    protected double[] lambda; // multiplicator
    /**
     * Current subgradient step size.
     */
    protected double Lk;
    protected boolean hasLambdaChanged = false;

    public void startSurGradientAlgo() {
        iter = -1;
        Lk = L0;
        Arrays.fill(lambda, 0);
    }

    public double[] nextLambda(int[] optpath) {
        hasLambdaChanged = false;
        iter++;
        if (iter == 0) {
            for (int i = 0; i <= Mline; i++) {
                lambda[i] = 0;
            }
            Lk = L0;
            hasLambdaChanged = true;
        } else {
            double surg = 0;
            // surg is the total K cost along the last optimal path, which has n+2 nodes and so n+1
            // edges.
            for (int j = 0; j < optpath.length - 1; j++) {
                surg += getCostK(j, optpath[j], optpath[j + 1]);
            }
            // Multipliers only grow: a path within the upper bound leaves them unchanged; e.g.
            // surg=7, sup(K)=5, Lk=10 adds 20.
            double newLB = lambda[0] + Math.max(0, (surg - K.getSup()) * Lk);
            if (debugLag)System.out.println("  Surgradient_0 : " + surg + " newLB: " + newLB + " vs " + lambda[0]);
            if (Math.abs(lambda[0] - newLB) >= D_PREC) {
                lambda[0] = newLB;
                hasLambdaChanged = true;
            }

            for (int b = 1; b <= Mline; b++) {
                surg = 0;
                for (int j = 0; j < optpath.length - 1; j++) {
                    surg += getCostGivenb(j, optpath[j], optpath[j + 1], b);
                }
                newLB = lambda[b] + Math.max(0, (surg - Ki[b - 1].getSup()) * Lk);
                if (debugLag)System.out.println("  Surgradient_" + b + " : " + surg + " newLB: " + newLB + " vs " + lambda[b]);
                if (Math.abs(lambda[b] - newLB) >= D_PREC) {
                    lambda[b] = newLB;
                    hasLambdaChanged = true;
                }
            }
            // The step shrinks geometrically: iter 1 gives 8, iter 2 gives 6.4.
            Lk = L0 * Math.pow(RO, iter);
        }
        return lambda;
    }

    public boolean end() {
        return iter >= MAXBOUNDITER;
    }

    protected ConstantZeroIterator[] zeroiters;

    public DisposableIntIterator getLayerIterator(int i) {
        // Layer i in 1..n iterates the current domain of vars[i-1], whose values must be valid
        // indices into layers[i].
        if (i == 0 || i == n + 1) return zeroiters[i];
        else return vars[i - 1].getDomain().getIterator();
    }

    public void forwardPass(double[] clamb) {
        // Each node of layer i takes the least SO plus Lagrangian edge cost over domain nodes of
        // layer i-1; the strict comparison keeps the first best predecessor on ties.
        layers[0][0].SO = 0.0;
        for (int i = 1; i < n + 2; i++) {
            DisposableIntIterator it = getLayerIterator(i);
            int imoins1 = i - 1;
            while (it.hasNext()) {
                int p = it.next();
                RSPNode nod = layers[i][p];
                DisposableIntIterator it2 = getLayerIterator(imoins1);
                while (it2.hasNext()) {
                    int p2 = it2.next();
                    RSPNode nod2 = layers[imoins1][p2];
                    double cost = getCostLambda(imoins1, p2, p, clamb);
                    if (nod.SO > nod2.SO + cost) {
                        nod.SO = nod2.SO + cost;
                        nod.pred = nod2.idx;
                    }
                }
                // Disposing resets the shared zero iterators, so the same layer can be iterated
                // again by the next node.
                it2.dispose();
            }
            it.dispose();
        }
    }

    public void backwardPass(double[] clamb) {
        // Mirror of forwardPass from the sink, giving each node its cheapest cost to the sink;
        // pred is left alone.
        layers[n + 1][0].SD = 0.0;
        for (int i = n; i >= 0; i--) {
            DisposableIntIterator it = getLayerIterator(i);
            int iplus1 = i + 1;
            while (it.hasNext()) {
                int p = it.next();
                RSPNode nod = layers[i][p];
                DisposableIntIterator it2 = getLayerIterator(iplus1);
                while (it2.hasNext()) {
                    int p2 = it2.next();
                    RSPNode nod2 = layers[iplus1][p2];
                    double cost = getCostLambda(i, p, p2, clamb);
                    if (nod.SD > nod2.SD + cost) {
                        nod.SD = nod2.SD + cost;
                    }
                }
                it2.dispose();
            }
            it.dispose();
        }
    }

    /**
     * retrieve the optimal path in the RSP graph
     *
     * @return back path
     */
    public int[] retrieveOptimalPath() {
        // optpath[n+1] stays 0, the only sink node, and pred links are followed back from it; a
        // forwardPass must have run first.
        int[] optpath = new int[n + 2];
        for (int i = n; i >= 0; i--) {
            optpath[i] = layers[i + 1][optpath[i + 1]].pred;
        }
        return optpath;
    }

    /**
     * Collect values pruned by the node marking algorithm
     */
    public void collectPrunedValue(double[] clambda) {
        // A node whose best path through it (SO+SD) exceeds sup(B) minus the constant term cannot
        // lie on a path meeting all upper bounds; e.g. sup(B)=20, constant -6 gives 26, so
        // SO+SD=27 is queued.
        double sup = B.getSup() - getCsteInLagrangianObjective(clambda);
        // The source and the sink have no variable and are skipped.
        for (int i = 1; i < n + 1; i++) {
            DisposableIntIterator it = getLayerIterator(i);
            while (it.hasNext()) {
                int p = it.next();
                RSPNode nod = layers[i][p];
                if (!nod.mark && nod.SO + nod.SD > sup + D_PREC) {
                    tempLostNodes[i - 1].add(nod);
                    nod.stampForPruning();
                }
            }
            it.dispose();
        }
    }

    public void reinitRSPnodes() {
        // Only nodes in current domains are reset; the others are not read during this
        // propagation.
        for (int i = 0; i < n + 2; i++) {
            DisposableIntIterator it = getLayerIterator(i);
            while (it.hasNext()) {
                int val = it.next();
                layers[i][val].reinitNodes();
            }
            it.dispose();
        }
    }

    /**
     * Yields 0 once; dispose rearms it, so a caller that skips dispose leaves it empty for the
     * next user.
     */
    class ConstantZeroIterator extends DisposableIntIterator {
        protected boolean hasnext = true;

        public ConstantZeroIterator() {
        }

        @Override
		public void dispose() {
            hasnext = true;
        }

        @Override
		public boolean hasNext() {
            return hasnext;
        }

        @Override
		public int next() {
            hasnext = false;
            return 0;
        }

        @Override
		public void remove() {
            throw new Error("no possible removals");
        }

    }

}
