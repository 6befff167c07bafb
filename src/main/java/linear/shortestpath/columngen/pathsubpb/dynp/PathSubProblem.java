package linear.shortestpath.columngen.pathsubpb.dynp;

import caching.LoopStore;
import caching.SubsetsumStore;

import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import linear.shortestpath.columngen.PartitionNode;
import linear.shortestpath.columngen.PathColumn;
import linear.shortestpath.columngen.pathsubpb.SubProblem;

import tests.ModelTest;

/**
 * Dynamic programming algorithm computing the shortest path on the layered partition graph.
 * Only forward recursion is implemented.
 * Arc costs are precomputed and stored into:
 * <ul>
 * <li> costs1 the cost values of the first type (pi1)
 * <li> costs2b the cost values for each element b (pi2b)
 * <li> costs3 the cost values of the third type (pi3)
 * </ul>
 * @see PartitionNode
 */
public class PathSubProblem extends SubProblem {

	//layers[layeridx]: nodes of the layer, one per partition of the line element
	protected PartitionNode[][] layers;
	//[layeridx][partidx][nextlayer partidx]
	protected int[][][] costs1;
	//[layeridx][partidx][nextlayer partidx]
	protected int[][][] costs3;
	//[layeridx][partidx][nextlayer partidx][element index=0,1,2...max]
	protected int[][][][] costs2b;
	//[layeridx][partidx][nextlayer partidx]
	//current costs = -(pi1 x cost1 + pi3 x cost3 + pi2b x costs2b)
	protected double[][][] ccosts;
	/**
	 * 1-based indices b of the non-zero entries of pi2b, rebuilt on every pertubateCost2; only
	 * these b contribute to ccosts and computeOnTheFlyCost.
	 */
	protected int[] nonNulCoefb;


	public PathSubProblem() {
	}

	/**
	 * Order matters: basicInit sets n, line and line_max_element, the graph needs them, and the
	 * cost tables are sized from the layers.
	 */
	public PathSubProblem(int line, int maxelt, int[] coefficient) {
		basicInit(line, maxelt, coefficient);
		createLineGraph();
		initCostsOnEdges();
	}

	@Override
    public void reinitCostsGraph() {
		// Only allowed nodes are reset, so rows of forbidden nodes keep stale costs; they are
		// never read because relaxation skips forbidden nodes.
		for (int i = 0; i < ccosts.length; i++)
			for (int j = 0; j < ccosts[i].length; j++)
				if (layers[i][j].isAllowed())
					Arrays.fill(ccosts[i][j], 0.0);
	}

	@Override
    public void pertubateCost1(double pi1) {
		this.pi1 = pi1;
		changeCost(ccosts, costs1, pi1);
	}

	@Override
    public void pertubateCost3(double pi3) {
		this.pi3 = pi3;
		changeCost(ccosts, costs3, pi3);
	}

	@Override
    public void pertubateCost2(double[] pi2b) {
		this.pi2b = pi2b;
		computeNonNulTable(pi2b);
		// Subtracts pi2b[b] times the precomputed b-cost for each non-zero b; like the other
		// perturbations it accumulates, so reinitCostsGraph must run first.
		for (int i = 0; i < ccosts.length; i++)
			for (int j = 0; j < ccosts[i].length; j++)
				if (layers[i][j].isAllowed())
					for (int k = 0; k < ccosts[i][j].length; k++)
						for (int l = 0; l < nonNulCoefb.length; l++) {
							// Converts back to the 0-based slot used by costs2b and pi2b.
							int b = nonNulCoefb[l] - 1;
							ccosts[i][j][k] -= pi2b[b] * costs2b[i][j][k][b];
						}
	}

	/**
	 * compute the list of index for non null coeffictient of the b table
	 * @param pi2b table of all coefficients on partition functions
	 */
	public void computeNonNulTable(double[] pi2b) {
		int nbNotNulC = 0;
		// Entries of pi2b beyond line_max_element are ignored, since costs2b holds only
		// line_max_element slots per arc.
		int end = Math.min(pi2b.length, line_max_element);
		for (int i = 0; i < end; i++)
			if (pi2b[i] != 0.0)
				nbNotNulC++;
		nonNulCoefb = new int[nbNotNulC];
		int cpt = 0;
		for (int i = 0; i < end; i++)
			if (pi2b[i] != 0.0)
				nonNulCoefb[cpt++] = i + 1; //stored 1-based: b=1 is the partition function with one part
	}

	/**
	 * subtracts coeff times the old costs from the new costs of the allowed nodes
	 * @param new_costS costs updated in place
	 * @param old_costS precomputed costs of one type
	 * @param coeff coefficient applied to the precomputed costs
	 */
	public void changeCost(double[][][] new_costS, int[][][] old_costS, double coeff) {
		// A zero coefficient leaves the costs unchanged, so the whole scan is skipped.
		if (coeff != 0.0)
			for (int i = 0; i < new_costS.length; i++)
				for (int j = 0; j < new_costS[i].length; j++)
					if (layers[i][j].isAllowed())
						for (int k = 0; k < new_costS[i][j].length; k++)
							new_costS[i][j][k] -= coeff * old_costS[i][j][k];
	}

	@Override
    public void reinitFeasibility() {
		for (int i = 0; i < layers.length; i++) {
			for (int j = 0; j < layers[i].length; j++) {
				PartitionNode node = layers[i][j];
				node.allow();
			}
		}
	}

	@Override
    public void pertubateFeasibility(IntDomainVar[] Psvar) {
		// Source (layer 0) and sink (layer n+1) are never forbidden; layer i maps to Psvar[i-1]
		// and partition j is kept only if that variable can still take value j.
		for (int i = 1; i < layers.length - 1; i++) {
			for (int j = 0; j < layers[i].length; j++) {
				PartitionNode node = layers[i][j];
				if (!Psvar[i - 1].canBeInstantiatedTo(j))
					node.forbid();
			}
		}
	}

	@Override
    public PathColumn computeShortestPath() {
		for (int i = 0; i < layers.length; i++)
			reinitLayer(i);
		// Source distance is 0; every other node starts from the value reinitNodes sets, which
		// relaxation only lowers.
		layers[0][0].SO = 0.0;
		// Layers are relaxed in order 0..n, so each layer's distances are final before its
		// outgoing arcs are used (the graph is a layered DAG).
		for (int i = 0; i <= n; i++)
			computeSPFromLayer(i);
		// The reduced cost is recomputed from the dual values along the pred chain rather than
		// read from the sink distance.
		return new PathColumn(lineNb, computeRC(), computeAttributes(), computePathPartitions());
	}

	public void reinitLayer(int i) {
		for (int j = 0; j < layers[i].length; j++) {
			PartitionNode node = layers[i][j];
			node.reinitNodes();
		}
	}

	public double getCost(int i, int j, int k) {
		return ccosts[i][j][k];
	}

	/**
	 * compute the rc cost without using the matrix value
	 */
	public double computeOnTheFlyCost(int lay, int p1, int p2) {
		double c1 = 0.0;
		if (pi1 != 0.0)
			c1 -= pi1 * computeCost(1, -1, lay, p1, p2);
		if (pi3 != 0.0)
			c1 -= pi3 * computeCost(3, -1, lay, p1, p2);
		// Uses the same 1-based b list as pertubateCost2, so both cost computations agree.
		for (int i = 0; i < nonNulCoefb.length; i++) {
			int b = nonNulCoefb[i];
			c1 -= pi2b[b - 1] * computeCost(2, b, lay, p1, p2);
		}
		return c1;
	}

	/**
	 * incrementally compute the shortest path. It relaxes the arcs from the allowed nodes of layer i
	 * to the allowed nodes of layer i + 1 using the current arc costs
	 */
	public void computeSPFromLayer(int i) {
		for (int j = 0; j < layers[i].length; j++) {
			PartitionNode node = layers[i][j];
			if (node.isAllowed())
				for (int k = 0; k < layers[i + 1].length; k++) {
					PartitionNode node2 = layers[i + 1][k];
					if (node2.isAllowed()) {
						double ndist = node.SO + getCost(i, j, k);
						// Strict comparison keeps the first predecessor found on ties, i.e. the
						// lowest partition index j.
						if (ndist < (node2.SO)) {
							node2.SO = ndist;
							node2.pred = node;
						}
					}
				}
		}
	}

	@Override
    public PathColumn computeUnitPath() {
		// Links every layer to its last partition, giving a fixed path that ignores costs and
		// feasibility.
		PartitionNode nod = layers[n + 1][0];
		for (int i = n + 1; i >= 0; i--) {
			nod.pred = layers[i][layers[i].length - 1];
			nod = nod.pred;
		}
		return new PathColumn(lineNb, computeRC(), computeAttributes(), computePathPartitions());
	}

	/**
	 * compute the attributes of the current path
	 */
	public int[] computeAttributes() {
		// Layout: [0] type-1 cost, [1] type-3 cost, [2+j] cost for element j+1, for j < max_elemt.
		int[] attribute = new int[max_elemt + 2];
		PartitionNode nod = layers[n + 1][0];
		PartitionNode pnod;
		int layer = n + 1;
		// Walks the pred chain from the sink to the source; each step accounts for the arc between
		// layer-1 and layer.
		while (layer > 0) {
			pnod = nod.pred;
			layer--;
			attribute[0] += computeCost(1, -1, layer, pnod.ref, nod.ref);
			attribute[1] += computeCost(3, -1, layer, pnod.ref, nod.ref);
			for (int j = 0; j < max_elemt; j++)
				attribute[2 + j] += computeCost(2, j + 1, layer, pnod.ref, nod.ref);
			nod = pnod;
		}
		return attribute;
	}

	/**
	 * compute the rc cost without using the matrix value
	 */
	public double computeRC() {
		PartitionNode nod = layers[n + 1][0];
		PartitionNode pnod;
		double rd = 0;
		int layer = n + 1;
		while (layer > 0) {
			pnod = nod.pred;
			layer--;
			rd += computeOnTheFlyCost(layer, pnod.ref, nod.ref);
			nod = nod.pred;
		}
		return rd;
	}

	/**
	 * compute the corresponding partition array associated with the current path
	 */
	public int[] computePathPartitions() {
		PartitionNode nod = layers[n + 1][0];
		PartitionNode pnod;
		List<Integer> revpts = new LinkedList<Integer>();
		int layer = n + 1;
		// Stops at layer 1 so the source is not recorded; one partition index is collected per
		// line element.
		while (layer > 1) {
			pnod = nod.pred;
			layer--;
			revpts.add(pnod.ref);
			nod = nod.pred;
		}
		int[] pp = new int[line.length];
		// revpts runs from the last element back to the first, so it fills pp from the end.
		int cpt = line.length - 1;
		for (Iterator<Integer> it = revpts.iterator(); it.hasNext();)
			pp[cpt--] = it.next();
		return pp;
	}

	/**
	 * create one layer per element of the line, plus a source and a sink layer
	 */
	public void createLineGraph() {
		layers = new PartitionNode[n + 2][];
		layers[0] = new PartitionNode[] { new PartitionNode(0) };
		layers[n + 1] = new PartitionNode[] { new PartitionNode(0) };
		for (int i = 1; i <= n; i++)
			if (line[i - 1] == 0) {
				layers[i] = new PartitionNode[] { new PartitionNode(0) };
			} else {
				PartitionNode[] layi = new PartitionNode[SubsetsumStore.getNbPart(line[i - 1])];
				for (int j = 0; j < layi.length; j++)
					layi[j] = new PartitionNode(j);
				layers[i] = layi;
			}
	}

	/**
	 * compute all arc cost
	 */
	public void initCostsOnEdges() {
		costs1 = new int[n + 1][][];
		for (int i = 0; i <= n; i++) {
			costs1[i] = new int[layers[i].length][];
			for (int j = 0; j < layers[i].length; j++)
				costs1[i][j] = new int[layers[i + 1].length];
		}
		costs3 = new int[n + 1][][];
		for (int i = 0; i <= n; i++) {
			costs3[i] = new int[layers[i].length][];
			for (int j = 0; j < layers[i].length; j++)
				costs3[i][j] = new int[layers[i + 1].length];
		}
		costs2b = new int[n + 1][][][];
		for (int i = 0; i <= n; i++) {
			costs2b[i] = new int[layers[i].length][][];
			for (int j = 0; j < layers[i].length; j++) {
				costs2b[i][j] = new int[layers[i + 1].length][];
				for (int k = 0; k < layers[i + 1].length; k++)
					costs2b[i][j][k] = new int[line_max_element];
			}
		}
		ccosts = new double[n + 1][][];
		for (int i = 0; i <= n; i++) {
			ccosts[i] = new double[layers[i].length][];
			for (int j = 0; j < layers[i].length; j++)
				ccosts[i][j] = new double[layers[i + 1].length];
		}
		for (int i = 0; i <= n; i++) {
			for (int j = 0; j < layers[i].length; j++)
				for (int k = 0; k < layers[i + 1].length; k++) {
					costs1[i][j][k] = computeCost(1, -1, i, j, k);
					costs3[i][j][k] = computeCost(3, -1, i, j, k);
					for (int b = 1; b <= line_max_element; b++)
						costs2b[i][j][k][b - 1] = computeCost(2, b, i, j, k);
				}
		}
	}

	public void printPath(double rc, int[] attribute) {
		PartitionNode nod = layers[n + 1][0];
		PartitionNode pnod;
		double rd = 0.0;
		String path = "[]";
		int layer = n + 1;
		// Sums the current ccosts along the path, the arc from the source included, which can be
		// compared with the rc printed beside it.
		while (layer > 1) {
			pnod = nod.pred;
			layer--;
			rd += ccosts[layer][pnod.ref][nod.ref];
			path += " <- " + Arrays.toString(SubsetsumStore.getPart(line[layer - 1], pnod.ref));
			nod = nod.pred;
		}
		rd += ccosts[0][0][nod.ref];
		System.out.println(path + " rc " + rc);
		System.out.println("K: " + attribute[0]);
		System.out.println("B: " + attribute[1]);
		System.out.print("Att: [");
		for (int i = 2; i < attribute.length; i++)
			System.out.print(attribute[i] + " ");
		System.out.println("] " + rd);
	}

	public static void main(String[] args) {
		ModelTest.store = new LoopStore(15);
		PathSubProblem psb = new PathSubProblem(0, 13, new int[] { 2, 6, 3, 9, 0, 1, 13 });
		psb.initializeCosts();
		PathColumn p = psb.computeUnitPath();
		System.out.println("" + p);
		PathColumn p2 = psb.computeShortestPath();
		System.out.println("" + p2);
	}
}
