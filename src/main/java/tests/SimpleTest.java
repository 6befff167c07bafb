/*
 * Small experiments on ModelFive decompositions of short matrices. main repeats a randomized check
 * of whether two stacked rows ever need a larger result than the larger of the two rows alone, and
 * prints any such case. The other tests print fixed examples with B, K and the solution.
 */
package tests;

import cp.framework.Decomposer;
import cp.models.ModelFive;

import java.util.Arrays;
import java.util.Random;

import utils.Decomp;

public class SimpleTest {

	/**
	 * Shared and seeded with 0, so successive simpleTest3 calls draw different rows while the
	 * whole sequence repeats from one run to the next.
	 */
	public static Random rand = new Random(0);
	
	public static void main(String[] args) {
		for (int i = 0; i < 1000; i++) {
			simpleTest3(4,0);

		}
	}

	public static void simpleTest2() {
		// matrix1 stacks matrix2 over matrix3, and matrix4 is the first five entries of matrix3,
		// so the outputs can be compared piece by piece.
		int[][] matrix1 = { { 11, 6, 10, 11, 4, 11, 4, 11 }, { 11, 6, 5, 3, 12, 0, 2, 4 } };
		int[][] matrix2 = { { 11, 6, 10, 11, 4, 11, 4, 11 } };
		int[][] matrix3 = { { 11, 6, 5, 3, 12, 0, 2, 4 } };
		int[][] matrix4 = { { 11, 6, 5, 3, 12 } };
		printExample(matrix4);
		printExample(matrix2);
		printExample(matrix3);
		printExample(matrix1);
	}

	/**
	 * Draws two rows of length arity with values 0..4, solves each alone and both stacked, and
	 * prints all three when the stacked result exceeds the larger single-row result.
	 */
	public static void simpleTest3(int arity, int seed) {
		int[] line1 = new int[arity];
		int[] line2 = new int[arity];
		for (int i =0; i<arity; i++) {
			line1[i] = rand.nextInt(5);
			line2[i] = rand.nextInt(5);
		}
		int[][] matrix = { 
				line1,
				line2
		};
		int[][] matrix1 = { line1 };
		int[][] matrix2 = { line2 };

		int K1 = solveExample(matrix1);
		int K2 = solveExample(matrix2);
		int K12 = solveExample(matrix);
		if(K12 > Math.max(K1, K2)) {
			printExample(matrix1);
			printExample(matrix2);
			printExample(matrix);
		}
	}
	public static void simpleTest1() {
		int[][] matrix1 = { { 3, 5, 4, 1 } };
		int[][] matrix2 = { { 3, 5, 2, 4 } };
		int[][] matrix3 = { { 5, 4, 3, 2 } };
		int[][] matrix4 = { { 1, 8, 3, 5 } };
		// matrix5 joins matrix1 and matrix4 on their shared 1, and matrix6 differs from it only in
		// its fourth entry.
		int[][] matrix5 = { { 3, 5, 4, 1, 8, 3, 5 } };
		int[][] matrix6 = { { 3, 5, 4, 3, 8, 3, 5 } };
		int[][] matrix7 = { { 1, 2, 8, 4, 3 } };
		int[][] matrix8 = { { 2, 4, 3, 5, 2 } };
		printExample(matrix1);
		printExample(matrix2);
		printExample(matrix3);
		printExample(matrix4);
		printExample(matrix5);
		printExample(matrix6);
		printExample(matrix7);
		printExample(matrix8);
	}

	public static int printExample(int[][] mat) {
		Decomposer m = new ModelFive(mat);
		int basic_sol = m.solve();
		Decomp d = new Decomp();
		System.out.println("*******************");
		for (int i = 0; i < mat.length; i++) {
			System.out.println(Arrays.toString(mat[i]));
		}
		System.out.print(" B=" + m.getB() + " K=" + basic_sol + " : ");
		m.printSolution();
		return basic_sol;
	}

	/**
	 * Returns the result of decompose instead of solve and prints nothing.
	 */
	public static int solveExample(int[][] mat) {
		Decomposer m = new ModelFive(mat);
		return m.decompose(mat);
	}
}
