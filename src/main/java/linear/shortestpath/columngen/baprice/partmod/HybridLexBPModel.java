package linear.shortestpath.columngen.baprice.partmod;

import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.models.SPLexModel;

/**
 * Use column generation, for the partition generation and the hybrid column generation of the problem
 * (using both the Objective variable and the partition variables)
 */
public class HybridLexBPModel extends SPLexModel {
	
	protected HybridCGConstraint hc;
	
	public HybridLexBPModel(int[][]I,int timelimit){
		super(I, timelimit);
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
				partitionVar[i][j]=s.getVar(P[i][j]);
			}
		// Passes -1 for both w1 and w2, since this model's constructor takes no weights.
		hc=new HybridCGConstraint(partitionVar,s.getVar(O),s.getVar(K),I,timeLimit,-1,-1);
		s.post(hc);
	}

}
