/*
 * Solver subclass whose solve returns 0 without building any model.
 */
package linear.counter;

import cp.framework.MultiLeafSolver;

public class LinearCounterModel extends MultiLeafSolver {
	
	public LinearCounterModel(int[][] I, int timelimit) {
		super(I, timelimit);
	}

	
	public int solve() {
		return 0;
	}

}
