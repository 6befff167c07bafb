package linear.shortestpath.columngen;

/*
 * Représente un noeud du problème de plus court chemin
 */
public class PartitionNode {

	/**
	 * Starts at Integer.MAX_VALUE, meaning no order yet; reinitNodes puts this value back.
	 */
	public double SO; //SO = spot order (ordre dans lequel le debit de reference du spot est servi)
	public PartitionNode pred = null;

	public int ref;
	public boolean isFeas = true;
	
	public double heval=0;

	public PartitionNode(int ref) {
		super();
		SO=Integer.MAX_VALUE;
		this.ref = ref;
		isFeas=true;
	}

	/**
	 * isFeas is left alone, so nodes forbidden beforehand stay forbidden after a reset.
	 */
	public void reinitNodes(){
		SO=Integer.MAX_VALUE;
		heval=0;
		pred=null;
	}

	
	public final void forbid(){
		isFeas=false;
	}
	
	public final void allow(){
		isFeas=true;
	}
	
	public final boolean isAllowed(){
		return isFeas;
	}

	public final double getHeval() {
		return heval;
	}

	public final void setHeval(double heval) {
		this.heval = heval;
	}
	
	public final void addHeval(double heval) {
		this.heval += heval;
	}

	@Override
	public String toString() {
		return "Node: "+ref+" feas: "+isFeas+" heval: "+heval;
	}
	

}
