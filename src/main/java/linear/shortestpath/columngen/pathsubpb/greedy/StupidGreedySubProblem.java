/*
 * Builds a heuristic column for one line of integer values by covering each rise in value with new
 * blocks and reusing open blocks when the value falls, then prices the result with the dual
 * values. computeShortestPath walks the line, getCosts chooses a block split for each rise using
 * results memoised in opts, and calculateRedCost scores attribute vectors with pi1, pi3 and pi2b.
 * The pertubateCost setters must be called before computeShortestPath, since pricing reads those
 * fields directly.
 */
package linear.shortestpath.columngen.pathsubpb.greedy;

import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.ArrayList;
import java.util.List;

import linear.shortestpath.columngen.PathColumn;
import linear.shortestpath.columngen.pathsubpb.SubProblem;

import utils.SubSetSumSolver;

public class StupidGreedySubProblem extends SubProblem {

	protected double pi0;
	protected double pi1;
	protected double[] pi2b;
	protected double pi3;

	// memoized attribute vectors, indexed by remaining amount
	protected int[][] opts;

	/**
	 * Line values must not exceed maxelt, since opts has maxelt+1 slots indexed by remaining
	 * amount and attribute vectors have maxelt+2 slots; line_max_element records the largest value
	 * and bounds the pricing loop.
	 */
	public StupidGreedySubProblem(int line, int maxelt, int[] coefficient) {
		this.lineNb = line;
		this.n = coefficient.length;
		this.line = coefficient;
		this.max_elemt = maxelt;

		for (int i = 0; i < coefficient.length; ++i) {
			if (coefficient[i] > line_max_element) {
				line_max_element = coefficient[i];
			}
		}
	}

	@Override
	public void pertubateFeasibility(IntDomainVar[] Psvar) {
		// not used
	}

	@Override
	public void reinitFeasibility() {
		// not used
	}

	@Override
	public boolean isPathOptimal() {
		return false; // Heuristic
	}

	@Override
	public PathColumn computeShortestPath() {

		// The cache is rebuilt on each call so memoised costs reflect the duals set since the
		// previous call.
		this.opts = new int[max_elemt + 1][];

		int[] attributes = new int[max_elemt + 2];

		// curElement holds the previous value, starting from 0, and currentPart holds the sizes of
		// the blocks currently open; a value equal to the previous one changes nothing.
		int curElement = 0;
		List<Integer> currentPart = new ArrayList<Integer>();

		for (int i = 0; i < line.length; ++i) {

			// Rise: the difference is split into new blocks (going from 3 to 8 splits 5), and each
			// block size is appended to the open blocks, slot x holding the count for size x-1.
			if (curElement < line[i]) {
				int remaining = line[i] - curElement;
				int[] remAttrs = getCosts(remaining, remaining);

				for (int x = 2; x < remAttrs.length; ++x) {
					if (remAttrs[x] > 0) {
						for (int j = 0; j < remAttrs[x]; ++j) {
							currentPart.add(x - 1);
						}
					}
				}
				attributes = sum(attributes, remAttrs);
			} else if (curElement > line[i]) {
				int[] curPart = new int[currentPart.size()];

				for (int x = 0; x < curPart.length; ++x) {
					curPart[x] = currentPart.get(x);
				}

				SubSetSumSolver ss = new SubSetSumSolver(line[i], curPart);

				if (ss.canSumTo()) {

					int[] subset = ss.getCoefsThatSumClosest();
					currentPart = new ArrayList<Integer>();
					for (int x = 0; x < subset.length; ++x) {
						currentPart.add(subset[x]);
					}

				} else {
					int[] subset = ss.getCoefsThatSumClosest();
					currentPart = new ArrayList<Integer>();
					int sum = 0;
					for (int x = 0; x < subset.length; ++x) {
						currentPart.add(subset[x]);
						sum += subset[x];
					}

					int remaining = line[i] - sum;
					int[] remAttrs = getCosts(remaining, remaining);

					for (int x = 2; x < remAttrs.length; ++x) {
						if (remAttrs[x] > 0) {
							for (int j = 0; j < remAttrs[x]; ++j) {
								currentPart.add(x - 1);
							}
						}
					}
					attributes = sum(attributes, remAttrs);
				}
			}
			curElement = line[i];
		}

		double redCost = calculateRedCost(attributes);
		return new PathColumn(lineNb, redCost, attributes, null);

	}

	protected boolean is_feas(int[] possible_part) {
		return true;
	}

	/**
	 * Tries each largest block size i from start down to 1, using remaining/i blocks of size i and
	 * recursing on remaining%i with smaller sizes, and keeps the lowest-cost vector. For example,
	 * remaining 5 with i 2 gives two blocks of size 2 plus getCosts(1,1), one block of size 1, so
	 * slot 0 is 3 and slot 1 is 5. Results are cached by remaining alone, so a repeat call returns
	 * the stored vector whatever start is; remaining 0 yields the all-zero vector.
	 */
	protected int[] getCosts(int remaining, int start) {
		if (opts[remaining] == null) {
			int[] attributes = new int[max_elemt + 2];
			if (remaining > 0) {

				int[] best = null;
				double bestVal = Double.MAX_VALUE;
				for (int i = start; i > 0; --i) {
					int[] temp = new int[max_elemt + 2];

					// Slot 1+i counts blocks of size i, slot 0 counts blocks, slot 1 sums covered
					// amount.
					temp[1 + i] = remaining / i;
					temp[0] += remaining / i;
					temp[1] += remaining - remaining % i;

					temp = sum(temp, getCosts(remaining % i, i - 1));

					double temp_cost = calculateRedCost(temp);

					if (temp_cost < bestVal && is_feas(temp)) {
						bestVal = temp_cost;
						best = temp;
					}
				}

				opts[remaining] = sum(attributes, best);
			} else {
				opts[remaining] = attributes;
			}
		}
		return opts[remaining];
	}

	protected int[] sum(int[] a, int[] b) {
		assert(a.length == b.length);
		int[] res = new int[a.length];
		for (int i = 0; i < a.length; ++i) {
			res[i] = a[i] + b[i];
		}
		return res;
	}

	/**
	 * Returns the negated dual value of a vector: with 3 blocks, 5 covered, one block of size 1
	 * and two of size 2 it gives -(3*pi1 + 5*pi3 + pi2b[0] + 2*pi2b[1]); pi2b needs at least
	 * line_max_element entries.
	 */
	protected double calculateRedCost(int[] attributes) {
		double redCost = 0;
		redCost += attributes[0] * pi1;
		redCost += attributes[1] * pi3;

		// Slot i counts blocks of size i-1, for sizes up to line_max_element.
		for (int i = 2; i < line_max_element + 2; ++i) {
			redCost += attributes[i] * pi2b[i - 2];
		}

		return -redCost;
	}

	@Override
	public PathColumn computeUnitPath() {
		return null;
	}

	@Override
	public void reinitCostsGraph() {
		// not used
	}

	@Override
	public void pertubateCost0(double pi0) {
		this.pi0 = pi0;
	}

	@Override
	public void pertubateCost1(double pi1) {
		this.pi1 = pi1;
	}

	@Override
	public void pertubateCost2(double[] pi2b) {
		this.pi2b = pi2b;
	}

	@Override
	public void pertubateCost3(double pi3) {
		this.pi3 = pi3;
	}

}
