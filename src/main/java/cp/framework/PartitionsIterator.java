package cp.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * fast : allows to iterate through over the ferrer diagrams of size n in order
 * to obtain the partitions of n
 * 
 */
public class PartitionsIterator {

	/** the Ferrers diagram of last partition */
	protected int[] ferrerDiag;

	/** index of the last part that can still be decreased */
	protected int lastBC;

	/** number of rest objects of the last partition */
	protected int lastSum;

	/** to store information about the last one in the partition */
	protected boolean lastOne;

	/** to say whether we have finished */
	protected boolean stop;

	/** size of the partition */
	protected int n;

	public PartitionsIterator() {

	}

	/**
	 * Build the partition iterator that iterates through the tree of partitions
	 * of permutSize
	 * 
	 * @param permutSize
	 */
	public PartitionsIterator(int permutSize) {
		this.ferrerDiag = new int[permutSize];
		restart();
	}

	/**
	 * Count the number of partitions of n
	 * 
	 * @return
	 */
	public int countNbPartitions(int n) {
		PartitionsIterator pit = new PartitionsIterator(n);
		int nbPart = 0;
		while (pit.hasNext()) {
			pit.next();
			nbPart++;
		}
		return nbPart;
	}

	/** Check that no part of the partition is equal to 1 */
	public boolean isADerangement(int[] part) {
		for (int i = 0; i < part.length; i++)
			if (part[i] == 1) return false;
		return true;
	}
	
	public LinkedList<int[]> reversePartListND(int n) {
		PartitionsIterator pit = new PartitionsIterator(n);
		LinkedList<int[]> plist = new LinkedList<int[]>();
		while (pit.hasNext()) {
			int[] part = pit.next();
			if(isADerangement(part))
				plist.addFirst(part);
		}
		return plist;
	}

	public LinkedList<int[]> partListND(int n) {
		PartitionsIterator pit = new PartitionsIterator(n);
		LinkedList<int[]> plist = new LinkedList<int[]>();
		while (pit.hasNext()) {
			int[] part = pit.next();
			if(isADerangement(part))
				plist.addLast(part);
		}
		return plist;
	}
	

	/**
	 * reinitialize the iterator
	 */
	public void restart() {
		n = ferrerDiag.length;
		if (n > 0) ferrerDiag[0] = n;
		for (int i = 1; i < n; i++)
			ferrerDiag[i] = 0;
		lastSum = n;
		lastBC = 0;
		// For n <= 1 the first partition is the only one.
		lastOne = n <= 1;
		stop = false;
	}

	/**
	 * say if there are left partitions
	 * 
	 * @return true if some partitions are left
	 */
	public boolean hasNext() {
		if (!stop) {
			if (lastOne) {
				stop = true;
				return true;
			}
			return true; 
		} else
			return false;

	}

	/**
	 * return the next partition
	 * 
	 * @return the next partition without its trailing zeros
	 */
	public int[] next() {
		int[] tabToReturn = new int[ferrerDiag.length];
		System.arraycopy(ferrerDiag, 0, tabToReturn, 0, n);
		computeNext();
		// Count the non-zero parts
		int count = 0, index = 0;
		// Stops at the first zero, since parts are filled from the front without gaps.
		while (index < tabToReturn.length && tabToReturn[index++] != 0)
			count++;
		int[] deZero = new int[count];
		for (int i = 0; i < count; i++)
			deZero[i] = tabToReturn[i];
		return deZero;
	}

	/**
	 * compute the new Ferrers diagram
	 */
	public void computeNext() {
		if (lastOne) return;
		// DQ is the last part that can still be decreased, lowered by one; the rest of the sum is
		// redistributed after it in parts of at most DQ.
		int DQ = ferrerDiag[lastBC] - 1;
		int cur_lastbc = lastBC;
		int cur_lastS = lastSum;
		lastSum = 0;
		// Only the partition [2,1,...] leads here; the next one is all ones and it is the last.
		if (cur_lastbc == 0 && DQ == 1) {
			lastOne = true;
			for (int i = 0; i < n; i++)
				ferrerDiag[i] = 1;
		} else {
			while (cur_lastS > 0) {
				DQ = Math.min(cur_lastS, DQ);
				cur_lastS -= DQ;

				ferrerDiag[cur_lastbc] = DQ;
				if (ferrerDiag[cur_lastbc] <= 1) {
					// Reads cur_lastbc-1, which relies on a part equal to 1 never being written at
					// index 0 here.
					if (ferrerDiag[cur_lastbc - 1] > 1) {
						lastBC = cur_lastbc - 1;
						lastSum += ferrerDiag[lastBC];
					}
					lastSum += DQ;
				} else if (cur_lastS == 0) {
					lastBC = cur_lastbc;
					lastSum += DQ;
				}
				cur_lastbc++;
			}
			// Clears the leftover tail of the previous, longer partition.
			while (cur_lastbc < n && ferrerDiag[cur_lastbc] != 0) {
				ferrerDiag[cur_lastbc] = 0;
				cur_lastbc++;
			}
		}
	}

	/**
	 * Print a partition onto a string
	 * 
	 * @param part
	 * @return
	 */
	public String printPartition(int[] part) {
		if (part == null)
			return "no solution";
		else {
			String s = "";
			for (int i = 0; i < part.length && part[i] != 0; i++)
				s += part[i] + " ";
			return s;
		}
	}

	/**
	 * Adds half of k (rounded down) to n minus k, e.g. n=10, k=5 gives 2+5=7.
	 */
	public int nval(int n, int k) {
		if (k % 2 == 0)
			return k / 2 + n - k;
		else
			return (k - 1) / 2 + n - k;
	}

	/**
	 * NOTE: Current ferrerDiagram has to be of size sufficiently large
	 * @return a sorted list of the partitions with the decreasing order of size
	 *         (of the row still)
	 * 
	 *         #pi of the row already
	 */
	public List<int[]> getDecreasingPartitions() {
		ArrayList<int[]> parts = new ArrayList<int[]>();
		// Drains this iterator; call restart before reusing it.
		while (hasNext()) {
			parts.add(next());
		}

		Collections.sort(parts, new Comparator<int[]>() {
			public int compare(int[] a, int[] b) {
				// Longest first: partitions with more parts come before those with fewer.
				return b.length - a.length;
			}
		});
		return parts;
	}

	/**
	 * NOTE: Current ferrerDiagram has to be of size sufficiently large
	 * @return a sorted list of the partitions with the increasing order of size
	 *         (of the row still)
	 * 
	 *         #pi of the row already
	 */
	public List<int[]> getIncreasingPartitions() {
		ArrayList<int[]> parts = new ArrayList<int[]>();
		while (hasNext()) {
			parts.add(next());
		}

		Collections.sort(parts, new Comparator<int[]>() {
			public int compare(int[] a, int[] b) {
				return a.length - b.length;
			}
		});
		return parts;
	}
	
	/**
	 * Get unsorted partitions
	 * @return
	 */
	public List<int[]> getUnsortedPartitions() {
		LinkedList<int[]> parts = new LinkedList<int[]>();
		while (hasNext()) {
			parts.add(next());
		}
		return parts;
	}

	/**
	 * Get a set of partitions restricted by the max weight allowed
	 * @return
	 */
	public List<int[]> getPartitions(int n, int maxE) {
		List<int[]> parts = getDecreasingPartitions();
		LinkedList<int[]> toRet = new LinkedList<int[]>();
		for (int i = 0; i < parts.size(); i++) {
			// Keeps only partitions with exactly n parts and none above maxE; the parameter n
			// hides the field.
			if (parts.get(i).length == n) {
				boolean contains = false;
				for (int x = 0; x < parts.get(i).length; x++) {
					if (parts.get(i)[x] > maxE) {
						contains = true;
						break;
					}
				}
				if (!contains)
					toRet.add(parts.get(i));
			}
		}

		return toRet;
	}

	public static void main(String[] args) {
		for (int n = 10; n < 70; n++) {
			int nbPart = 0;
			PartitionsIterator pit = new PartitionsIterator(n);
			List<int[]> parts = pit.getIncreasingPartitions();
			nbPart = parts.size();
			System.out.println("Nb Partitions [" + n + "] : " + nbPart);
		}
	}
}
