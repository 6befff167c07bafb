package utils;

import java.util.Arrays;

/**
 * Wraps an int array so that hash maps compare it by its contents.
 */
public class CheckedArray {
	private int[] array;

	public CheckedArray(int[] array) {
		// The array is not copied, so changing it while it is a map key loses that entry.
		this.array = array;
	}

	public int[] getArray() {
		return array;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CheckedArray && Arrays.equals(array, ((CheckedArray) o).array);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(array);
	}
}
