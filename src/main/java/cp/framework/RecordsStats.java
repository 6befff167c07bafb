package cp.framework;

public abstract class RecordsStats {
	
	/** Information on the lower bound found. */
	protected int lb = 1;
	
	/** Time Limit if performing time limiting */
	protected int timeLimit;
	
	/** Statistics to be filled during solving for the card */
	protected int nbnodes = 0, nbBacktracks = 0, nbIteration = 0;
	
	public RecordsStats() {
		nbnodes = 0;
		nbBacktracks = 0;
		nbIteration = 0;
	}
	
	/**
	 * Get the computed B value by the solver
	 * @return
	 */
	public abstract int getB();
	
	/**
	 * Get the Lower Bound of which this calculates
	 * @return
	 */
	public int getLb() {
		return lb;
	}
	
	/**
	 * Get the number of nodes taken to prove this lower bound
	 * @return
	 */
	public int getNbNode() {
		return nbnodes;
	}
	
	/**
	 * Get the number of iterations needed to prove this lower bound
	 * @return
	 */
	public int getNbIter() {
		return nbIteration;
	}

}
