package cp.framework;

/**
 * Class yielding a single partition made of one unit weight.
 * 
 * 
 */
public class UnaryPartitionIterator extends PartitionsIterator {

	/**
	 * Yields the single partition {1} once, until restart is called.
	 */
	protected boolean hasnext = true;

	@Override
	public boolean hasNext() {
		if (hasnext) {
			hasnext = false;
			return true;
		}
		else return  false;
	}
	@Override
	public void restart() {
		hasnext = true;
	}

	@Override
	public int[] next() {
		return new int[] {1};
	}

}
