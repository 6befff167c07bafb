package utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class Utils {

/**
 * Given an input matrix I1
 * Return an ordering of I1's rows, sorted in DECREASING complexity
 * (or in increasing complexity when reverse is set)
 **/
public static List<Integer> getOrdering(int[][] I1, boolean reverse) {
	List<int[]> tuples = new ArrayList<int[]>();
	for(int i = 0; i < I1.length; i++){
		tuples.add(new int[]{i, new Decomp().tnmuRowComplexity(I1, i)});
	}

	Collections.sort(tuples, new Comparator<int[]>() {
		@Override
		public int compare(int[] o1, int[] o2) {
			// Subtraction is fine for complexities that cannot overflow int.
			return o1[1] - o2[1];
		}
	});

	List<Integer> sorted = new LinkedList<Integer>();
	for(int i = 0; i < tuples.size(); i++){
		if(!reverse)
			sorted.add(tuples.get(tuples.size()-1-i)[0]);
		else
			sorted.add(tuples.get(i)[0]);
	}
	return sorted;
}


}
