/* Stand-in for Choco 2's choco.kernel.common.util.iterators.DisposableIntIterator: an iterator over
 * int values that the caller may hand back with dispose(). */
package choco.kernel.common.util.iterators;

public abstract class DisposableIntIterator {

	public abstract boolean hasNext();

	public abstract int next();

	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Does nothing here; Choco 2 frees the iterator for reuse.
	 */
	public void dispose() {
	}
}
