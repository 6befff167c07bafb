/*
 * Compares four pricing subproblems on the same random inputs. For each of ten seeds it fills a
 * line of ten values in 0..19 and draws dual values. It then hands the same values to
 * InterLightPathSpb and the three greedy subproblems and prints each column's reduced cost and
 * attribute vector. Seeding Random with the loop index makes every run reproduce the same ten
 * cases.
 */
package linear.shortestpath.columngen.pathsubpb.greedy.test;

import caching.LoopStore;

import java.util.Arrays;
import java.util.Random;

import linear.shortestpath.columngen.PathColumn;
import linear.shortestpath.columngen.pathsubpb.dynp.InterLightPathSpb;
import linear.shortestpath.columngen.pathsubpb.greedy.GreedyKnapSubProblem;
import linear.shortestpath.columngen.pathsubpb.greedy.MediumGreedySubProblem;
import linear.shortestpath.columngen.pathsubpb.greedy.StupidGreedySubProblem;

import tests.ModelTest;

public class GreedyApproxTest {

	public static void main(String[] args) {
		ModelTest.store = new LoopStore(30);

		int[] array = new int[10];

		for (int i = 0; i < 10; ++i) {
			// MAX is both the bound on line values and the maxelt passed to each subproblem, so
			// values stay within their tables; pi2b gets MAX entries, one per possible block size.
			int MAX = 20;
			Random rnd = new Random(i);
			for (int j = 0; j < array.length; ++j) {
				array[j] = rnd.nextInt(MAX);
			}
			// pi1 and pi3 take a random sign with magnitude below 10, while pi2b entries always
			// fall in [0,10) because both branches multiply by 1.
			double pi1 = rnd.nextDouble() * 10 * (rnd.nextDouble() < .5 ? -1 : 1);

			double[] pi2b = new double[MAX];
			for (int j = 0; j < pi2b.length; ++j) {
				pi2b[j] = rnd.nextDouble() * 10 * (rnd.nextDouble() < .5 ? 1 : 1);
			}

			double pi3 = rnd.nextDouble() * 10 * (rnd.nextDouble() < .5 ? -1 : 1);

			System.out.printf("pi1: %f ", pi1);
			System.out.printf("pi3: %f ", pi3);
			System.out.printf("pi2b: %s \n", Arrays.toString(pi2b));

			InterLightPathSpb psb = new InterLightPathSpb(0, MAX, array);
			psb.pertubateCost1(pi1);
			psb.pertubateCost2(pi2b);
			psb.pertubateCost3(pi3);
			PathColumn pc = psb.computeShortestPath();
			System.out.println("InterLigth: \t" + pc.reducedCost + " " + Arrays.toString(pc.attribute));

			GreedyKnapSubProblem gksp = new GreedyKnapSubProblem(0, MAX, array);
			gksp.pertubateCost1(pi1);
			gksp.pertubateCost2(pi2b);
			gksp.pertubateCost3(pi3);
			PathColumn pc1 = gksp.computeShortestPath();
			System.out.println("Greedy: \t" + pc1.reducedCost + " " + Arrays.toString(pc1.attribute));

			StupidGreedySubProblem gsp = new StupidGreedySubProblem(0, MAX, array);
			gsp.pertubateCost1(pi1);
			gsp.pertubateCost2(pi2b);
			gsp.pertubateCost3(pi3);
			PathColumn pc2 = gsp.computeShortestPath();
			System.out.println("Stupid Greedy: \t" + pc2.reducedCost + " " + Arrays.toString(pc2.attribute));

			MediumGreedySubProblem msp = new MediumGreedySubProblem(0, MAX, array);
			msp.pertubateCost1(pi1);
			msp.pertubateCost2(pi2b);
			msp.pertubateCost3(pi3);
			PathColumn pc3 = msp.computeShortestPath();
			System.out.println("Medium Greedy: \t" + pc3.reducedCost + " " + Arrays.toString(pc3.attribute));

			System.out.println("");

		}
	}

}
