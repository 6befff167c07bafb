/*
 * Builds a trie over every partition of MAX_SIZE in SubsetsumStore.allP, with each leaf holding
 * that partition's index, so the tables must already cover MAX_SIZE.
 */
package caching.part_storage;

import caching.SubsetsumStore;

public class PartitionTreeBuilder {

	public static PartitionElemNode getTree(int MAX_SIZE){
		PartitionElemNode root = new PartitionElemNode(MAX_SIZE+1);
		for(int i = 0; i < SubsetsumStore.allP[MAX_SIZE].length; i++){
			root.addPartition(SubsetsumStore.allP[MAX_SIZE][i], 0, i); 
		}
		return root;
	}
	
	
}
