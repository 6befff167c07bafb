package cp.constraints.shortpath.timeWindows;

import java.util.Arrays;

/**
 * A partial path in the layered graph: where it is, where it came from, resource used (T) and cost
 * (C).
 */
public class Label implements Comparable<Label> {

	/**
	 * (layer,column) where layer 0 is source, last layer is sink of the
	 * shortest path
	 */
	public int[] loc;
	public int[] from;

	/**
	 * resource consumption
	 */
	private int T;
	/**
	 * current cost
	 */
	private int C;

	public Label(int[] loc, int[] from, int T, int C) {
		this.loc = loc;
		this.T = T;
		this.C = C;
		this.from = from;
	}

	/**
	 * Get current location
	 * 
	 * @return (layer,column) of this label
	 */
	public int[] getLoc() {
		return loc;
	}

	public int[] getPrev() {
		return from;
	}

	public int getT() {
		return T;
	}

	public int getC() {
		return C;
	}

	/**
	 * Orders labels by resource consumption, then by cost
	 * 
	 * @param l
	 * @return 0 if equal, otherwise negative if this comes before l, positive if after
	 */
	public int compareTo(Label l) {
		if(l.getT() == getT()) {
			if(getC() == l.getC()) {
				// Distinct labels with equal T and C are ordered by location, so a TreeSet keeps
				// both of them and finds each again.
				if(loc[0] != l.loc[0])
					return loc[0] - l.loc[0];
				return loc[1] - l.loc[1];
			} else {
				return getC() - l.getC();
			}
		}
		return getT() - l.getT();
	}

	/**
	 * Is label l better than this
	 * 
	 * @param l
	 */
	public boolean isDominatedBy(Label l) {
		// True only if l uses no more resource and costs no more, and is not the same label. For
		// example, (T,C) = (5,7) is dominated by (5,6).
		return (getT() - l.getT()) >= 0 && (getC() - l.getC()) >= 0 && !l.equals(this);
	}

	public String toString() {
		return "(T,C):(" + T + "," + C + ")" + " at " + Arrays.toString(loc) + " from: " + Arrays.toString(from);
	}

	public boolean equals(Object o) {
		// Compares only location, T and C. The from field is ignored.
		Label l = (Label) o;
		return (l.loc[0] == this.loc[0] && l.loc[1] == this.loc[1]) && l.getC() == this.C && l.getT() == this.T;
	}
}
