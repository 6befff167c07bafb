package linear.shortestpath.columngen.pathsubpb.greedy;

/**
 * Greedy sub problem choosing, for each remaining value, the decomposition into parts
 * that minimises the reduced cost.
 */
public class MediumGreedySubProblem extends StupidGreedySubProblem {

	public MediumGreedySubProblem(int line, int maxelt, int[] coefficient) {
		super(line, maxelt, coefficient);
	}

	/**
	 * Computes the attributes of the decomposition of remaining into parts of size at most start
	 * with the lowest reduced cost; results are memoised per remaining value.
	 */
	@Override
	protected int[] getCosts(int remaining, int start) {
		// opts is keyed only by remaining, not by start, so the first start used for a value fixes
		// the memoised result.
		if (opts[remaining] == null) {
			int attributes[] = new int[max_elemt + 2];
			if (remaining > 0 && start > 0) {
				int[] best = null;
				double bestVal = Double.MAX_VALUE;
				// With only size-1 parts the decomposition is forced; this result is returned
				// without being stored in opts.
				if (start == 1) {
					// only parts of size 1 remain
					attributes[1 + start] = remaining;
					attributes[0] += remaining;
					attributes[1] += remaining;
					return attributes;
				} else {
					// Tries j parts of size start, j from 0 to remaining/start, and solves the
					// rest with parts up to start-1.
					for (int j = 0; j <= remaining / start; j++) {
						int[] temp = new int[max_elemt + 2];
						// Index 1+start holds the count of parts of size start; [0] gets the
						// part count j and [1] the covered amount start*j.
						temp[1 + start] = j;
						temp[0] += j;
						temp[1] += start * j;
						if (start > 1) {
							temp = sum(temp, getCosts(remaining - start * j, start - 1));
						}
						double temp_cost = calculateRedCost(temp);
						if (temp_cost < bestVal) {
							bestVal = temp_cost;
							best = temp;
						}
					}
					opts[remaining] = sum(attributes, best);
				}
			} else
				opts[remaining] = attributes;
		}
		return opts[remaining];
	}
}
