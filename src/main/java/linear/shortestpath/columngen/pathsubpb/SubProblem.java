package linear.shortestpath.columngen.pathsubpb;

import caching.LoopStore;
import caching.MultiSetPart;
import caching.SubsetsumStore;

import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.Arrays;

import linear.shortestpath.columngen.PathColumn;

import tests.ModelTest;

/**
 * Base of the per-line column generation subproblems: subclasses build a layered graph over the
 * partitions of each element of the line and price paths through it with the dual values held
 * here.
 */
public abstract class SubProblem {

	protected int lineNb;

	protected int n; // length of the line

	protected int[] line; // the line of elements considered

	protected int max_elemt=0; // the max possible number in the line

	protected int line_max_element; // the max occurring number in the line

	protected double pi0, pi1, pi3; // dual values of C0, C1 and C3

	protected double[] pi2b; // dual values of C2b


	/**
	 * Initialize the cost on the Graph
	 */
	public abstract void reinitCostsGraph();


	/**
	 * Compute the shortest path in the graph
	 */
	public abstract PathColumn computeShortestPath();


	/**
	 * Compute the path in the graph that only use unary partition
	 */
	public abstract PathColumn computeUnitPath();


	/**
	 * Initialize the subproblems with basic values
	 * @param line
	 * @param maxelt
	 * @param coefficient
	 */
	public void basicInit(int line, int maxelt, int[] coefficient) {

		this.lineNb = line;

		this.n = coefficient.length;

		this.line = coefficient;

		this.max_elemt = maxelt;

		for (int i = 0; i < coefficient.length; i++) {

			// line_max_element starts at 0 and is never reset here, so calling basicInit again
			// keeps the larger of the old and new maxima; an all-zero or empty line leaves it at
			// 0.
			if(coefficient[i]>this.line_max_element) {

				this.line_max_element = coefficient[i]; 

			}
		}

	}

	/**
	 * Method that is only interesting in ApproximatedSPB
	 * @param rat
	 */
	public void setRatio(double rat) {};

	/**
	 * Pertubate the cost of the C0 columns
	 * @param pi0
	 */
	public void pertubateCost0(double pi0) {

		this.pi0 = pi0;

	}


	/**
	 * Pertubate the cost of the C1 columns
	 * @param pi1
	 */
	public abstract void pertubateCost1(double pi1);


	/**
	 * Pertubate the cost of the C2b columns
	 * @param pi2b
	 */
	public abstract void pertubateCost2(double[] pi2b);


	/**
	 * Pertubate the cost of the C3 columns
	 * @param pi3
	 */
	public abstract void pertubateCost3(double pi3);



	/**
	 * Incorporate new costs due to newly imposed feasibility constraints
	 * @param feasibility
	 */
	public abstract void pertubateFeasibility(IntDomainVar[] feasibility);


	/**
	 * Indicate whether the result returned is at optimality
	 * @return
	 */
	public boolean isPathOptimal(){ return true;}


	/**
	 * Force the search of an optimal path
	 */
	public void forceOptimalSearch(){}


	/**
	 * Reinitialize the feasibility constraints
	 */
	public abstract void reinitFeasibility();


	/**
	 * Initialize cost on edges and attached nodes.
	 */
	public void initializeCosts() {

		this.reinitCostsGraph();

		// The -1 weights give every cost type a duals-free starting value before the first real
		// duals arrive.
		this.pertubateCost1(-1);

		this.pertubateCost3(-1);

		// One entry per possible value b from 1 to line_max_element, index b-1; with
		// line_max_element 0 this is an empty array.
		double[] onecoef = new double[line_max_element]; Arrays.fill(onecoef, -1);

		this.pertubateCost2(onecoef);

	}



	/**
	 * Compute the attributes of a solution given as a table of multiset partition
	 * @param path
	 * @return
	 */
	public int[] getAttributes(int[][] path) {

		// Create an occurence representation for parition of each layer
		int[][] pathO = new int[path.length][max_elemt];

		for (int i = 0; i < path.length; i++) {

			pathO[i] = SubsetsumStore.partitionRepToOccurrenceRep(path[i], max_elemt);

		}

		MultiSetPart[] pathM = new MultiSetPart[path.length];

		for (int i = 0; i < path.length; i++) {

			pathM[i] = SubsetsumStore.partitionRepToMultiSetRep(pathO[i]);

		}


		// First compute the attributes
		int[] att = new int[max_elemt + 2];

		MultiSetPart emptyMultiSet = new MultiSetPart();

		// Costs for the first layer
		att[0] += SubsetsumStore.computeCardinalityCost(pathM[0], emptyMultiSet);

		att[1] += SubsetsumStore.computeBeamOnTimeCost(pathM[0], emptyMultiSet);

		// att holds the cardinality cost at 0, the total beam-on-time cost at 1, and the cost for
		// value j+1 at 2+j, so a max_elemt of 10 gives 12 attributes.
		for (int j = 0; j < max_elemt; j++) {

			att[2+j] += SubsetsumStore.computeBeamOnTimeCost(j+1, pathO[0], new int[max_elemt + 1]);

		}

		// Costs for the rest of the layers
		for (int i = 0; i < path.length - 1; i++) {

			att[0] += SubsetsumStore.computeCardinalityCost(pathM[i+1],pathM[i]);

			att[1] += SubsetsumStore.computeBeamOnTimeCost(pathM[i+1],
					 						  				pathM[i]);

			for (int j = 0; j < max_elemt; j++) {

				att[2+j] += SubsetsumStore.computeBeamOnTimeCost(j+1, 
																pathO[i+1], 
																pathO[i]);

			}

		}

		return att;
	}




	/**
	 * Compute a cost of the line graph on demand.
	 * 
	 * @param type type of the desired costs, either 1, 2 or 3
	 * @param b for type 2, value from 1 to Max.
	 * @param layeri the layer
	 * @param p1 the origin place in the layer
	 * @param p2 the destination place in the layer
	 * @return
	 */
	public int computeCost(final int type, final int b, final int layeri, final int p1, final int p2) {

		// Layer 0 has no previous partition, so its cost comes from its own partition p2 alone and
		// p1 is ignored.
		if(layeri==0) {

			switch(type) {

			case 1: return SubsetsumStore.getPart(line[layeri], p2).length;

			case 2: return SubsetsumStore.getOccPart(line[layeri], p2)[b]; // b starts at 1

			case 3: return line[layeri];

			}

		}else if(layeri == n){ // Last layer

			return 0;

		}else {

			switch(type) {

			case 1: return SubsetsumStore.computeCardinalityCost(SubsetsumStore.getMSetPart(line[layeri], p2),
					SubsetsumStore.getMSetPart(line[layeri-1], p1));

			case 2: return SubsetsumStore.computeBeamOnTimeCost(b,
					SubsetsumStore.getOccPart(line[layeri], p2),
					SubsetsumStore.getOccPart(line[layeri-1], p1));

			case 3: return SubsetsumStore.computeBeamOnTimeCost(SubsetsumStore.getMSetPart(line[layeri], p2),
					SubsetsumStore.getMSetPart(line[layeri-1], p1));

			}

		}

		// Reached for any type other than 1, 2 or 3 on layers before n.
		throw new Error("an unknown type of cost ?");

	}

	/**
	 * Test method
	 */
	public static void main(String[] args) {

		ModelTest.store = new LoopStore(15);

		return;

	}

}
