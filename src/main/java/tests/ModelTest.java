/*
 * Reads flag-value pairs into static settings, prints them, then solves one matrix file or every
 * ".dat" file in a directory with the model picked by number, printing one ampersand-separated
 * table row per file. readArguments must run before printRunParameters and solveAFile, because
 * both read the static fields it sets. printRunParameters also rejects an unknown model number
 * before any file is read. solveAFile parses the matrix, optionally transposes it, rebuilds the
 * shared static LoopStore, builds the model, and times solve plus terminate. runTest is a separate
 * randomized check that compares a chosen model against SPLexModel and keeps per-size averages in
 * the inner Stats class.
 */
package tests;

import caching.LoopStore;

import cp.framework.MultiLeafSolver;
import cp.framework.PartitionsIterator;
import cp.framework.RecordsStats;
import cp.models.MRCSPModel;
import cp.models.ModelFive;
import cp.models.SPLexModel;
import cp.models.SPModel;
import cp.models.SebastianMercuryWrapper;

import heuristic.HeurModel;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import linear.shortestpath.LinearModel;
import linear.shortestpath.RelaxationModel;
import linear.shortestpath.columngen.CGModel;
import linear.shortestpath.columngen.StabilizedCGModel;
import linear.shortestpath.columngen.baprice.partmod.HybridBPModel;
import linear.shortestpath.columngen.baprice.partmod.HybridLexBPModel;

import utils.Decomp;
import utils.MatrixParser;

public class ModelTest {

	/**
	 * Model chosen by -mod. The switches in printRunParameters and solveAFile map each number to a
	 * model class, while runTest handles only 0, 5, 6 and 8.
	 */
	private static int modelNumber = 5;
	/**
	 * Limit in seconds passed to every model; its default of Integer.MAX_VALUE is why solveAFile
	 * widens it to long before multiplying by 1000.
	 */
	private static int timelimit = Integer.MAX_VALUE;
	/**
	 * Path from -file, which has no default: a directory means batch mode over its ".dat" files,
	 * and anything else is read as a single matrix file.
	 */
	private static String filedirectory;
	/**
	 * Set from -verb: a value of 1 or more turns on printOutPut, and 2 or more also turns on
	 * debug.
	 */
	public static int verbosity = 0;
	public static boolean printOutPut = false;
	public static boolean debug = false;
	/**
	 * Static store rebuilt from the current matrix's largest element before each model is built,
	 * so it always follows the matrix being solved.
	 */
	public static LoopStore store;

	/**
	 * Wall-clock milliseconds of the last solveAFile run, covering solve and terminate but not
	 * parsing or model construction.
	 */
	public int time;
	//main param
	public static int cg_submodeltype = CGModel.INTER_LIGHT_PATH_SUB_PB;
	public static double ratio = 10;
	public static int intercp_cg = 0;
	public static int plateauType = 2;
	public static int serieType = 1;
	/**
	 * Objective weights from -w1 and -w2. Leaving both at -1 selects the lexicographic objective;
	 * setting either one switches to the weighted form w1*K + w2*B.
	 */
	public static int w1 = -1;
	public static int w2 = -1;
	// 0 = row convex decomposition, 1 = column convex
	public static int colconv = 0;

	//parameter for the test
	private static final int max_matrix_size = 21;
	private static final int min_matrix_size = 3;
	private static final int max_matrix_element = 14;
	private static final int random_iterations = 10;

	public static void main(String[] args) {
		// Arguments are read first because printRunParameters checks modelNumber and prints
		// filedirectory.
		readArguments(args);
		printRunParameters();
		File dir = new File(filedirectory);
		if (dir.isDirectory())
			new ModelTest().runDirectoryTest();
		else
			new ModelTest().solveAFile(filedirectory);
	}

	/**
	 * Arguments are taken strictly in pairs: the body advances the index once and the loop header
	 * again, so "-file a.dat -mod 6" yields {-file=a.dat, -mod=6}. An odd count makes the last
	 * flag read past the array and throw. A repeated flag keeps its last value, unknown flags are
	 * stored but ignored, and a non-numeric value makes parseInt throw.
	 */
	public static void readArguments(String[] args) {
		HashMap<String, String> options = new HashMap<String, String>();
		for (int a = 0; a < args.length; a++) {
			String arg = args[a++];
			String val = args[a];
			options.put(arg, val);
		}
		if (options.containsKey("-file")) {
			filedirectory = options.get("-file");
		} else
			throw new Error("file option -file is missing");
		if (options.containsKey("-mod"))
			modelNumber = Integer.parseInt(options.get("-mod"));
		if (options.containsKey("-timelimit"))
			timelimit = Integer.parseInt(options.get("-timelimit"));
		if (options.containsKey("-verb")) {
			verbosity = Integer.parseInt(options.get("-verb"));
			if (verbosity >= 1) {
				printOutPut = true;
			}
			if (verbosity >= 2) {
				debug = true;
			}
		}
		if (options.containsKey("-submod")) {
			cg_submodeltype = Integer.parseInt(options.get("-submod"));
		}
		if (options.containsKey("-lightbb"))
			intercp_cg = Integer.parseInt(options.get("-lightbb"));
		if (options.containsKey("-platype"))
			plateauType = Integer.parseInt(options.get("-platype"));
		if (options.containsKey("-sertype"))
			serieType = Integer.parseInt(options.get("-sertype"));
		if (options.containsKey("-w1"))
			w1 = Integer.parseInt(options.get("-w1"));
		if (options.containsKey("-w2")) {
			w2 = Integer.parseInt(options.get("-w2"));
		}
		if (options.containsKey("-colconv")) {
			colconv = Integer.parseInt(options.get("-colconv"));
		}
	}
	/**
	 * True only when both weights are still -1. For example, w1=1 with w2 left at -1 is not
	 * lexicographic and prints as "Objective 1K + -1B".
	 */
	public static boolean isLexObj() {
		return w1==-1&&w2==-1;
	}
	/**
	 * Doubles as the model-number check: any number other than 0, 5 through 12, or 14 throws an
	 * Error here, so main stops before any file is read.
	 */
	public static void printRunParameters() {
		System.out.print("Model        : ");
		switch (modelNumber) {
		case 0:
			System.out.println("Decomposition model");
			break;
		case 5:
			if (isLexObj())
				System.out.println("Shortest path CP model (LEX obective) ");
			else
				System.out.println("Shortest path CP model (Objective " + w1 + "K + " + w2 + "B)");
			break;
		case 6:
			if (isLexObj())
				System.out.println("Linear model (LEX objective)");
			else
				System.out.println("Linear model (Objective " + w1 + "K + " + w2 + "B)");
			break;
		case 7:
			System.out.println("Sebastian wrapper (LEX objective) ");
			break;
		case 8:
			if (isLexObj())
				System.out.println("Linear Model Relaxation (LEX objective)");
			else
				System.out.println("Linear model Relaxation (Objective " + w1 + "K + " + w2 + "B)");
			break;
		case 9:
			if (isLexObj())
				System.out.println("Shortest Path CP with Lagrangian propagation (LEX objective)");
			else
				System.out.println("Shortest Path CP with Lagrangian propagation (Objective " + w1 + "K + " + w2 + "B)");
			break;
		case 10:
			if (isLexObj())
				System.out.println("Column Generation (LEX objective)");
			else
				System.out.println("Column Generation (Objective " + w1 + "K + " + w2 + "B)");
			break;
		case 11:
			if (isLexObj())
				System.out.println("Stabilized Column Generation (LEX objective)");
			else
				System.out.println("Stabilized Column Generation (Objective " + w1 + "K + " + w2 + "B)");
			break;
		case 12:
			System.out.println("Heuristic Model");
			break;
		case 14:
			if (isLexObj())
				System.out.println("Hybrid Branch and Price (using stabilized CG) (LEX Objective)");
			else
				System.out.println("Hybrid Branch and Price (using stabilized CG) (Objective " + w1 + "K + " + w2 + "B)");
			break;
		default:
			throw new Error("No model choosen");
		}

		// Series and plateau settings are printed only for 11 and 14, the two models built on
		// stabilized column generation.
		boolean stabCG = modelNumber == 11 || modelNumber == 14;
		System.out.println("Model Number : " + modelNumber);
		System.out.println("Timelimit(s) : " + timelimit);
		System.out.println("file/direct  : " + filedirectory);
		System.out.println("w1           : " + w1);
		System.out.println("w2           : " + w2);
		System.out.println("decomp       : " + (colconv == 0 ? "row convex" : "column convex") );
		System.out.println("CG(stab)     : " + stabCG);
		if (stabCG) {
			System.out.println("CG(serie)    : " + serieType);
			System.out.println("CG(plateau)  : " + plateauType);
		}
		System.out.println("CG(sbmodel)  : " + cg_submodeltype);
		System.out.println("BP(interact) : " + intercp_cg);

	}

	/**
	 * Returns the solved model, or null when parsing fails. The printed name drops its last four
	 * characters (an extension such as ".dat"), so a name shorter than four characters throws.
	 * Out-of-memory and class-cast failures still print a row, with -2 or -3 as the objective and
	 * -1 elsewhere, so a batch run keeps one row per file.
	 */
	public MultiLeafSolver solveAFile(String f) {
		File file = new File(f);
		MultiLeafSolver basic = null;
		int matrix[][] = null;
		//load the file
		try {
			// A parse failure is printed and the file is skipped.
			matrix = MatrixParser.parseMatrix(file);
			// Transposing lets the same models give a column-convex decomposition by working on
			// the rows of the transposed matrix.
			if (colconv == 1)
				matrix = MatrixParser.transposeMat(matrix);
		} catch (Exception e) {
			e.printStackTrace();
			return basic;
		}
		String name = file.getName();
		try {
			// Rebuilt for each file so its size follows this matrix's largest element.
			store = new LoopStore(new Decomp().max_element(matrix));
			switch (modelNumber) {
			case 0:
				basic = new ModelFive(matrix, timelimit);
				break;
			case 5:
				if (isLexObj())
					basic = new SPLexModel(matrix, timelimit);
				else
					basic = new SPModel(matrix, w1, w2, timelimit);
				break;
			case 6:
				basic = new LinearModel(matrix, w1, w2, timelimit);
				break;
			case 7:
				basic = new SebastianMercuryWrapper(matrix, file, timelimit);
				break;
			case 8:
				basic = new RelaxationModel(matrix, w1, w2, timelimit);
				break;
			case 9:
				if (isLexObj()) 
					basic = new SPLexModel(matrix, timelimit);
				else
					basic = new SPModel(matrix, w1, w2, timelimit);
				((SPLexModel) basic).setLagrangianRelaxation();
				break;
			case 10:
				basic = new CGModel(matrix, timelimit, w1, w2, true, cg_submodeltype);
				break;
			case 11:
				basic = new StabilizedCGModel(matrix, timelimit,w1, w2, true, cg_submodeltype);
				break;
			case 12:
				basic = new HeurModel(matrix,timelimit);
				break;
			case 14:
				if (isLexObj()) 
					basic = new HybridLexBPModel(matrix, timelimit);
				else
					basic = new HybridBPModel(matrix, timelimit, w1, w2);
				break;
			default:
				System.out.println("No model choosen");
			}

			// The clock starts after construction, so only solve and terminate are timed.
			long cur_time = System.currentTimeMillis();
			int basic_sol = -1;
			basic_sol = basic.solve();
			basic.terminate();
			time = (int) (System.currentTimeMillis() - cur_time);
			if (printOutPut) {
				System.out.println("Time: " + time + " ms");
				System.out.println("NbNodes: " + basic.getNbNode());
				System.out.println("Optimal Obj: " + basic_sol);
			}
			System.out.print(name.substring(0, name.length() - 4) + " & ");
			// A run longer than the time limit prints -1 as its time; e.g. with a 60 s limit,
			// 61000 ms prints -1 and 4500 ms prints 4.50.
			double printtime = (time > (timelimit * 1000L))?-1:time/1000.0;
			// With a weighted objective and a model of the SP family, the row reports K and B read
			// through SPModel; otherwise it reports nodes, iterations and the objective.
			if (!isLexObj() && basic instanceof SPLexModel)
				System.out.printf("%.2f & %d & %d & %d & %d", printtime, basic.getNbNode(), basic_sol, 
						((SPModel) basic).getValueOfK(), ((SPModel) basic).getValueOfB());
			else 
				System.out.printf("%.2f & %d & %d & %d", printtime, basic.getNbNode(), basic.getNbIter(), basic_sol);
			System.out.println();
		} catch (OutOfMemoryError e) {
			System.out.print(name.substring(0, name.length() - 4) + " & ");
			System.out.printf("%.2f & %d & %d & %d", -1.0f, -1, -1, -2);
			System.out.println();
		}catch (ClassCastException e) {
			System.out.print(name.substring(0, name.length() - 4) + " & ");
			System.out.printf("%.2f & %d & %d & %d", -1.0f, -1, -1, -3);
			System.out.println();
		}
		return basic;
	}

	/**
	 * Solves only regular files ending in ".dat", sorted by absolute path as plain strings so
	 * output order repeats. For example, "m10.dat" sorts before "m2.dat".
	 */
	public void runDirectoryTest() {
		File dir = new File(filedirectory);
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			List<String> orderedFiles = new LinkedList<String>();
			for (int f = 0; f < files.length; f++) {
				if (files[f].isFile() && files[f].getName().endsWith(".dat")) {
					orderedFiles.add(files[f].getAbsolutePath());
				}
			}
			Collections.sort(orderedFiles);
			for (String f : orderedFiles) {
				solveAFile(f);
			}
		} else {
			throw new Error("wrong directory");
		}
	}

	/**
	 * For every size and largest-element pair, runs 10 seeded matrices through SPLexModel as
	 * reference and through the model picked by modelNumber, then prints one averaged row.
	 */
	public void runTest() {
		Stats sts = new Stats();
		int matrix[][];
		MultiLeafSolver normal = null;
		MultiLeafSolver basic = null;
		for (int n = min_matrix_size; n < max_matrix_size; n++) {
			matrix = new int[n][n];
			for (int max = min_matrix_size; max < max_matrix_element; max++) {
				sts = new Stats();
				sts.setMaxElem(max);
				sts.setSize(n);
				for (int i = 0; i < random_iterations; i++) {
					//generate random matrix
					Random rnd = new Random(i);
					for (int x = 0; x < matrix.length; x++) {
						for (int y = 0; y < matrix[0].length; y++) {
							matrix[x][y] = rnd.nextInt(max + 1);
						}
					}
					store = new LoopStore(new Decomp().max_element(matrix));
					long cur_time = System.currentTimeMillis();
					// The reference time includes building SPLexModel, because cur_time is taken
					// before construction.
					normal = new SPLexModel(matrix, timelimit);
					int normal_sol = normal.solve();
					sts.normalStats.recordStats(normal);
					sts.normalStats.recordTime((int) (System.currentTimeMillis() - cur_time));
					sts.normalStats.setOptimal(normal_sol);

					cur_time = System.currentTimeMillis();
					switch (modelNumber) {
					case 0:
						basic = new ModelFive(matrix, timelimit);
						break;
					case 5:
						basic = new MRCSPModel(matrix, timelimit);
						break;
					case 6:
						basic = new LinearModel(matrix, timelimit);
						break;
					case 8:
						basic = new RelaxationModel(matrix, timelimit);
						break;
					default:
						System.out.println("No model choosen");
					}
					int basic_sol = basic.solve();
					sts.basicStats.recordStats(basic);
					sts.basicStats.recordTime((int) (System.currentTimeMillis() - cur_time));
					sts.basicStats.setOptimal(basic_sol);
					// The first differing optimum prints the matrix and the model's own output,
					// then ends the whole run with System.exit(0).
					if (normal_sol != basic_sol) {
						System.out.println("Problem");
						System.out.printf("Size: %d-%d Seed: %d\n", n, max, i);
						System.out.printf("First: %d : %d\n", normal_sol, basic_sol);
						for (int x = 0; x < matrix.length; x++) {
							System.out.println(Arrays.toString(matrix[x]));
						}
						basic.printI();
						System.exit(0);
					}
				}
				sts.printRow();
			}
		}
	}

	/**
	 * Holds sums for one size and largest-element pair over its 10 seeds; the print methods divide
	 * by 10 to show averages.
	 */
	private class Stats {

		private class SubStats {
			private int time;
			private int timeMin = Integer.MAX_VALUE;
			private int timeMax = Integer.MIN_VALUE;
			private int lb;
			private int B;
			private int nbpart;
			private int nbnodes;
			private int minNode = Integer.MAX_VALUE;
			private int maxNode = Integer.MIN_VALUE;
			private int optimal = 0;

			public SubStats() {
				time = 0;
				return;
			}

			public int getLB() {
				return lb;
			}

			public int getOptimal() {
				return optimal;
			}

			public void setOptimal(int optimal) {
				// Adds rather than replaces, so after 10 runs this holds the sum of the optimal
				// values.
				this.optimal += optimal;
			}

			public void recordStats(RecordsStats records) {
				this.lb += records.getLb();
				this.B += records.getB();
				// Adds the number of partitions that PartitionsIterator counts for this run's B.
				nbpart += new PartitionsIterator(records.getB()).countNbPartitions(records.getB());
				nbnodes += records.getNbNode();
				// Starting at MAX_VALUE and MIN_VALUE makes the first record set both the minimum
				// and the maximum.
				minNode = Math.min(minNode, records.getNbNode());
				maxNode = Math.max(maxNode, records.getNbNode());
			}

			public void recordTime(int time) {
				this.time += time;
				timeMin = Math.min(timeMin, time);
				timeMax = Math.max(timeMax, time);
			}

			private void printProblemStats() {
				// Total time is summed milliseconds over 10 runs, so dividing by 10000 gives mean
				// seconds: 25000 ms prints 2.50. Min and max come from single runs and divide by
				// 1000.
				System.out.printf("%.2f & %.2f & %.2f & ", time / (10000.0), timeMin / (1000.0), timeMax / (1000.0));
			}

			private void printSubProblemStats() {
				System.out.printf("%.2f & ", nbnodes / (10.0));
				System.out.printf("%d & ", minNode);
				System.out.printf("%d & ", maxNode);
				System.out.printf("%.2f & ", B/(10.0));
				System.out.printf("%.2f & ", nbpart/(10.0));
				System.out.printf("%.2f & ", lb / (10.0));
				System.out.printf("%.2f ", optimal / (10.0));
			}

			private void printTime() {
				System.out.printf("%.2f & %.2f & %.2f & %.2f & %.2f", time / (10000.0), timeMin / (1000.0),
						timeMax / (1000.0), lb / (10.0), optimal / (10.0));
			}

			public void printInfo() {
				printProblemStats();
				printSubProblemStats();
			}
		}

		public SubStats basicStats;
		public SubStats normalStats;
		private int matrixSize = 1;
		private int maxElem = 1;

		public Stats() {
			basicStats = new SubStats();
			normalStats = new SubStats();
			return;
		}

		public void setSize(int matrixSize) {
			this.matrixSize = matrixSize;
		}

		public void setMaxElem(int maxElem) {
			this.maxElem = maxElem;
		}

		public void printHeader() {
			System.out.println("% Size | Max Elem | \t\t GAC \t\t | \t\t BC \t\t |");
			System.out.println(
					"%                 | \t Problem \t\t Sub Problem \t| \t Problem \t\t Sub Problem \t| ");
			System.out.println(
					"%                 | Nodes \t Time \t\t Time Count Opt \t | Nodes \t Time \t\t Time Count Opt \t");
			System.out.println(
					"%                 | A | Mi | Ma | A | Mi | Ma | A | Mi | Ma | C | opt |  A | Mi | Ma | A | Mi | Ma | A | Mi | Ma | C | opt");
		}

		/**
		 * Prints only the compared model's statistics; the Java literal "\\\\" prints two
		 * backslashes to end the row.
		 */
		public void printRow() {
			System.out.printf(" %d-%d & ", matrixSize, maxElem);
			basicStats.printInfo();
			System.out.println("\\\\");
		}

		public void printTime() {
			System.out.printf(" %d-%d & ", matrixSize, maxElem);
			normalStats.printTime();
			System.out.printf(" & & ");
			basicStats.printTime();
			System.out.println("\\\\");
		}
	}
}
