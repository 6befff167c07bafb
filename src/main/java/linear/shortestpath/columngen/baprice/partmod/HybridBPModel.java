package linear.shortestpath.columngen.baprice.partmod;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.models.SPModel;

/**
 * Use column generation, for the partition generation and the hybrid column generation of the problem
 * (using both the Objective variable and the partition variables)
 */
public class HybridBPModel extends SPModel {
	
	protected HybridCGConstraint hc;
	
	public HybridBPModel(int[][]I,int timelimit,int w1,int w2){
		super(I,w1,w2,timelimit);
	}
	
	/** 
	 * We used the constraint provides for hybride column generation and bin packing
	 * filtering 
	 */
	protected void addLineConstraints(){
		super.addLineConstraints();
		/* We stuff the partition variable into a table a constraint, so 
		 * they are ignore by the CP solver and only their domain filtering
		 * & events are caught by the constraint */
		IntDomainVar[][]partitionVar=new IntDomainVar[m][n];
		for(int i=0;i<m;i++)
			for(int j=0;j<n;j++){
				// Builds an m by n grid; HybridCGConstraint takes the column count from the first
				// row.
				partitionVar[i][j]=s.getVar(P[i][j]);
			}
		hc=new HybridCGConstraint(partitionVar,s.getVar(O),s.getVar(Obj),I,timeLimit,w1,w2);
		s.post(hc);
	}

	/**
	 * The lower bound for K is not needed as the dynamic constraint 
	 * on k will ensure the feasibility that way
	 */
	public void addALowerBoundForK() throws ContradictionException{
	}
}
