/*
 * Hands out labels from a supplied priority queue; each getNextLabel call removes its least label.
 */
package cp.constraints.shortpath.timeWindows;

import java.util.PriorityQueue;

public class BucketManager {

	private PriorityQueue<Label> labels;
	
	public BucketManager(PriorityQueue<Label> labels) {
		this.labels = labels;
	}
	
	/**
	 * Get the current minimal label
	 */
	public Label getNextLabel() {
		return labels.remove();
	}
}
