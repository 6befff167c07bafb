package cp.framework;

import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.Solver;

/**
 * Searches for a decomposition by trying increasing cardinalities until getDecomposition succeeds.
 */
public abstract class Decomposer extends MultiLeafSolver{

	protected IntegerVariable[][][] cells;

	public Decomposer(int[][] I, int timelimit) {
		super(I, timelimit);
	}


	/**
	 * Attempt to find a B-Decomposition where every subffiux uses at most card
	 * unaries.
	 * 
	 * @param card
	 * @return
	 */
	public abstract boolean getDecomposition(int card);

	@Override
	public int solve() {
		return decompose(I);
	}

	/**
	 * Find the smallest number of unaries needed to exactly decompose I
	 * 
	 * @param I
	 * @return
	 */
	public int decompose(int[][] I) {
		// init computes B before the search; subclasses read it in getDecomposition.
		init(); // Performs TNMU Immediately
		// A zero matrix (B = 0) is decomposed with no unary at all.
		int i = Math.min(lb, B);
		// Never terminates if getDecomposition fails for every cardinality; the first success
		// gives the minimum since i only rises from lb.
		while (true) {
			if (this.getDecomposition(i))
				break;
			i++;

		}
		return i;
	}
	
	protected void printSol(int[] assign, Solver solver_y) {
		System.out.println("Feasible at" + assign.length);
		for (int j = 0; j < cells.length; j++) {
			System.out.println("Weight: " + assign[j]);
			for (int x = 0; x < cells[0].length; x++) {
				for (int y = 0; y < cells[0][0].length; y++)
					System.out.printf("%s ", solver_y.getVar(
							cells[j][x][y]).getVal());

				System.out.println("");
			}
			System.out.println("");
		}
	}

}
