/*
 * Holds one generated column: its reduced cost, an attribute vector, an optional pref vector and a
 * line index.
 */
package linear.shortestpath.columngen;

import java.util.Arrays;


public class PathColumn {

	
	public double reducedCost;
	public int[] attribute;
	public int[] pref;
	public int lineIdx; //utile si le probleme est non unaire
	
	
	/**
	 * Keeps the given arrays by reference, so later edits to att or pp show through this column.
	 */
	public PathColumn(int lidx,double rd,int[] att, int[] pp) {
		super();
		this.attribute = att;
		this.reducedCost = rd;
		this.pref=pp;
		this.lineIdx = lidx; //utile si le probleme est non unaire
	}
	
	/**
	 * Copies attribute and pref element by element, and leaves pref null when the source's pref is
	 * null.
	 */
	public PathColumn(PathColumn p){
		this.attribute = new int[p.attribute.length];
		reducedCost = p.reducedCost;
		for(int i=0;i<attribute.length;i++)
			attribute[i]=p.attribute[i];
		if(p.pref!=null){ 
			pref = new int[p.pref.length];
			for(int i=0;i<p.pref.length;i++)
				pref[i] = p.pref[i];
		}
		this.lineIdx = p.lineIdx;
	}
	
	 @Override
	 public String toString() {
		 return "rd: "+reducedCost+" : "+Arrays.toString(attribute);
	 }
}
