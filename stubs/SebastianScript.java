/*
 * Stand-in for the external solver that `tests.ModelTest -mod 7` runs as
 * `./sebscript.txt <timelimit> <file>` (written in another language, not available): stubs/sebscript.txt
 * starts this main, which solves the file with the project's own Java version of that model,
 * cp.models.SebastianModel, and prints six lines, then K on the seventh as `K=<value>`.
 */
import caching.LoopStore;

import cp.models.SebastianModel;

import java.io.File;

import tests.ModelTest;

import utils.Decomp;
import utils.MatrixParser;

public class SebastianScript {

	public static void main(String[] args) throws Exception {
		int timelimit = Integer.parseInt(args[0]);
		int[][] matrix = MatrixParser.parseMatrix(new File(args[1]));
		ModelTest.store = new LoopStore(new Decomp().max_element(matrix));
		long start = System.currentTimeMillis();
		SebastianModel model = new SebastianModel(matrix, timelimit);
		int k = model.solve();
		System.out.println("instance : " + args[1]);
		System.out.println("rows     : " + matrix.length);
		System.out.println("columns  : " + matrix[0].length);
		System.out.println("timelimit: " + timelimit);
		System.out.println("time(ms) : " + (System.currentTimeMillis() - start));
		System.out.println("nodes    : " + model.getNbNode());
		System.out.println("K=" + k);
	}
}
