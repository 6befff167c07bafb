/*
 * Greedy column pricing on noisy duals. Each pertubateCost call keeps the received dual value in a
 * real_ field and puts a copy, scaled by a random factor below one percent, into the inherited
 * field. computeShortestPath then runs the inherited greedy computation and reprices the resulting
 * attributes with the real values. The cost setters must be called before computeShortestPath,
 * because real_pi2b starts null. A main method times this against the plain greedy and the exact
 * solver on random lines.
 */
package linear.shortestpath.columngen.pathsubpb.greedy;

import caching.LoopStore;

import java.util.Arrays;
import java.util.Random;

import linear.shortestpath.columngen.PathColumn;
import linear.shortestpath.columngen.pathsubpb.dynp.InterLightPathSpb;

import tests.ModelTest;

/**
 * Greedy sub problem solved on randomly perturbed dual values (by up to one percent);
 * the reduced cost of the resulting path is computed with the real dual values.
 */
public class StupidGreedyRandomised extends StupidGreedySubProblem {

	/**
	 * The fixed seed makes the perturbations repeat identically from one run to the next, for the
	 * same sequence of calls.
	 */
	protected Random rnd = new Random(1);

	protected double real_pi0;
	protected double real_pi1;
	protected double[] real_pi2b;
	protected double real_pi3;

	public StupidGreedyRandomised(int line, int maxelt, int[] coefficient) {
		super(line, maxelt, coefficient);
	}

	@Override
    public PathColumn computeShortestPath() {
		PathColumn pc = super.computeShortestPath();
		// The reduced cost is recomputed from the attributes with the real duals, and no partition
		// array is attached to the column.
		return new PathColumn(lineNb, calculateRealRedCost(pc.attribute), pc.attribute, null);
	}

	@Override
    public PathColumn computeUnitPath() {
		return null;
	}

	/**
	 * Scales p by a factor 1 ± u, with u uniform in [0, 0.01). positive grows the magnitude, not
	 * the value: p = -10 with u = 0.004 gives -10.04.
	 */
	protected double plus_minus_five(double p) {
		boolean positive = rnd.nextBoolean();
		double percentage = 0.01 * rnd.nextDouble();
		return positive ? p + (p * percentage) : p - (p * percentage);
	}

	@Override
    public void reinitCostsGraph() {

	}

	@Override
    public void pertubateCost0(double pi0) {
		real_pi0 = pi0;
		this.pi0 = plus_minus_five(pi0);
	}

	@Override
    public void pertubateCost1(double pi1) {
		real_pi1 = pi1;
		this.pi1 = plus_minus_five(pi1);
	}

	@Override
    public void pertubateCost2(double[] pi2b) {
		// The caller's array is kept as it is, while the perturbed values go to a new array, so
		// the caller's values are left untouched.
		real_pi2b = pi2b;
		this.pi2b = new double[pi2b.length];
		for (int i = 0; i < pi2b.length; i++) {
			this.pi2b[i] = plus_minus_five(pi2b[i]);
		}
	}

	/**
	 * Reads real_pi2b[0..line_max_element-1], so pertubateCost2 must have passed at least
	 * line_max_element values; pi0 plays no part here.
	 */
	protected double calculateRealRedCost(int[] attributes) {
		double redCost = 0;
		// [0] (blocks) with pi1 and [1] (covered amount) with pi3, and the sum is negated.
		redCost += attributes[0] * real_pi1;
		redCost += attributes[1] * real_pi3;
		// Indices 2 up to line_max_element+1 (block sizes 1 to line_max_element) are priced.
		for (int i = 2; i < line_max_element + 2; i++) {
			redCost += attributes[i] * real_pi2b[i - 2];
		}
		return -redCost;
	}

	@Override
    public void pertubateCost3(double pi3) {
		real_pi3 = pi3;
		this.pi3 = plus_minus_five(pi3);
	}

	/**
	 * Ten seeded random instances, each with a line of 40 values in 0..9 and duals in (-10, 10).
	 * Each is solved by a hybrid on the plain greedy, by a hybrid on this randomised greedy, and
	 * by the exact solver alone, printing reduced cost, milliseconds and attributes.
	 */
	public static void main(String[] args) {
		ModelTest.store = new LoopStore(20);
		int[] array = new int[40];
		ModelTest.ratio = 50.0;
		for (int i = 0; i < 10; i++) {
			final int MAX = 10;
			Random rnd = new Random(i);
			for (int j = 0; j < array.length; j++)
				array[j] = rnd.nextInt(MAX);
			double pi1 = 10 * rnd.nextDouble() * (rnd.nextDouble() < .5 ? -1 : 1);
			double pi2b[] = new double[MAX];
			for (int j = 0; j < pi2b.length; j++)
				pi2b[j] = 10 * rnd.nextDouble() * (rnd.nextDouble() < .5 ? -1 : 1);
			double pi3 = 10 * rnd.nextDouble() * (rnd.nextDouble() < .5 ? -1 : 1);
			System.out.printf("pi1: %f ", pi1);
			System.out.printf("pi3: %f ", pi3);
			System.out.printf("pi2b: %s \n", Arrays.toString(pi2b));

			InterLightPathSpb spb = new InterLightPathSpb(0, MAX, array);
			StupidGreedySubProblem aspb = new StupidGreedySubProblem(0, MAX, array);
			HybridPathSubProblem hpb = new HybridPathSubProblem(aspb, spb, 0, MAX, array);
			long starttime1 = System.currentTimeMillis();
			hpb.reinitCostsGraph();
			hpb.pertubateCost1(pi1);
			hpb.pertubateCost2(pi2b);
			hpb.pertubateCost3(pi3);
			PathColumn pc = hpb.computeShortestPath();
			final int time1 = (int) (System.currentTimeMillis() - starttime1);

			InterLightPathSpb spbr = new InterLightPathSpb(0, MAX, array);
			StupidGreedyRandomised aspbr = new StupidGreedyRandomised(0, MAX, array);
			HybridPathSubProblem hpbr = new HybridPathSubProblem(aspbr, spbr, 0, MAX, array);
			long starttime1r = System.currentTimeMillis();
			hpbr.reinitCostsGraph();
			hpbr.pertubateCost1(pi1);
			hpbr.pertubateCost2(pi2b);
			hpbr.pertubateCost3(pi3);
			PathColumn pcr = hpbr.computeShortestPath();
			final int time1r = (int) (System.currentTimeMillis() - starttime1r);

			// spb was already used inside hpb, so its costs are reset here before it is solved on
			// its own.
			long starttime2 = System.currentTimeMillis();
			spb.reinitCostsGraph();
			spb.pertubateCost1(pi1);
			spb.pertubateCost2(pi2b);
			spb.pertubateCost3(pi3);
			PathColumn pc2 = spb.computeShortestPath();
			final int time2 = (int) (System.currentTimeMillis() - starttime2);

			System.out.println("Hybrid: \t" + pc.reducedCost + " T: " + time1 + " " + Arrays.toString(pc.attribute));
			System.out.println("Hybrid R: \t" + pcr.reducedCost + " T: " + time1r + " " + Arrays.toString(pcr.attribute));

			System.out.println("Full  : \t" + pc2.reducedCost + " T: " + time2 + " " + Arrays.toString(pc2.attribute));
			System.out.println("");
		}
	}
}
