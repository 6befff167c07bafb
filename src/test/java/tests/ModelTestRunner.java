package tests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs tests.ModelTest's main as a user does and collects what it prints.
 */
public class ModelTestRunner {

	public static final String FOLDER = "Instances/new-imrt-instances";
	public static final String TINY1 = FOLDER + "/tiny1.dat";
	public static final String TINY2 = FOLDER + "/tiny2.dat";

	/** Output of ModelTest.main(args), its public options first set back to their defaults. */
	public static String output(String... args) {
		// ModelTest keeps its options in static fields that a run leaves set, so they are reset
		// here to keep one test's flags out of the next.
		ModelTest.w1 = -1;
		ModelTest.w2 = -1;
		ModelTest.colconv = 0;
		ModelTest.verbosity = 0;
		ModelTest.printOutPut = false;
		ModelTest.debug = false;
		ModelTest.cg_submodeltype = 2;
		ModelTest.intercp_cg = 0;
		ModelTest.plateauType = 2;
		ModelTest.serieType = 1;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The stream flushes on every println, so the buffer holds all output when read.
		System.setOut(new PrintStream(buffer, true));
		try {
			ModelTest.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** A .dat file holding the given text, deleted when the tests end. */
	public static File temporary(String text) throws Exception {
		File file = File.createTempFile("matrix", ".dat");
		// The file goes only when the JVM exits, so each call leaves one until then.
		file.deleteOnExit();
		try (FileWriter out = new FileWriter(file)) {
			out.write(text);
		}
		return file;
	}

	/** The result rows of a run, each split into its fields (the name first). */
	public static List<String[]> rows(String output) {
		List<String[]> rows = new ArrayList<String[]>();
		// Only lines with " & " are result rows, and all other output is skipped.
		for (String line : output.split("\n"))
			if (line.contains(" & "))
				rows.add(line.trim().split(" & "));
		return rows;
	}

	/** The objective of a run on one file, with -timelimit 60 added. */
	public static int objective(String... args) {
		String[] all = new String[args.length + 2];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = "-timelimit";
		all[args.length + 1] = "60";
		List<String[]> rows = rows(output(all));
		// The last row is used, so on a folder this is the last file's.
		String[] row = rows.get(rows.size() - 1);
		// Weighted CP rows end with K and B after the objective.
		boolean weighted = row.length == 6;
		// A weighted row with 14, 4, 10 at fields 3, 4 and 5 gives 14, and any other length gives
		// its last field.
		return Integer.parseInt(row[weighted ? 3 : row.length - 1].trim());
	}
}
