/*
 * Runs ModelTest options end to end and checks what they print or throw. Model 7 runs as a
 * separate Java process whose working folder is stubs, so that the external solver script is found
 * there. The other runs go through ModelTestRunner in this JVM: the greedy model, verbose output,
 * the column-convex option, a folder given as -file, and the checked input mistakes.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

public class ModelTestOptionsTest {

	private static final String TINY1 = ModelTestRunner.TINY1;

	@Test
	public void externalSolverRunFromStubsFolder() throws Exception {
		// The README's -mod 7 command: ./sebscript.txt is found in the working folder stubs/.
		String java = System.getProperty("java.home") + "/bin/java";
		// Paths are relative to the working folder stubs: the classpath looks one folder up in
		// target, and the instance path gets a ../ prefix.
		Process p = new ProcessBuilder(java, "-cp", "../target/classes:../target/lib/*", "tests.ModelTest",
				"-file", "../" + TINY1, "-mod", "7", "-timelimit", "60")
				.directory(new File("stubs")).redirectErrorStream(true).start();
		// The \A delimiter reads the whole output as one token, and it is read before waitFor so a
		// full pipe cannot block the child process.
		String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
		assertEquals(0, p.waitFor());
		String[] row = ModelTestRunner.rows(out).get(0);
		assertEquals(out, "4", row[row.length - 1].trim());
	}

	@Test
	public void greedyHeuristic() {
		assertEquals(4, ModelTestRunner.objective("-file", TINY1, "-mod", "12"));
	}

	@Test
	public void verbosePrintsTheDecomposition() {
		String out = ModelTestRunner.output("-file", TINY1, "-mod", "5", "-timelimit", "60", "-verb", "1");
		assertTrue(out, out.contains("One complete decomposition (boolean matrices)"));
		assertTrue(out, out.contains("Optimal Obj: 4"));
	}

	@Test
	public void columnConvexSolvesTheTransposedMatrix() {
		// With -colconv 1, tiny1 is expected to need 3 matrices instead of the 4 that the row
		// model gives.
		assertEquals(3, ModelTestRunner.objective("-file", TINY1, "-mod", "5", "-colconv", "1"));
	}

	@Test
	public void folderGivesOneRowPerFileInNameOrder() {
		List<String[]> rows = ModelTestRunner.rows(
				ModelTestRunner.output("-file", ModelTestRunner.FOLDER, "-mod", "5", "-timelimit", "60"));
		// One row per .dat file in FOLDER, ordered by name, with the optimum in field 4.
		assertEquals(2, rows.size());
		assertEquals("tiny1", rows.get(0)[0]);
		assertEquals("4", rows.get(0)[4].trim());
		assertEquals("tiny2", rows.get(1)[0]);
		assertEquals("2", rows.get(1)[4].trim());
	}

	@Test
	public void checkedMistakesStopWithTheirMessage() {
		// ModelTest reports these mistakes by throwing an Error whose message the test compares
		// word for word.
		try {
			ModelTestRunner.output("-mod", "5");
			fail("no -file accepted");
		} catch (Error e) {
			assertEquals("file option -file is missing", e.getMessage());
		}
		try {
			// -mod 3 is expected to select no model.
			ModelTestRunner.output("-file", TINY1, "-mod", "3");
			fail("unknown -mod accepted");
		} catch (Error e) {
			assertEquals("No model choosen", e.getMessage());
		}
	}
}
