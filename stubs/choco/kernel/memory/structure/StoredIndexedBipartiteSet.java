/* Stand-in for Choco 2's choco.kernel.memory.structure.StoredIndexedBipartiteSet: a set of
 * non-negative ints whose removals are undone on backtrack. The values before a backtrackable
 * index are the members; removing one swaps it behind that index. */
package choco.kernel.memory.structure;

import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.memory.IEnvironment;
import choco.kernel.memory.IStateInt;

public class StoredIndexedBipartiteSet {

	private final int[] list;
	private final int[] position;
	private final IStateInt last;

	public StoredIndexedBipartiteSet(IEnvironment environment, int[] values) {
		list = values.clone();
		int max = 0;
		for (int v : list) max = Math.max(max, v);
		position = new int[max + 1];
		for (int i = 0; i < list.length; i++) position[list[i]] = i;
		last = environment.makeInt(list.length - 1);
	}

	public int size() {
		return last.get() + 1;
	}

	public void remove(int value) {
		if (value >= 0 && value < position.length && position[value] <= last.get()) {
			int l = last.get();
			swap(position[value], l);
			last.set(l - 1);
		}
	}

	/** Iterates over the members; its remove() drops the value last returned. */
	public DisposableIntIterator getIterator() {
		return new DisposableIntIterator() {
			private int idx = 0;

			@Override
			public boolean hasNext() {
				return idx <= last.get();
			}

			@Override
			public int next() {
				return list[idx++];
			}

			@Override
			public void remove() {
				idx--;
				int l = last.get();
				swap(idx, l);
				last.set(l - 1);
			}
		};
	}

	private void swap(int i, int j) {
		int vi = list[i], vj = list[j];
		list[i] = vj;
		list[j] = vi;
		position[vj] = i;
		position[vi] = j;
	}
}
