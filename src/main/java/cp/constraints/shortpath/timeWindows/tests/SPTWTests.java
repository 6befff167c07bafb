/*
 * For random rows of length 10 to 39 with entries 0..15, checks that ShortestPathTimeWindows and
 * SPLexModel report the same minimum for the same TNMU value B, and prints each one's time. The
 * LoopStore is built first, sized maxE+3.
 */
package cp.constraints.shortpath.timeWindows.tests;

import caching.LoopStore;

import cp.constraints.shortpath.timeWindows.ShortestPathTimeWindows;
import cp.models.SPLexModel;

import org.junit.Assert;
import org.junit.Test;

import utils.Decomp;

public class SPTWTests {

	@Test
	public void test1() {
		int maxE = 16;
		LoopStore storeLoop = new LoopStore(maxE+3);
		 
		for(int i = 10; i < 40; i++) {
			System.out.println("Size: " + i);
			int[] row = new int[i]; 
			for(int j = 0; j < row.length; j++) {
				// Math.random is unseeded, so each test run draws different rows.
				row[j] = (int)(Math.random()*maxE);
			}
			
			int B = new Decomp().tnmu_complexity(new int[][]{row});
			
			long time = System.currentTimeMillis();
			ShortestPathTimeWindows sptw = new ShortestPathTimeWindows(row, B);
			sptw.compute();
			int minSPTW = sptw.getMin();
			System.out.println("Time for SPTW: "  + (System.currentTimeMillis() - time));
			
			time = System.currentTimeMillis();
			int minCP = new SPLexModel(new int[][]{row}, B).solve();
			System.out.println("Time for CP: "  + (System.currentTimeMillis() - time));
			
			
			Assert.assertTrue(minSPTW == minCP);
		}
	}
}
