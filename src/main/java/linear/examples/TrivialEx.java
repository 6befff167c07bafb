/*
 * Builds and solves a five-variable LP with CPLEX: a weighted-sum minimisation, two one-sided
 * rows, and bounds on x[1] and x[0] posed as ranges. It then prints feasibility, the objective,
 * the values and the four row duals, and checks the duals against the objective.
 */
package linear.examples;

import ilog.concert.IloNumVar;
import ilog.concert.IloRange;
import ilog.cplex.IloCplex;

import java.util.Arrays;

/** Class to test how to use the solver,
 * 
 */
public class TrivialEx {
	
	public static void main(String[] args) {

		try {
			IloCplex cplex = new IloCplex();
			int n=5;
			IloNumVar[] x = cplex.numVarArray(n, 0.0, Double.MAX_VALUE);
			cplex.addMinimize(cplex.scalProd(new int[]{2,1,3,2,5}, x));
			// A lower bound of -Double.MAX_VALUE makes the range one-sided: -9x0-2x1-6x2-4x3-3x4
			// <= -15, i.e. 9x0+2x1+6x2+4x3+3x4 >= 15.
			IloRange r = cplex.addRange(-Double.MAX_VALUE, cplex.scalProd(new int[] {-9,-2,-6,-4,-3}, x),-15);
			IloRange r2 = cplex.addRange(-Double.MAX_VALUE, cplex.scalProd(new int[] {-3,-7,-4,-5,-3}, x),-6);
			IloRange r3 = cplex.addRange(0.5, cplex.scalProd(new int[] {1}, new IloNumVar[] {x[1]}), Double.MAX_VALUE);
			IloRange r4 = cplex.addRange(-Double.MAX_VALUE, cplex.scalProd(new int[] {1}, new IloNumVar[] {x[0]}), 0.5);
			cplex.solve();
			
			System.out.println("IsFeas: "+cplex.isPrimalFeasible());
			System.out.println("OptVal: "+cplex.getObjValue());
			System.out.println("Vals: "+Arrays.toString(cplex.getValues(x)));
			double pi1 = cplex.getDual(r);
			double pi2 = cplex.getDual(r2);
			double pi3 = cplex.getDual(r3);
			double pi4 = cplex.getDual(r4);
			System.out.println("DualVal1: "+pi1);
			System.out.println("DualVal2: "+pi2);
			System.out.println("DualVal3: "+pi3);
			System.out.println("DualVal4: "+pi4);
			
			// Each dual times its row's finite bound, summed. Variable lower bounds are 0 and add
			// nothing, so at an optimum this should equal the OptVal printed above.
			double dualval2 = pi1*(-15)+pi2*(-6)+pi3*(0.5)+pi4*0.5;
			System.out.println("DualVal Expected: "+dualval2);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}

}
