/*
 * Collects, as keys of a hash map, arrays reachable from a given one by repeatedly merging
 * neighbouring entries. isValid reports whether an array has not been collected.
 */
package utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PartitionEliminator {

	private Map<CheckedArray, Boolean> parts = new HashMap<CheckedArray, Boolean>();

	public PartitionEliminator() {

	}

	public boolean isValid(int[] p) {
		return parts.get(new CheckedArray(p)) == null;
	}

	/**
	 * Each pass adds p[i] and p[i+1] and drops zero entries, so [5,4,2,2] yields [9,2,2], [5,6,2]
	 * and [5,4,4]. Recursion follows only arrays not already stored, and p itself is never added.
	 */
	public void addInvalids(int[] p) {
		for(int i = 0; i < p.length-1; i++){
			int[] temp = new int[p.length];
			System.arraycopy(p, 0, temp, 0, p.length);
			temp[i] = p[i] + p[i+1];
			temp[i+1] = 0;
			int[] bad = new int[p.length-1];
			int index = 0;
			for(int x = 0; x < p.length; x++){
				if(temp[x] != 0){
					bad[index++] = temp[x];
				}
			}
			if(parts.get(new CheckedArray(bad)) == null){
				parts.put(new CheckedArray(bad), new Boolean(true));
				addInvalids(bad);
			}
		}
	}

	public Map<CheckedArray, Boolean> getMap() {
		return parts;
	}

	public static void main(String[] args) {
		PartitionEliminator p = new PartitionEliminator();
		p.addInvalids(new int[]{5, 4, 2, 2});
		Iterator<CheckedArray> itr = p.getMap().keySet().iterator();
		while (itr.hasNext()) {
			System.out.println(Arrays.toString(itr.next().getArray()));
		}
	}
}
