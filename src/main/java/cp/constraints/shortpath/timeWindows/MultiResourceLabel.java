/*
 * Extends a label with an extra resource vector b that also takes part in ordering, equality and
 * dominance.
 */
package cp.constraints.shortpath.timeWindows;

public class MultiResourceLabel extends Label {

	private int[] b;

	public MultiResourceLabel(int[] loc, int[] from, int T, int C, int[] b) {
		super(loc, from, T, C);
		this.b = b;
	}

	@Override
	public int compareTo(Label l) {
		int superVal;
		// The b entries are compared in index order only when the base ordering ties; the first
		// differing entry decides, e.g. b {2,5} against {2,7} gives -2.
		if((superVal = super.compareTo(l)) == 0) {
			MultiResourceLabel l1 = (MultiResourceLabel) l;
			for (int i = 0; i < this.b.length; i++) {
				if(this.b[i] != l1.getB()[i]) {
					return this.b[i] - l1.getB()[i];
				}
			}
		}
		return superVal;
	}

	@Override
	public boolean equals(Object o) {
		if((o instanceof MultiResourceLabel) && super.equals(o)) {
			MultiResourceLabel l = (MultiResourceLabel) o;
			for (int i = 0; i < this.b.length; i++) {
				if(this.b[i] != l.getB()[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean isDominatedBy(Label l) {
		if(super.isDominatedBy(l)) {
			// Dominance also needs every b entry of this label to be at least the matching entry
			// of l, so {3,2} is dominated by {3,1} but not by {1,4}.
			MultiResourceLabel l1 = (MultiResourceLabel) l;
			for (int i = 0; i < this.b.length; i++) {
				if((this.b[i] - l1.getB()[i]) < 0) {
					return false;
				}
			}
			// super already ensured the labels differ
			return true;
		}
		return false;
	}

	public int[] getB() {
		return b;
	}
}
