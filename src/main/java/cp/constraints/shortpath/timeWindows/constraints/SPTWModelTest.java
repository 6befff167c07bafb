/*
 * Fills a 5x5 matrix with seeded random values from 0 to 15, then solves it with SPLexModel and
 * SPWModel, each given the matrix's tnmu_complexity, and prints both results.
 */
package cp.constraints.shortpath.timeWindows.constraints;

import caching.LoopStore;

import cp.models.SPLexModel;
import cp.models.SPWModel;

import java.util.Random;

import utils.Decomp;

public class SPTWModelTest {
	
	public static void main(String[] args){
		new SPTWModelTest().runTest();
	}
	
	private void runTest(){
		//Create random matrix
		int[][] matrix = new int[5][5];
		// Seed 1 makes every run build the same matrix, so the printed results repeat between
		// runs.
		Random rnd = new Random(1);
		
		for(int i=0; i<matrix.length; i++)
			for(int j=0; j<matrix[i].length; j++){
				matrix[i][j] = rnd.nextInt(16);
			}
		
		// Created before either model is solved; its argument equals the exclusive bound given to
		// nextInt.
		new LoopStore(16);
		
		System.out.println("True Opt: " + new SPLexModel(matrix, new Decomp().tnmu_complexity(matrix)).solve());
		System.out.println("Opt: " + new SPWModel(matrix, new Decomp().tnmu_complexity(matrix)).solve());
	}
}
