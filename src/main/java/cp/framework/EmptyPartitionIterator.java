package cp.framework;

/**
 * Class to iterate through the row that consists of zeros
 * 
 * 
 */
public class EmptyPartitionIterator extends PartitionsIterator {

	/**
	 * Yields exactly one empty partition, then stops until restart is called.
	 */
	protected boolean hasnext = true;

	@Override
	public boolean hasNext() {
		if (hasnext) {
			hasnext = false;
			return true;
		}
		else return false;
	}

	@Override
	public void restart() {
		hasnext = true;
	}

	@Override
	public int[] next() {
		return new int[0];
	}

}
