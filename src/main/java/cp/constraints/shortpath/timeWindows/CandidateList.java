/*
 * Keeps at most one pending label per resource value T for one node, and mirrors each insertion or
 * replacement into the shared GlobalCandidates set.
 */
package cp.constraints.shortpath.timeWindows;

public class CandidateList {

	private Label[] labels;
	private GlobalCandidates gc;
	private int size;

	public CandidateList(int maxTimeWindow, GlobalCandidates gc) {
		labels = new Label[maxTimeWindow + 1];
		this.size = 0;
		this.gc = gc;
	}

	/**
	 * Add label to candidates in this node
	 * 
	 * @param l
	 *            label to add
	 */
	public void addLabel(Label l) {
		int T = l.getT();
		// A label whose T slot is already filled replaces the stored one only if it dominates it;
		// otherwise it is dropped and size stays unchanged.
		if(labels[T] != null) {
			if(labels[T].isDominatedBy(l)) {
				gc.deleteLabel(labels[T]);
				gc.addLabel(l);
				labels[T] = l;
			}
		} else {
			gc.addLabel(l);
			labels[T] = l;
			size++;
		}
	}
	
	public void labelTreated(Label l) {
		labels[l.getT()] = null;
		size--;
	}
	
	public int getSize() {
		return size; 
	}
}
