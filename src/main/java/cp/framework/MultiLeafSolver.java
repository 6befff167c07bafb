/*
 * Keeps an intensity matrix with its row count m, row length n and largest entry, plus two
 * objective weights, for subclasses that implement solve. Both -1 weights select the lexicographic
 * objective, while two set weights select the general one. B stays 0 until init computes the TNMU
 * complexity, so getB is meaningful only after init.
 */
package cp.framework;

import java.util.Arrays;

import tests.ModelTest;

import utils.Decomp;

public abstract class MultiLeafSolver extends RecordsStats {

	protected int n, m; // n: size of each subflux, m: number of subfluxes.

	protected int[][] I; // input matrix

	protected int B; // B-cost

	protected int max_elem; // maximum intensity in I.

	protected int[] w_solution;

	protected long startTime = 0;

	protected int w1 = -1, w2 = -1;

	/**
	 * 
	 * @param I
	 *            , input intensity matrix
	 * @param timelimit
	 *            time limit
	 */
	public MultiLeafSolver(int[][] I, int timelimit) {
		// Passing -1 for both weights gives the lexicographic objective.
		this(I, -1, -1, timelimit);
	}

	public MultiLeafSolver(int[][] I1, int w1, int w2, int timelimit) {
		timeLimit = timelimit;
		I = I1;
		m = I1.length;
		// n is taken from the first row, so I1 needs at least one row.
		n = I1[0].length;
		max_elem = new Decomp().max_element(I1);
		startTime = System.currentTimeMillis();
		this.w1 = w1;
		this.w2 = w2;
		// Only a mixed pair is rejected. For example, w1=-1 and w2=3 throws an Error, so
		// isLexObjective and isGeneralObjective can never both be false.
		if (w1 == -1 || w2 == -1)
			if (w1 != w2)
				throw new Error("Objective unclear, one coefficient is equal to -1 and not the other, w1= " + w1 + " w2= " + w2);
	}

	/**
	 * Initialisation
	 */
	public void init() {
		Decomp dec = new Decomp();
		// B is computed here rather than in the constructor. Callers such as decompose call init
		// before reading B.
		B = dec.tnmu_complexity(I);
		if (ModelTest.printOutPut)
			this.outputSolution1();
	}

	// //////
	// Simple getters

	public int getN() {
		return n;
	}

	public int getM() {
		return m;
	}

	public int getMax_Elem() {
		return max_elem;
	}

	public int getW1() {
		return w1;
	}

	public int getW2() {
		return w2;
	}

	public int[][] getIntensityMatrix() {
		return I;
	}

	// ======================================
	// Get bound found method

	public abstract int solve();

	public void terminate() {

	}

	public boolean isLexObjective() {
		return w1 == -1 && w2 == -1;
	}

	public boolean isGeneralObjective() {
		return w1 != -1 && w2 != -1;
	}

	public void storeSolution(int[] w) {
		this.w_solution = w;
	}

	@Override
	public int getB() {
		return B;
	}

	/**
	 * Pads values to a width of three: 7 gives "7  ", 42 gives "42 " and 123 gives "123". Values
	 * of 1000 or more are unpadded and break the columns.
	 */
	public static String pnum(int i) {
		if (i < 10)
			return i + "  ";
		else if (i < 100)
			return i + " ";
		else
			return "" + i;
	}

	public void outputSolution1() {
		System.out.println("Intensities : ");
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++)
				System.out.print(pnum(I[i][j]));
			System.out.println("");
		}
	}

	public void printSolution() {
		System.out.println(Arrays.toString(w_solution));
	}

	public void printI() {
		for (int i = 0; i < I.length; i++) {
			for (int j = 0; j < I[0].length; j++) {
				System.out.printf(" %d ", I[i][j]);
			}
			System.out.println("");
		}
	}

}
