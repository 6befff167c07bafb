/*
 * Runs the CP models through ModelTest's command line, where -mod picks the model, on tiny1 and
 * tiny2, and compares the objective each run prints with a known optimum. A few tests build models
 * directly instead. Each of those first puts a new LoopStore in the shared ModelTest.store, sized
 * from Decomp's max_element of the matrix. Two tests subclass a model to move its start time back,
 * which makes the time limit run out at a chosen moment.
 */
package cp.models;

import static org.junit.Assert.assertEquals;

import caching.LoopStore;

import org.junit.Test;

import tests.ModelTest;
import tests.SimpleTest;
import tests.ModelTestRunner;

import utils.Decomp;

public class CPModelsTest {

	/**
	 * The cells of tiny1.dat, for the tests that build models directly instead of reading the
	 * file.
	 */
	private static final int[][] TINY1 = {{1, 2, 3}, {4, 0, 6}};

	@Test
	public void shortestPathModelLexicographic() {
		assertEquals(4, ModelTestRunner.objective("-file", ModelTestRunner.TINY1, "-mod", "5"));
		assertEquals(2, ModelTestRunner.objective("-file", ModelTestRunner.TINY2, "-mod", "5"));
	}

	@Test
	public void shortestPathModelWeightedPrintsKAndB() {
		String out = ModelTestRunner.output("-file", ModelTestRunner.TINY1, "-mod", "5", "-w1", "1", "-w2", "1",
				"-timelimit", "60");
		// Fields 3, 4 and 5 of the weighted row hold the objective, K and B. The expected 14
		// equals 1 * 4 + 1 * 10, which is K and B under -w1 1 and -w2 1.
		String[] row = ModelTestRunner.rows(out).get(0);
		assertEquals("14", row[3].trim());
		assertEquals("4", row[4].trim());
		assertEquals("10", row[5].trim());
	}

	@Test
	public void lagrangianRelaxation() {
		assertEquals(4, ModelTestRunner.objective("-file", ModelTestRunner.TINY1, "-mod", "9"));
		// The weighted run expects the same 14 that the weighted CP model prints for tiny1.
		assertEquals(14, ModelTestRunner.objective("-file", ModelTestRunner.TINY1, "-mod", "9", "-w1", "1", "-w2", "1"));
		assertEquals(5, ModelTestRunner.objective("-file", ModelTestRunner.TINY2, "-mod", "9", "-w1", "1", "-w2", "1"));
	}

	@Test
	public void decompositionOverWeightPartitions() {
		assertEquals(4, ModelTestRunner.objective("-file", ModelTestRunner.TINY1, "-mod", "0"));
	}

	@Test
	public void decompositionOfMatricesOfComplexityOneAndZero() throws Exception {
		// Each row of runs is one block of consecutive ones, so a single 0/1 matrix is expected to
		// cover it, while an all-zero matrix needs none.
		int[][] runs = {{0, 1, 1}, {1, 1, 0}};
		ModelTest.store = new LoopStore(new Decomp().max_element(runs));
		assertEquals(1, new ModelFive(runs, 60).solve());
		// tests.SimpleTest draws such rows among its random ones.
		assertEquals(0, SimpleTest.solveExample(new int[][] {{0, 0, 0}}));
		// The same all-zero case through the command line, read from a one-row .dat file written
		// in the instance format.
		String zeros = ModelTestRunner.temporary("nRows=1;\nnCols=2;\nA=[\n[0,0]\n];\n").getPath();
		assertEquals(0, ModelTestRunner.objective("-file", zeros, "-mod", "0"));
	}

	@Test
	public void optimumFoundAsTheTimeRunsOutIsKept() {
		// The heuristic needs 4 matrices, the optimum 3 (weights 3, 2, 2).
		int[][] matrix = {{4, 4, 4}, {5, 2, 4}};
		ModelTest.store = new LoopStore(new Decomp().max_element(matrix));
		// The override moves startTime back by 61 s after each solveForK, which is one second more
		// than the 60 s limit.
		SPLexModel model = new SPLexModel(matrix, 60) {
			@Override
			public boolean solveForK(int k) {
				boolean found = super.solveForK(k);
				// The try takes the rest of the time limit.
				startTime -= 61000;
				return found;
			}
		};
		// 3 must still be returned, even though the first solveForK already leaves the clock past
		// the limit, so a result found as the time runs out has to be kept.
		assertEquals(3, model.solve());
	}

	@Test
	public void noTimeLimitStillSolves() {
		// Integer.MAX_VALUE as the time limit is expected to act as no limit. Both the
		// lexicographic model and the weighted one (w1 = w2 = 1) still reach their optimum.
		ModelTest.store = new LoopStore(new Decomp().max_element(TINY1));
		assertEquals(4, new SPLexModel(TINY1, Integer.MAX_VALUE).solve());
		assertEquals(14, new SPModel(TINY1, 1, 1, Integer.MAX_VALUE).solve());
	}
}
