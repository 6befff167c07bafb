package cp.constraints.partitionConstraints;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

/**
 * Number of rises of a line for one beam value: row[j] is the number of beams of that value over
 * cell j, and the rises, the sum over j of max(0, row[j] - row[j-1]) with row[-1] = 0, are at most
 * ov, the number of beams of that value.
 */
public class Convexity extends AbstractLargeIntSConstraint {

	protected IntDomainVar ov;
	protected IntDomainVar[] row;
	protected int n;

	public static IntDomainVar[] makeVars(IntDomainVar ov, IntDomainVar[] row) {
		IntDomainVar[] vs = new IntDomainVar[row.length + 1];
		System.arraycopy(row, 0, vs, 0, row.length);
		vs[row.length] = ov;
		return vs;
	}

	/**
	 * vars holds the row with ov appended, so index n in vars and cIndices refers to ov.
	 */
	public Convexity(IntDomainVar ov, IntDomainVar[] row) {
		super(makeVars(ov, row));
		this.ov = ov;
		this.row = row;
		this.n = row.length;
	}

	/**
	 * Least rises in two passes over the domains: fwd[j][v] up to cell j with row[j] = v (its
	 * rise included), bwd[j][v] after cell j given row[j] = v. The least of all raises ov's lower
	 * bound, and a value whose least total exceeds ov's upper bound is removed.
	 */
	@Override
	public void propagate() throws ContradictionException {
		// Domains are taken to start at 0 or above: v runs from 0, so negative values get no
		// column.
		int max = 0;
		for (int j = 0; j < n; j++) max = Math.max(max, row[j].getSup());
		int[][] fwd = new int[n][max + 1];
		int[][] bwd = new int[n][max + 1];
		for (int j = 0; j < n; j++) {
			for (int v = 0; v <= max; v++) {
				// MAX_VALUE marks a value out of the domain or unreachable, and it is tested
				// before every addition so sums never overflow.
				fwd[j][v] = Integer.MAX_VALUE;
				if (!row[j].canBeInstantiatedTo(v)) continue;
				if (j == 0) {
					// The rise from row[-1] = 0 is v itself, so row[0] = 2 costs 2.
					fwd[j][v] = v;
					continue;
				}
				// Values inside row[j-1]'s bounds but removed from its domain still hold
				// MAX_VALUE, so they are skipped.
				for (int u = row[j - 1].getInf(); u <= row[j - 1].getSup(); u++) {
					if (fwd[j - 1][u] != Integer.MAX_VALUE)
						fwd[j][v] = Math.min(fwd[j][v], fwd[j - 1][u] + Math.max(0, v - u));
				}
			}
		}
		for (int j = n - 1; j >= 0; j--) {
			for (int v = 0; v <= max; v++) {
				bwd[j][v] = Integer.MAX_VALUE;
				if (!row[j].canBeInstantiatedTo(v)) continue;
				if (j == n - 1) {
					// No cell follows the last one, so no rises come after it.
					bwd[j][v] = 0;
					continue;
				}
				for (int u = row[j + 1].getInf(); u <= row[j + 1].getSup(); u++) {
					if (bwd[j + 1][u] != Integer.MAX_VALUE)
						bwd[j][v] = Math.min(bwd[j][v], bwd[j + 1][u] + Math.max(0, u - v));
				}
			}
		}
		int least = Integer.MAX_VALUE;
		for (int v = 0; v <= max; v++) least = Math.min(least, fwd[n - 1][v]);
		// Every value of some cell is gone or unreachable, so no line exists.
		if (least == Integer.MAX_VALUE) fail();
		// Domains {2}, {1}, {3} give fwd 2, 2 and 4 (rises 2 + 0 + 2), so ov becomes at least 4.
		ov.updateInf(least, cIndices[n]);
		for (int j = 0; j < n; j++) {
			for (int v = row[j].getInf(); v <= row[j].getSup(); v++) {
				// fwd already counts cell j's own rise and bwd starts after it, so their sum is
				// the least total with row[j] = v.
				if (fwd[j][v] != Integer.MAX_VALUE && fwd[j][v] + bwd[j][v] > ov.getSup())
					row[j].removeVal(v, cIndices[j]);
			}
		}
	}
}
