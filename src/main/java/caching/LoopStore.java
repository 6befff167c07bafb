package caching;

public class LoopStore extends SubsetsumStore{
	
	/**
	 * Fills the shared static partition tables for every sum from 0 to maxelt.
	 */
	public LoopStore(int maxelt){
		initAllPartitionsList(maxelt);
	}
	
}
