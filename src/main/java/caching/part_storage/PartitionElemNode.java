package caching.part_storage;

/**
 * Forms a trie over partition element arrays. Children are indexed by element value, so MAX_SIZE
 * must exceed the largest element, and a leaf stores the index of the partition that ends there.
 * Lookups must give elements in the order they were inserted.
 */
public class PartitionElemNode {

	private PartitionElemNode[] children;
	
	private boolean is_leaf;
	
	private int part_index;
	
	public PartitionElemNode(int MAX_SIZE){
		children = new PartitionElemNode[MAX_SIZE];
	}
	
	public PartitionElemNode(int MAX_SIZE, boolean is_leaf, int part_index){
		children = new PartitionElemNode[MAX_SIZE];
		this.is_leaf = is_leaf;
		this.part_index = part_index;
	}
	
	/**
	 * Descends one level per element from index, creating nodes as needed. The node for the last
	 * element becomes a leaf holding part_index.
	 */
	public void addPartition(int[] part, int index, int part_index){
		if(children[part[index]]==null){
			if(index+1==part.length){
				children[part[index]] = new PartitionElemNode(children.length, true, part_index);
			}else{
				children[part[index]] = new PartitionElemNode(children.length);
				children[part[index]].addPartition(part, index+1, part_index);
			}
		}else{
			children[part[index]].addPartition(part, index+1, part_index);
		}
	}
	
	/**
	 * Follows the elements until it reaches a leaf, then returns that leaf's index.
	 */
	public int find_index(int[] part, int index){
		if(is_leaf)
			return part_index;
		else
			return children[part[index]].find_index(part, index+1);
	}
	
	public int find_index(int[] part){
		return find_index(part, 0);
	}
	
	
	
}
