package linear.shortestpath.columngen.pathsubpb.dynp;

/**
 * Stores no edge costs at all; every edge cost is computed when read, trading time for memory.
 */
public class LightPathSpb extends PathSubProblem{

	public LightPathSpb(int line, int maxelt, int[] coefficient) {
		super();
		basicInit(line, maxelt, coefficient);
		createLineGraph();
	}

	public double getCost(int i, int j, int k) {
		return computeOnTheFlyCost(i, j, k);
	}
	
	public void reinitCostsGraph() {
		return;
	}
	
	/**
	 * Pertubate the cost of the C1 columns
	 * @param pi1
	 */
	public void pertubateCost1(double pi1) {	
		this.pi1 = pi1;
	}
	
	
	/**
	 * Pertubate the cost of the C3 columns
	 * @param pi3
	 */
	public void pertubateCost3(double pi3) {	
		this.pi3 = pi3;
	}
	public void pertubateCost2(double[] pi2b) {
		this.pi2b = pi2b;
		this.computeNonNulTable(pi2b);
	}
	
}
