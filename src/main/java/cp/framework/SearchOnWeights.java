/*
 * Tests whether card weights are enough by listing the partitions of B that have exactly card
 * parts, none above max_elem, and passing each one to solveForWeights. It stops at the first
 * weighting that succeeds. B must already be set by init, which decompose does.
 */
package cp.framework;

import java.util.Iterator;

import tests.ModelTest;

import utils.PartitionEliminator;

public abstract class SearchOnWeights extends Decomposer {

	protected PartitionEliminator partElim = new PartitionEliminator();

	public SearchOnWeights(int[][] I, int time) {
		super(I, time);
	}

	public abstract boolean solveForWeights(int[] weights, int[][] intensities);

	@Override
	public boolean getDecomposition(int card) {
		if (ModelTest.debug)
			System.out.println("Iterating through setWeights");
		if (ModelTest.debug)
			System.out.printf("card: %d \t b: %d\n", card, this.B);
		Iterator<int[]> itr = new PartitionsIterator(this.B)
				.getPartitions(card, this.max_elem).iterator();
		while (itr.hasNext()) {
			if (ModelTest.debug)
				System.out.println("Trying a new weighting");
			int[] weights = itr.next();
			if (solveForWeights(weights, I))
				return true;
		}
		return false;
	}
}
