/*
 * Calls the code behind the developers' mains on small inputs and checks known results. The
 * shortest-path constraint is checked against a table constraint and a brute-force count. Label
 * replacement is checked in candidate lists that share one open set. The light pricing is compared
 * with the exact one. Partition counting, subset sums and the partition eliminator get small
 * cases. A generated instance is parsed, and the greedy decomposition must rebuild tiny1. Two
 * linear examples run with their printed output captured.
 */
package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import caching.LoopStore;
import caching.SubsetsumStore;

import cp.constraints.shortpath.timeWindows.CandidateList;
import cp.constraints.shortpath.timeWindows.GlobalCandidates;
import cp.constraints.shortpath.timeWindows.Label;
import cp.framework.PartitionsIterator;

import heuristic.greedy.NS_Decomposition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

import linear.examples.TrivialEx;
import linear.shortestpath.LinearModel;
import linear.shortestpath.columngen.PathColumn;
import linear.shortestpath.columngen.pathsubpb.dynp.InterLightPathSpb;
import linear.shortestpath.columngen.pathsubpb.dynp.PathSubProblem;

import org.junit.Test;

import utils.MatrixParser;
import utils.PartitionEliminator;
import utils.SubSetSumSolver;

/**
 * The code behind the developers' mains, on small inputs.
 */
public class EntryPointsTest {

	@Test
	public void shortestPathConstraintMatchesTheTableConstraint() {
		new LoopStore(15);
		int[][] line = {{3, 0, 2, 5}};
		// The first solve passes null and its solutions are kept. The second passes those
		// solutions back, and both the solution count and the node count must agree.
		ArrayList<int[]> sols = TestShortestPathCt.solve(line, 4, 0, null);
		// nbnode is static and the second solve overwrites it, so the first run's count is saved
		// here before that call.
		int nodes = TestShortestPathCt.nbnode;
		TestShortestPathCt.solve(line, 4, 0, sols);
		assertEquals(TestShortestPathCt.nbSolByBruteForce(line, 4), sols.size());
		assertEquals(TestShortestPathCt.nbnode, nodes);
	}

	@Test
	public void labelReplacedAsDominatedLeavesTheOpenLabels() {
		GlobalCandidates open = new GlobalCandidates();
		CandidateList[] nodes = new CandidateList[3];
		for (int i = 0; i < 3; i++) {
			nodes[i] = new CandidateList(5, open);
			nodes[i].addLabel(new Label(new int[] {1, i}, new int[] {0, 0}, 2, 3));
		}
		// Same resource, lower cost: it replaces the first node's label.
		nodes[0].addLabel(new Label(new int[] {1, 0}, new int[] {0, 0}, 2, 1));
		// 3 and not 4: the replaced label has to leave the shared open set as its replacement
		// enters it.
		assertEquals(3, open.getSize());
	}

	@Test
	public void lightPricingFindsTheExactReducedCost() {
		// The store is sized 6, the largest value of the line, and both subproblems get the same
		// three perturbations before their shortest path is computed.
		ModelTest.store = new LoopStore(6);
		int[] line = {2, 6, 3, 0, 1};
		double[] pi2b = {-1.5, 2, -0.5, 1, -2, 0.5};
		PathSubProblem exact = new PathSubProblem(0, 6, line);
		InterLightPathSpb light = new InterLightPathSpb(0, 6, line);
		PathColumn[] cols = new PathColumn[2];
		PathSubProblem[] spbs = {exact, light};
		for (int i = 0; i < 2; i++) {
			spbs[i].pertubateCost1(1.25);
			spbs[i].pertubateCost2(pi2b);
			spbs[i].pertubateCost3(-0.75);
			cols[i] = spbs[i].computeShortestPath();
		}
		// The light pricing may explore less, but it must reach the exact reduced cost, within
		// 1e-9.
		assertEquals(cols[0].reducedCost, cols[1].reducedCost, 1e-9);
	}

	@Test
	public void partitionsSubsetSumsAndEliminator() {
		PartitionsIterator pit = new PartitionsIterator();
		// 5 has 7 partitions: 5, 4+1, 3+2, 3+1+1, 2+2+1, 2+1+1+1 and 1+1+1+1+1.
		assertEquals(7, pit.countNbPartitions(5));
		assertEquals(1, pit.countNbPartitions(1));
		SubSetSumSolver ss = new SubSetSumSolver(5, new int[] {3, 2, 1, 1, 1, 2, 4, 1});
		assertTrue(ss.canSumTo());
		// Several subsets reach 5, such as {3, 2} and {4, 1}, so this pins down which one the
		// solver gives back.
		assertArrayEquals(new int[] {4, 1}, ss.getCoefsThatSumClosest());
		// The 3 is skipped on the way back.
		ss = new SubSetSumSolver(2, new int[] {2, 3});
		assertTrue(ss.canSumTo());
		assertArrayEquals(new int[] {2}, ss.getCoefsThatSumClosest());
		new LoopStore(10);
		// Round trip over every partition of 10: the index computed from the p-th partition must
		// be p again.
		for (int p = 0; p < SubsetsumStore.getNbPart(10); p++)
			assertEquals(p, SubsetsumStore.getPartitionIndex_lineartime(SubsetsumStore.getPart(10, p)));
		PartitionEliminator elim = new PartitionEliminator();
		elim.addInvalids(new int[] {5, 4, 2, 2});
		// 7 is the map size expected after adding one partition, and the two checks below compare
		// the added partition with one derived from it.
		assertEquals(7, elim.getMap().size());
		// {9, 2, 2} is {5, 4, 2, 2} with 5 and 4 added together; it is expected to be invalid
		// while the added partition itself stays valid.
		assertFalse(elim.isValid(new int[] {9, 2, 2}));
		assertTrue(elim.isValid(new int[] {5, 4, 2, 2}));
	}

	@Test
	public void generatedInstancesParseAndTheHeuristicRecomposes() throws Exception {
		// The folder is made first because the generated instance is read back from Instances/temp
		// right after main runs.
		new File("Instances/temp").mkdirs();
		MatrixParser.main(new String[0]);
		// MatrixParser.main is expected to have written this 80 by 80 instance.
		int[][] generated = MatrixParser.parseMatrix(new File("Instances/temp/m80_10_0.dat"));
		assertEquals(80, generated.length);
		assertEquals(80, generated[0].length);
		int[][] tiny1 = MatrixParser.parseMatrix(new File(ModelTestRunner.TINY1));
		new LoopStore(6);
		NS_Decomposition ns = new NS_Decomposition();
		// Each cell records the weights subtracted from it, which sum to its value.
		int[][][] parts = ns.getDecomposition(tiny1);
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 3; j++) {
				int sum = 0;
				for (int w : parts[i][j])
					sum += w;
				assertEquals(tiny1[i][j], sum);
			}
		// 4 matrices, the same count the exact models reach on tiny1.
		assertEquals(4, ns.getK());
	}

	@Test
	public void linearExamplesRun() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The buffer gathers both mains' output. The print stream flushes automatically, and
		// finally restores the real System.out even when a main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			TrivialEx.main(new String[0]);
			LinearModel.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The buffer text is the failure message, so a miss shows what was printed.
		assertTrue(buffer.toString(), buffer.toString().contains("OptVal: 6.25"));
		assertTrue(buffer.toString(), buffer.toString().contains("DualVal Expected: 6.25"));
	}
}
