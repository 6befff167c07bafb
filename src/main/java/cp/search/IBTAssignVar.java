/*
 * Chooses and enumerates values for a matrix of integer variables in the Choco solver, one line of
 * the matrix at a time. The constructor tags every variable with its line index.
 * selectBranchingObject picks the unassigned variable with the smallest domain on the current
 * line, moving to the next line when one is done. The branch methods then try that variable's
 * values upwards from its lower bound, fixing a value when going down and removing it when coming
 * back up. finishedBranching reads the tag to stop trying values once search has moved past that
 * variable's line.
 */
package cp.search;

import caching.LoopStore;

import choco.cp.solver.variables.integer.IntDomainVarImpl;
import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.memory.IStateBool;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.branch.AbstractLargeIntBranching;
import choco.kernel.solver.variables.AbstractVar;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.Arrays;

public class IBTAssignVar extends AbstractLargeIntBranching {

	   String[] LOG_DECISION_MSG= {"=="};
	   public Solver solver;
	  
	   public IntDomainVar[][] Pvar;
	   
	   public int[][] targets;
	   public IntDomainVar[] b;

	   public int nbc;
	   public int nbl;
	   
	   /**
	    * Backtrackable flag from the solver's environment. It is false until the first selection,
	    * and that call resets currentLine to 0.
	    */
	   public IStateBool startssp;
	   
	   /**
	    * Current line being branched on
	    */
	   public int currentLine;
	   
	   
	   public IBTAssignVar(Solver s, IntDomainVar[][] Pvar, int[][] targets, IntDomainVar[] b) {
	      this.solver = s;
	      this.Pvar = Pvar;
	      this.b = b;
	      
	      this.nbl = Pvar.length;
	      this.nbc = Pvar[0].length;
	      this.targets=targets;
	     
	      // each variable remembers the line it belongs to
	      for(int i=0; i<Pvar.length; i++) {
	    	  for(int j=0; j<Pvar[i].length; j++) {
  	    		((AbstractVar)Pvar[i][j]).setExtension(0, i);
	    	  }
	      }
	      
	      startssp = s.getEnvironment().makeBool(false);
	   }
	   
	   
	   /**
	    * Return the unassigned variable with the smallest domain on the current line,
	    * moving on to the next lines when the current one is fully assigned
	    */
	   public Object selectBranchingObject() throws ContradictionException {
		   if(!startssp.get()) {
			   currentLine=0;
			   startssp.set(true);
		   }
		
		   IntDomainVar v;
		   do {
			   v = getMinDomain(currentLine);
			   if(v==null) currentLine++;
		   } while(v==null && currentLine<this.nbl);
		   return v;
	   }
	   
	   public IntDomainVar getMinDomain(int line) {
		   int minD = Integer.MAX_VALUE;
		   int idx = -1;
		   for(int i=0; i<Pvar[line].length; i++) {
			   if(!Pvar[line][i].isInstantiated()) {
				   int dsize = Pvar[line][i].getDomainSize();
				   // The strict comparison keeps the leftmost column when domain sizes are equal.
				   // The method returns null when every variable on the line is instantiated.
				   if(minD>dsize) {
					   minD = dsize;
					   idx = i;
				   }
			   }
		   }
		   if(idx==-1) return null;
		   return Pvar[line][idx];
	   }

	   
	   public boolean finishedBranching(Object x, int i) {
		   // Extension slot 0 holds the line index set in the constructor. A variable from a line
		   // before currentLine gets no further values tried.
		   if((Integer)((AbstractVar)x).getExtension(0)<currentLine) return true;
		   return i>=((IntDomainVar)x).getSup();	
	   }

	   public int getFirstBranch(Object x) {
		   return ((IntDomainVar)x).getInf();
	   }

	   public int getNextBranch(Object x, int i) {
		   return ((IntDomainVar)x).getNextDomainValue(i);
	   }
	   
	   public void goDownBranch(Object x, int i) throws ContradictionException {
		   super.goDownBranch(x, i);
		   IntDomainVarImpl y = (IntDomainVarImpl) x;
		   // Going down fixes the variable to i. Going up removes i, so the next branch value is
		   // taken from what remains.
		   y.setVal(i);
	   }

	   public void goUpBranch(Object x, int i) throws ContradictionException {
		   super.goUpBranch(x, i);
		   IntDomainVarImpl y = (IntDomainVarImpl) x;
		   y.remVal(i);
	   }
	   
	   public String getDecisionLogMsg(int branchIndex) {
		   return LOG_DECISION_MSG[0];		
	   }
	   
	   public void printHeader() {
		   System.out.print("[START BRANCHING ON LINES] b: ");
		   int value = 0;
		   for(int i=0; i<b.length; i++) {
			   System.out.print(b[i].getVal()+" ");
			   value += b[i].getVal();
		   }
		   System.out.println(""+value);
		   
		   printLineState(1);
	   }
	   
	   public void printLineState(int line) {
		   
		   for(int i=0; i<Pvar[line].length; i++) {
			   String s = targets[line][i]+" P["+line+","+i+"] : ";
			   DisposableIntIterator it = Pvar[line][i].getDomain().getIterator();
				while ( it.hasNext() ) {
					int val = it.next();
					// A zero target prints [] for each domain value. Otherwise each value is
					// mapped through LoopStore.getPart with that target.
					if(targets[line][i]==0)
						s += "[]";
					else {
						int[] part = LoopStore.getPart(targets[line][i],val);
						s += Arrays.toString(part)+" ";
					}
				}
				it.dispose();
			   System.out.println(s);
		   }
	   }
	   
}
