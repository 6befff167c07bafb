package linear.shortestpath.columngen.pathsubpb.dynp;

import caching.LoopStore;

import java.util.Arrays;
import java.util.Random;

import linear.shortestpath.columngen.PathColumn;
import linear.shortestpath.columngen.pathsubpb.greedy.GreedyKnapSubProblem;

import tests.ModelTest;

/**
 * Shortest path subproblem that is more memory efficient than Full one, at the price of being slower
 *
 */
public class InterLightPathSpb extends PathSubProblem{
	
	
	// if the number of edges between a layer and the next reaches this threshold,
	// we don't create the cost on the edges between this layer and the next
	protected final int MaxMemoryThreshold = 600000;
	
	public InterLightPathSpb(int line, int maxelt, int[] coefficient) {
		super(line, maxelt, coefficient);
	}
	
	/**
	 * Fill the stored costs of the edges leaving allowed nodes with 0
	 */
	public void reinitCostsGraph() {
		for (int i = 0; i < ccosts.length; i++) {
			if(ccosts[i] != null) {
				for(int j=0;j<ccosts[i].length;j++){
					if(layers[i][j].isAllowed()) {
						// Forbidden nodes are skipped, so their stored costs keep whatever values
						// they had.
						Arrays.fill(ccosts[i][j],0);
					}
				}
			}
		}
	}
	
	public void changeCost(double[][][] new_costS, int[][][] old_costS, double coeff) {
		// A zero coefficient would leave the costs unchanged, so the pass is skipped.
		if(coeff != 0) {
			for (int i = 0; i < new_costS.length; i++) {
				if(new_costS[i] != null)
					for (int j = 0; j < new_costS[i].length; j++) {
						for (int k = 0; k < new_costS[i][j].length; k++) {
							new_costS[i][j][k] -= coeff * old_costS[i][j][k];
						}
					}
			}
		}
	}
	
	/**
	 * if the costs were not stored, we compute the cost on the fly
	 */
	public double getCost(int i, int j, int k) {
		if(ccosts[i]==null)
			return this.computeOnTheFlyCost(i, j, k);
		else{
			// Stored costs are valid only after reinitCostsGraph and the pertubateCost calls have
			// refreshed them.
			return ccosts[i][j][k];
		}
	}
	
	/**
	 * compute cost on the fly
	 */
	public double computeOnTheFlyCost(int lay, int p1, int p2) {
		double c1 = 0;
		// Zero duals are skipped to avoid computing costs that would be multiplied by zero.
		if(pi1 != 0) c1 -= pi1 * computeCost(1, -1, lay, p1, p2);
		if(pi3 != 0) c1 -= pi3 * computeCost(3, -1, lay, p1, p2);
		for (int i = 0; i < nonNulCoefb.length; i++) {
			final int b = nonNulCoefb[i];
			// nonNulCoefb holds b values starting at 1, hence the b-1 index into pi2b.
			c1 -= pi2b[b-1] * computeCost(2, b, lay, p1, p2);
		}
		return c1;
	}
	
	/**
	 * C2b constraints depend on the value of b, and there are many b, to solve
	 * memory problem, note that when we update the values of pi2b, we have the transfrom the costs, 
	 * instead of recreate them at each iteration.
	 * @param pi2b
	 */
	public void pertubateCost2(double[] pi2b) {
		this.pi2b = pi2b;
		this.computeNonNulTable(pi2b);
		// Costs are subtracted onto ccosts, so this assumes ccosts was reset by reinitCostsGraph
		// first; calling it twice subtracts the pi2b term twice.
		for (int i = 0; i < this.ccosts.length; i++) {
			if(ccosts[i]!=null) {
				for (int j = 0; j < ccosts[i].length; j++) {
					if(layers[i][j].isAllowed()) {
						for (int k = 0; k < ccosts[i][j].length; k++) {
							for (int l = 0; l < nonNulCoefb.length; l++) {
								final int b = nonNulCoefb[l]-1;
								if (costs2b[i] != null) {
									ccosts[i][j][k] -= pi2b[b] * costs2b[i][j][k][b];
								}else {
									ccosts[i][j][k] -= pi2b[b] * this.computeCost(2, b+1, i, j, k);
								}
							}
						}
					}
				}
			}
		}
	}

	public void initCostsOnEdges() {

		this.costs1 = new int[n+1][][];
		for (int i = 0; i <= n; i++) {
			// Layer n has a sink layer n+1 after it, so layers must hold n+2 entries.
			if(layers[i].length * layers[i+1].length < MaxMemoryThreshold) {
				costs1[i] = new int[layers[i].length][];
				for (int j = 0; j < layers[i].length; j++) {
					costs1[i][j] = new int[layers[i+1].length];
				}
			}
		}
		costs3 = new int[n+1][][];
		for (int i = 0; i <= n; i++) {
			if(layers[i].length * layers[i+1].length < MaxMemoryThreshold) {
				costs3[i] = new int[layers[i].length][];
				for (int j = 0; j < layers[i].length; j++) {
					costs3[i][j] = new int[layers[i+1].length];
				}
			}
		}
		costs2b = new int[n+1][][][];

		for (int i = 0; i <= n; i++) {
			// costs2b has its own cap of 9000000 ints, so a layer may store costs1 and costs3 yet
			// compute b costs on the fly.
			if(layers[i].length * layers[i+1].length * line_max_element < 9000000) {
				costs2b[i] = new int[layers[i].length][][];
				for (int j = 0; j < layers[i].length; j++) {
					costs2b[i][j] = new int[layers[i+1].length][];
					for (int k = 0; k < layers[i+1].length; k++) {
						costs2b[i][j][k] = new int[line_max_element];
					}
				}
			}
		}
		ccosts = new double[n+1][][];
		for (int i = 0; i <= n; i++) {
			if(layers[i].length * layers[i+1].length < MaxMemoryThreshold) {
				ccosts[i] = new double[layers[i].length][];
				for (int j = 0; j < layers[i].length; j++) {
					ccosts[i][j] = new double[layers[i+1].length];
				}
			}
		}

		for (int i = 0; i <= n; i++) {
			// costs1 and costs3 share the same size test, so a null costs1 row implies a null
			// costs3 row.
			if(costs1[i] != null) { // condition for computing costs or not
				for(int j=0;j<layers[i].length;j++) {
					for(int k=0;k<layers[i+1].length;k++) {
						costs1[i][j][k]=computeCost(1,-1,i,j,k);
						costs3[i][j][k]=computeCost(3,-1,i,j,k);
						if(costs2b[i]!=null) {
							for(int b=1;b<=line_max_element;b++) {
								costs2b[i][j][k][b-1]=computeCost(2,b,i,j,k);
							}
						}
					}

				}
			}
		}

	}
	
	/**
	 * Test main method
	 */
	public static void main(String[] args) {

		ModelTest.store = new LoopStore(30);

		int[] array = new int[10];


		for (int i = 0; i < 10; i++) {
			int MAX = 20;

			Random rnd = new Random(i);
			for (int j = 0; j < array.length; j++) {
				array[j] = rnd.nextInt(MAX);
			}

			double pi1 = rnd.nextDouble()*10*(rnd.nextDouble()<0.5?-1:1);
			double[] pi2b = new double[MAX];
			for (int j = 0; j < pi2b.length; j++) {
				pi2b[j] = rnd.nextDouble()*10*(rnd.nextDouble()<0.5?-1:1);
			}
			
			double pi3 = rnd.nextDouble()*10*(rnd.nextDouble()<0.5?-1:1);

			System.out.printf("pi1: %f ", pi1);
			System.out.printf("pi3: %f ", pi3);
			System.out.printf("pi2b: %s \n",Arrays.toString(pi2b));
			
			InterLightPathSpb psb = new InterLightPathSpb(0, MAX, array);

			psb.pertubateCost1(pi1);
			psb.pertubateCost2(pi2b);
			psb.pertubateCost3(pi3);
			PathColumn pc = psb.computeShortestPath();

			System.out.println("InterLigth: \t" + pc.reducedCost + " " + Arrays.toString(pc.attribute));

			GreedyKnapSubProblem gksp = new GreedyKnapSubProblem(0, MAX, array);
			
			gksp.pertubateCost1(pi1);
			gksp.pertubateCost2(pi2b);
			gksp.pertubateCost3(pi3);
			PathColumn pc1 = gksp.computeShortestPath();
			System.out.println("Greedy: \t" + pc1.reducedCost + " " + Arrays.toString(pc1.attribute));

			System.out.println("");
			
		}

		return;

	}

}
