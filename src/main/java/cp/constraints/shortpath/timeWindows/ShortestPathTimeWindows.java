package cp.constraints.shortpath.timeWindows;

import caching.LoopStore;
import caching.SubsetsumStore;

import cp.models.SPLexModel;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import utils.Decomp;

/**
 * Resource-constrained shortest path over layers: the source, one layer per row element with one
 * node per part from SubsetsumStore, then the sink. Arc resource is bounded by timeMax.
 */
public class ShortestPathTimeWindows {

	/**
	 * The row of elements
	 */
	private int[] row;

	/**
	 * The global candidates over all
	 */
	private GlobalCandidates gc;

	/**
	 * The time upper bound
	 */
	private int timeMax;

	private int maxElem = Integer.MIN_VALUE;

	private int[][][] costs;

	private int[][][] resources;

	/**
	 * The candidates for each node in the shortest path graph
	 */
	private CandidateList[][] cands;

	private PermanentList[][] pers;

	private int[][] res_bounds;

	public ShortestPathTimeWindows(int[] row, int B) {
		for (int i = 0; i < row.length; i++) {
			maxElem = Math.max(maxElem, row[i]);
		}

		this.row = row;
		this.timeMax = B;

		this.gc = new GlobalCandidates();

		initialiseLists();

		initCostsOnEdges();
		initResourceOnEdges();

		initResourceBounds();
	}

	/**
	 * Initialises the candidate lists for all nodes
	 */
	private void initialiseLists() {
		// Two extra layers for the single-node source and sink.
		cands = new CandidateList[row.length + 2][];
		pers = new PermanentList[row.length + 2][];

		cands[0] = new CandidateList[] { new CandidateList(timeMax, gc) };
		pers[0] = new PermanentList[] { new PermanentList() };
		for (int i = 0; i < row.length; i++) {
			int el = row[i];
			int numParts = SubsetsumStore.getNbPart(el);
			cands[i + 1] = new CandidateList[numParts];
			pers[i + 1] = new PermanentList[numParts];
			for (int j = 0; j < numParts; j++) {
				cands[i + 1][j] = new CandidateList(timeMax, gc);
				pers[i + 1][j] = new PermanentList();
			}
		}
		cands[row.length + 1] = new CandidateList[] { new CandidateList(timeMax, gc) };
		pers[row.length + 1] = new PermanentList[] { new PermanentList() };
	}

	/**
	 * Compute the shortest path
	 */
	public void compute() {
		// The search starts from the source with T = 0 and C = 0. The from value {-1,-1} marks "no
		// predecessor".
		cands[0][0].addLabel(new Label(new int[] { 0, 0 }, new int[] { -1, -1 }, 0, 0));

		// Runs until no open label is left. Every treated label moves into pers.
		while (gc.getSize() != 0) {
			Label toTreat = gc.getNextLabel();
			treatLabel(toTreat);
		}
	}

	/**
	 * Treat a label by extending it and set the current label as permanent
	 * 
	 * @param l
	 *            Label to treat
	 */
	private void treatLabel(Label l) {

		int[] from = l.getLoc();

		int nextLayer = from[0] + 1;
		int part = from[1]; // partition of node L{x,y} with x = from[0] and y =
							// from[1]

		// In case we reach the end we create a permanent label now from l
		if(nextLayer == cands.length - 1) {

			cands[from[0]][from[1]].labelTreated(l);
			pers[row.length + 1][0]
					.addLabel(new Label(new int[] { nextLayer, 0 }, new int[] { nextLayer - 1, part }, l.getT(), l.getC()));
			pers[from[0]][from[1]].addLabel(l);
		} else {

			/**
			 * In all other cases we create children (outgoing edges) for each
			 * node in the next layer L{x+1,y'} for y' = [0,...,K_{x+1}]
			 */
			for (int i = 0; i < cands[nextLayer].length; i++) {
				// Children whose resource use exceeds the backward bound of the target node are
				// never created.
				int newResource = l.getT() + getResCost(nextLayer - 1, part, i);
				if(newResource <= res_bounds[nextLayer][i]) {

					int newCost = l.getC() + getArcCost(nextLayer - 1, part, i);

					Label toAdd = new Label(new int[] { nextLayer, i }, new int[] { nextLayer - 1, part }, newResource,
							newCost);

					cands[nextLayer][i].addLabel(toAdd);
				}
			}
			// Treated last so that addLabel on the same node list cannot refill the slot it frees.
			cands[from[0]][from[1]].labelTreated(l);
			pers[from[0]][from[1]].addLabel(l);
		}
	}

	/**
	 * Per-value count that an arc adds. At the source it is the part's occurrence count for val.
	 * Into the sink it adds nothing. Elsewhere it is the increase over the previous part's count,
	 * floored at 0. A zero element contributes no counts.
	 */
	private int getOtherCost(int i, int j, int x, int y, int[] row, int val) {

		if(i == 0) { 
			// At the source only the parts of the next node count
			if(row[x - 1] != 0) {
				return LoopStore.getOccPart(row[x - 1], y)[val] - 0;
			} else {
				return 0;
			}
		} else {
			// In case we reach the sink
			if((x - 1) == row.length) {
				return 0;
			}

			// In all other cases we need to cancel parts of the loops
			if(row[i - 1] == 0) {
				if(row[x - 1] != 0) {
					return LoopStore.getOccPart(row[x - 1], y)[val] - 0;
				} else {
					return 0;
				}
			} else {
				if(row[x - 1] == 0) {
					return 0;
				} else {
					return Math.max(LoopStore.getOccPart(row[x - 1], y)[val] - LoopStore.getOccPart(row[i - 1], j)[val], 0);
				}
			}
		}

	}

	private void initResourceBounds() {

		res_bounds = new int[cands.length][];
		// res_bounds[i][x] is the largest T a label at (i,x) may carry and still reach the sink
		// within timeMax.
		for (int i = res_bounds.length - 1; i >= 0; i--) {
			res_bounds[i] = new int[cands[i].length];
		}
		res_bounds[res_bounds.length - 1][0] = timeMax;

		// propagate the resource upper bounds backwards from the sink to each node (layer i, part x)
		for (int i = res_bounds.length - 2; i >= 0; i--) {
			for (int x = 0; x < res_bounds[i].length; x++) {
				int lowerBound = Integer.MIN_VALUE;
				for (int j = 0; j < res_bounds[i + 1].length; j++) {
					// Takes the most permissive successor. For example, successor bounds 10 and 8
					// with arc resources 3 and 0 give max(7,8) = 8.
					lowerBound = Math.max(lowerBound, res_bounds[i + 1][j] - getResCost(i, x, j));
				}
				res_bounds[i][x] = lowerBound;
			}
		}
	}

	/**
	 * returns the cost for an arc from (i,j) to (i+1,x) Checks whether the cost
	 * has already been calculated and returns it, otherwise we calculate it and
	 * save it in the costs array
	 */
	private int getArcCost(int i, int j, int x) {
		// A negative entry means the value has not been computed yet, because entries start at
		// MIN_VALUE.
		if(costs[i][j][x] < 0) {
			costs[i][j][x] = getCost(i, j, i + 1, x);
		}
		return costs[i][j][x];
	}

	/**
	 * returns the resource consumption for an arc from (i,j) to (i+1,x) Checks
	 * whether it has already been calculated and returns it, otherwise we
	 * calculate it and save it in the resource array
	 */
	private int getResCost(int i, int j, int x) {
		if(resources[i][j][x] < 0) {
			resources[i][j][x] = getResoure(i, j, i + 1, x);
		}
		return resources[i][j][x];
	}

	/**
	 * Gets the cost for arc from layer i part j to layer x part y
	 * computes actually the cost
	 */
	private int getCost(int i, int j, int x, int y) {
		int cost = 0;
		// Sums over values 1..maxElem.
		for (int val = 0; val < maxElem; val++) {
			cost += getOtherCost(i, j, x, y, row, val + 1);
		}
		return cost;
	}
	
	/**
	 * Gets the minimal cost among the labels reaching the sink
	 */
	public int getMin() {
		// Returns MAX_VALUE if no label reached the sink.
		int min = Integer.MAX_VALUE;
		List<Label> l = pers[row.length + 1][0].getList();
		Iterator<Label> itr = l.iterator();
		while(itr.hasNext()) {
			min = Math.min(min, itr.next().getC());
		}
		return min;
	}

	/**
	 * initialises all possible cost for all arcs
	 */
	public void initCostsOnEdges() {
		this.costs = new int[cands.length][][];
		for (int i = 0; i < cands.length - 1; i++) {
			this.costs[i] = new int[cands[i].length][];
			for (int j = 0; j < cands[i].length; j++) {
				costs[i][j] = new int[cands[i + 1].length];
				for (int x = 0; x < cands[i + 1].length; x++)
					costs[i][j][x] = Integer.MIN_VALUE;
			}
		}
	}

	/**
	 * initialises all possible resource consumptions for all arcs
	 */
	public void initResourceOnEdges() {
		this.resources = new int[cands.length][][];
		for (int i = 0; i < cands.length - 1; i++) {
			this.resources[i] = new int[cands[i].length][];
			for (int j = 0; j < cands[i].length; j++) {
				resources[i][j] = new int[cands[i + 1].length];
				for (int x = 0; x < cands[i + 1].length; x++)
					resources[i][j][x] = Integer.MIN_VALUE;
			}
		}
	}

	/**
	 * Gets the resource consumption for arc from layer i part j to layer x part
	 * y computes actually the cost
	 */
	private int getResoure(int i, int j, int x, int y) {
		int cost = 0;
		for (int val = 0; val < maxElem; val++) {
			// Weights each value's count by the value itself. For example, counts 2 of value 1 and
			// 1 of value 3 give 2*1 + 1*3 = 5.
			cost += (val + 1) * getOtherCost(i, j, x, y, row, val + 1);
		}
		return cost;
	}

	public static void main(String[] args) {
		int maxE = 16;
		// The LoopStore instance fills static tables for values up to maxE.
		new LoopStore(maxE + 1);
		for (int i = 11; i < 40; i++) {
			System.out.printf("Size: %d \t", i);
			long cpSum = 0, sptwSum = 0;
			for (int iter = 0; iter < 100; iter++) {
				int[] row = new int[i];
				// The seed depends only on i, so all 100 iterations of one size use the same row.
				Random rnd = new Random(i);
				for (int j = 0; j < i; j++) {
					row[j] = rnd.nextInt(maxE);
				}

				int B = new Decomp().tnmu_complexity(new int[][] { row });

				long time = System.currentTimeMillis();
				ShortestPathTimeWindows sptw = new ShortestPathTimeWindows(row, B);
				sptw.compute();
				int minSPTW = sptw.getMin();
				sptwSum += System.currentTimeMillis() - time;

				time = System.currentTimeMillis();
				int minCP = new SPLexModel(new int[][] { row }, B).solve();
				cpSum += System.currentTimeMillis() - time;

				// Only checked when assertions are enabled (-ea).
				assert (minSPTW == minCP);

			}
			System.out.printf("Times: SPTW: %f \t CP: %f \n", sptwSum / 100d, cpSum / 100d);
		}
	}
}
