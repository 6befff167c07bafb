/*
 * Collects treated labels in insertion order; getList returns the stored list itself.
 */
package cp.constraints.shortpath.timeWindows;

import java.util.LinkedList;
import java.util.List;

public class PermanentList {

	List<Label> labels = new LinkedList();
	
	public void addLabel(Label l) {
		labels.add(l);
	}
	
	public List<Label> getList() {
		return labels;
	}
}
