/*
 * Holds every pending label across nodes in a TreeSet ordered by Label.compareTo, so getNextLabel
 * removes and returns the label with least T, then least C.
 */
package cp.constraints.shortpath.timeWindows;

import java.util.TreeSet;

public class GlobalCandidates{

	private int maxSize;
	private TreeSet<Label> labels;
	private BucketManager bucket;
	
	public GlobalCandidates() {
		labels = new TreeSet();
		maxSize = 0;
	}
	
	public void addLabel(Label l) {
		labels.add(l);
	}
	
	public Label getNextLabel() {
		Label l = labels.first();
		labels.remove(l);
		return l;
	}

	public void deleteLabel(Label l) {
		labels.remove(l);
	}

	/**
	 * Get the current size of global candidates
	 */
	public int getSize() {
		return labels.size();
	}
}
