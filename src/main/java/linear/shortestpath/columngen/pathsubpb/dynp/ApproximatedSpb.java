package linear.shortestpath.columngen.pathsubpb.dynp;

import caching.LoopStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import linear.shortestpath.columngen.PartitionNode;
import linear.shortestpath.columngen.PathColumn;
import linear.shortestpath.columngen.pathsubpb.greedy.HybridPathSubProblem;

import tests.ModelTest;

/**
 * This class compute shortest paths by forbidding part of the nodes of each layer
 * according to their heuristic values.
 * It inherits InterLightPathSpb, which is more memory efficient
 *
 */
public class ApproximatedSpb extends InterLightPathSpb{
	
	
	/**
	 * Sort the nodes in the layers according to their h values
	 */
	protected LinkedList<PartitionNode>[] listlayer;
	
	/**
	 * Count of nodes per layer still allowed, kept so filtering never forbids the last one.
	 */
	protected int[] nbAllowedNodes;
	
	/**
	 * Number of nodes which are kept at each layer
	 */
	protected double keepingratio = 1;
	
	
	/**
	 * Set only by heuristicFiltering; stays false until a search has run.
	 */
	protected boolean isOptimal = false;
	

	
	
	public ApproximatedSpb(int line, int maxelt, int[] coefficient) {
		super(line, maxelt, coefficient);
		// One list per layer holding the same node objects as layers, so sorting a list never
		// reorders layers.
		listlayer = new LinkedList[layers.length];
		nbAllowedNodes = new int[layers.length];
		for (int i = 0; i < layers.length; i++) {
			listlayer[i] = new LinkedList<PartitionNode>();
			for (int j = 0; j < layers[i].length; j++)
				listlayer[i].add(layers[i][j]);
		}
	}
	
	public void setRatio(double rat) {this.keepingratio = rat;}
	
	public void reinitCostsGraph() {
		// To be more memory efficient we don't create the costs on edges.
		return;
	}
	
	public void changeCost(double[][][] new_costS, int[][][] old_costS, double coeff) {
		// To be more memory efficient we don't create the costs on edges.
		return;
	}
	
	/**
	 * Edge costs are not stored here, so only the duals and the non-zero b table change.
	 */
	public void pertubateCost2(double[] pi2b) {
		this.pi2b = pi2b;
		computeNonNulTable(pi2b);
	}
	
	/**
	 * In this class, false indicates that the filtering heuristic pruned nodes
	 */
	public boolean isPathOptimal() {
		return isOptimal;
	}
	
	/**
	 * fill the h value of each node and filter the layers
	 */
	public void heuristicFiltering() {
		this.isOptimal = true;
		for (int i = 0; i <= n; i++) {// filling Hval forward
			this.initializeFromLayer(i);
			// Layer i+1 is filtered only after every edge from layer i has added to its h values,
			// so it is ranked on complete forward information.
			if(this.filterLayer(i+1)) isOptimal = false;
		}
	}
	
	/**
	 * filling one layer
	 */
	public void initializeFromLayer(int i) {
		
		final int nlay = i + 1;	
		
		nbAllowedNodes[i] =  layers[i].length;
		for (int j = 0; j < layers[i].length; j++) {
			PartitionNode node = layers[i][j];
			if (node.isAllowed()) {
				for (int k = 0; k < layers[nlay].length; k++) {
					PartitionNode node2 = layers[nlay][k];
					if (node2.isAllowed()) {
						double c = 0.;						
						// When the layer's costs are stored, the reduced cost is written back into
						// ccosts for the later shortest path pass.
						if (ccosts[i] != null) {		
							// add all the reduced cost
							c -= pi1 * costs1[i][j][k] + pi3 * costs3[i][j][k];
							for (int l = 0; l < nonNulCoefb.length; l++) {
								final int b = nonNulCoefb[l] - 1;
								if (costs2b[i] != null) {
									c -= pi2b[b] * costs2b[i][j][k][b];
								}else {
									c -= pi2b[b] * computeCost(2, b + 1, i, j, k);
								}
							}
							ccosts[i][j][k] = c;
						}						
						else {
							c = computeOnTheFlyCost(i, j, k);
						}
						node2.addHeval(c);
					}
				}
			}
			else { // forbidden node
				nbAllowedNodes[i] -= 1;
			}
		}
		
		
	}
	
	public boolean filterLayer(int i) {
		// Layer i is counted now, before initializeFromLayer(i) runs, so the count is this search's.
		nbAllowedNodes[i] = 0;
		for (int j = 0; j < layers[i].length; j++)
			if (layers[i][j].isAllowed())
				nbAllowedNodes[i]++;
		// the number of eliminated nodes
		final int nbpruned = Math.min(nbAllowedNodes[i] - 1,Math.max(layers[i].length - (int) keepingratio, 0)); 
		if (nbpruned > 0) {
			int cpt = 0;
			// The comparator puts the highest h values first, so the nodes with the largest
			// accumulated cost are forbidden first.
			Collections.sort(this.listlayer[i], new HnodeComparator());
			Iterator<PartitionNode> it = this.listlayer[i].iterator();
			while(it.hasNext() && cpt < nbpruned) {
				PartitionNode o = it.next();
				if(o.isAllowed()){
					o.forbid();
					cpt++;
				}
			}
			// True means nodes were dropped, so the returned path may not be optimal.
			return true;
		}
		return false;
	}
	
	public class HnodeComparator implements Comparator {
		
		public int compare(Object o1, Object o2) {
			PartitionNode n1 = (PartitionNode) o1;
			PartitionNode n2 = (PartitionNode) o2;
			if (n1.getHeval() > n2.getHeval()) return -1;
			else if(n1.getHeval() == n2.getHeval()) return 0;
			else return 1;
		}
	}
	
	public PathColumn computeShortestPath() {
		
		// Clears state from the previous search before the filtering forbids nodes again.
		for(int i=0;i<layers.length;i++) { reinitLayer(i);}
		
		this.heuristicFiltering();
		
		// The path value starts at zero on the single source node of layer 0.
		layers[0][0].SO = 0.;
		
		//Forward Shortest Path algorithm
		for(int i=0;i< + n+1;i++) {
			this.computeSPFromLayer(i);
		}
		
        return new PathColumn(lineNb, this.computeRC(), this.computeAttributes(), this.computePathPartitions());
	}
	
	
	
	/**
	 * Test method
	 */
	public static void main(String[] args) {

		ModelTest.store = new LoopStore(20);

		int[] array = new int[40];
		
		ModelTest.ratio = 50;
		
		for (int i = 0; i < 10; i++) {
			int MAX = 10;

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
			
			InterLightPathSpb spb = new InterLightPathSpb(0, MAX, array);
			ApproximatedSpb aspb = new ApproximatedSpb(0, MAX, array);
			HybridPathSubProblem hpb = new HybridPathSubProblem(aspb, spb, 0, MAX, array);
			
			long starttime1 = System.currentTimeMillis();
			hpb.reinitCostsGraph();
			hpb.pertubateCost1(pi1);
			hpb.pertubateCost2(pi2b);
			hpb.pertubateCost3(pi3);
			PathColumn pc = hpb.computeShortestPath();
			final int time1 = (int) (System.currentTimeMillis() - starttime1);
			
			long starttime2 = System.currentTimeMillis();
			spb.reinitCostsGraph();
			spb.pertubateCost1(pi1);
			spb.pertubateCost2(pi2b);
			spb.pertubateCost3(pi3);
			PathColumn pc2 = spb.computeShortestPath();
			final int time2 = (int) (System.currentTimeMillis() - starttime2);

			System.out.println("Hybrid: \t" + pc.reducedCost + " T: " + time1 + " " + Arrays.toString(pc.attribute));
			System.out.println("Full  : \t" + pc2.reducedCost + " T: " + time2 + " " + Arrays.toString(pc2.attribute));

			System.out.println("");

		}

		return;

	}



}
