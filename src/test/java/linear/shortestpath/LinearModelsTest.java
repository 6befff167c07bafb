package linear.shortestpath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import caching.LoopStore;

import linear.shortestpath.columngen.CGModel;
import linear.shortestpath.columngen.PathColumn;
import linear.shortestpath.columngen.pathsubpb.SubProblem;
import linear.shortestpath.columngen.pathsubpb.dynp.ApproximatedSpb;
import linear.shortestpath.columngen.pathsubpb.dynp.LightPathSpb;
import linear.shortestpath.columngen.pathsubpb.dynp.PathSubProblem;
import linear.shortestpath.columngen.pathsubpb.greedy.GreedyKnapSubProblem;
import linear.shortestpath.columngen.pathsubpb.greedy.MediumGreedySubProblem;
import linear.shortestpath.columngen.pathsubpb.greedy.StupidGreedyRandomised;
import linear.shortestpath.columngen.pathsubpb.greedy.StupidGreedySubProblem;

import org.junit.Test;

import tests.ModelTest;
import tests.ModelTestRunner;

import utils.Decomp;

public class LinearModelsTest {

	private static final String TINY1 = ModelTestRunner.TINY1;

	@Test
	public void mixedIntegerModel() {
		// The same three checks as the CP models: 4, 2, and K + B = 14 with weights 1 and 1.
		assertEquals(4, ModelTestRunner.objective("-file", TINY1, "-mod", "6"));
		assertEquals(2, ModelTestRunner.objective("-file", ModelTestRunner.TINY2, "-mod", "6"));
		assertEquals(14, ModelTestRunner.objective("-file", TINY1, "-mod", "6", "-w1", "1", "-w2", "1"));
	}

	@Test
	public void relaxationBound() {
		assertEquals(4, ModelTestRunner.objective("-file", TINY1, "-mod", "8"));
		assertEquals(14, ModelTestRunner.objective("-file", TINY1, "-mod", "8", "-w1", "1", "-w2", "1"));
	}

	@Test
	public void columnGenerationWithEachPricing() {
		// Every -submod from 0 to 4 must reach the optimum 4.
		for (int submod = 0; submod <= 4; submod++)
			assertEquals("submod " + submod, 4,
					ModelTestRunner.objective("-file", TINY1, "-mod", "10", "-submod", "" + submod));
	}

	@Test
	public void stabilizedColumnGeneration() {
		// Each -sertype and -platype value is tried on its own, with the other left at the default
		// that ModelTestRunner.output sets.
		for (int type = 0; type <= 2; type++) {
			assertEquals("sertype " + type, 4,
					ModelTestRunner.objective("-file", TINY1, "-mod", "11", "-sertype", "" + type));
			assertEquals("platype " + type, 4,
					ModelTestRunner.objective("-file", TINY1, "-mod", "11", "-platype", "" + type));
		}
	}

	@Test
	public void branchAndPrice() {
		// Every -lightbb level from 0 to 2 must keep the optimum.
		for (int light = 0; light <= 2; light++)
			assertEquals("lightbb " + light, 4,
					ModelTestRunner.objective("-file", TINY1, "-mod", "14", "-lightbb", "" + light));
		assertEquals(2, ModelTestRunner.objective("-file", ModelTestRunner.TINY2, "-mod", "14"));
		assertEquals(14, ModelTestRunner.objective("-file", TINY1, "-mod", "14", "-w1", "1", "-w2", "1"));
	}

	@Test
	public void columnGenerationWithoutTimeLimit() {
		int[][] tiny1 = {{1, 2, 3}, {4, 0, 6}};
		ModelTest.store = new LoopStore(new Decomp().max_element(tiny1));
		// The largest int as a time limit must still let column generation finish.
		assertEquals(4, new CGModel(tiny1, Integer.MAX_VALUE, -1, -1, true, 0).solve());
	}

	/** Prices a line with duals pi1 (per block), pi2b (per block size) and pi3 (per unit). */
	private static PathColumn price(SubProblem spb, double pi1, double[] pi2b, double pi3) {
		// The costs are reset first, so each call prices from the duals passed here alone.
		spb.initializeCosts();
		spb.reinitCostsGraph();
		spb.pertubateCost1(pi1);
		spb.pertubateCost2(pi2b);
		spb.pertubateCost3(pi3);
		return spb.computeShortestPath();
	}

	@Test
	public void approximatePricingsAgreeWithTheExactOne() {
		// The store must cover the largest value of the line, 2 here.
		ModelTest.store = new LoopStore(2);
		int[] line = {2};
		// Blocks cost 1 and a block of size 2 costs 3 more: two blocks of 1 (K 2, B 2) are best.
		double[] pi2b = {0, -3};
		// attribute reads K, B, then the number of blocks of each size from 1 up: {2, 2, 2, 0} is
		// two blocks of size 1. Its reduced cost is -(2 * -1) = 2, below the 4 of one block of 2.
		PathColumn exact = price(new PathSubProblem(0, 2, line), -1, pi2b, 0);
		assertArrayEquals(new int[] {2, 2, 2, 0}, exact.attribute);
		PathColumn light = price(new LightPathSpb(0, 2, line), -1, pi2b, 0);
		// Only the reduced cost is compared for the light pricing.
		assertEquals(exact.reducedCost, light.reducedCost, 1e-9);
		PathColumn greedy = price(new StupidGreedyRandomised(0, 2, line), -1, pi2b, 0);
		assertArrayEquals(exact.attribute, greedy.attribute);
		assertEquals(exact.reducedCost, greedy.reducedCost, 1e-9);
		// The knapsack greedy covers the rise with one block of 2 (K 1, B 2), priced as the
		// exact pricing prices that path: -(-1 - 3).
		PathColumn knap = price(new GreedyKnapSubProblem(0, 2, line), -1, pi2b, 0);
		assertArrayEquals(new int[] {1, 2, 0, 1}, knap.attribute);
		assertEquals(4, knap.reducedCost, 1e-9);
		// With blocks at cost 1 alone, the medium greedy keeps one block of 2 (K 1, B 2).
		PathColumn medium = price(new MediumGreedySubProblem(0, 2, line), -1, new double[2], 0);
		assertArrayEquals(new int[] {1, 2, 0, 1}, medium.attribute);
		// One block at dual -1 gives -(-1) = 1.
		assertEquals(1, medium.reducedCost, 1e-9);
		// A rise to 3, then a drop to 1 that the open block of 3 cannot give: a block of 1 opens.
		PathColumn drop = price(new StupidGreedySubProblem(0, 3, new int[] {3, 1}), 0, new double[3], 0);
		// B 4 is the block sizes 3 and 1 summed, and the counts show one block of size 1 and one
		// of size 3.
		assertArrayEquals(new int[] {2, 4, 1, 0, 1}, drop.attribute);
		// Keeping one node a layer, the approximate pricing prunes from its first search on.
		ModelTest.store = new LoopStore(4);
		ApproximatedSpb approx = new ApproximatedSpb(0, 4, new int[] {3, 4});
		approx.setRatio(1);
		price(approx, -1, new double[4], 0);
		// With pruning on, the column is not reported optimal.
		assertFalse(approx.isPathOptimal());
	}
}
