package caching;

public class LoopStore extends SubsetsumStore{
	
	/**
	 * Fills the shared static partition tables for every sum from 0 to maxelt, and at least to 1,
	 * which initAllPartitionsList needs (a matrix of zeros gives maxelt 0).
	 */
	public LoopStore(int maxelt){
		initAllPartitionsList(Math.max(1, maxelt));
	}
	
}
