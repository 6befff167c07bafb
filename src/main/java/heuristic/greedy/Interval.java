/*
 * Holds one column range [l..r] of a row together with the V, W and U scores NS_Decomposition
 * computes for it; U is set as min(V, W).
 */
package heuristic.greedy;

public class Interval {
	private int[] lr; //represents [l..r]
	private int V_I_i;
	private int W_I_i;
	private int U_I_i;

	public Interval(int[] lr) {
		this.lr = lr;
	}

	public int getW_I_i() {
		return W_I_i;
	}

	public void setW_I_i(int w_i_i) {
		W_I_i = w_i_i;
	}

	public void setV_I_i(int v_i_i) {
		V_I_i = v_i_i;
	}

	public void setU_I_i(int u_i_i) {
		U_I_i = u_i_i;
	}

	public void setLr(int[] lr) {
		this.lr = lr;
	}

	public int getV_I_i() {
		return V_I_i;
	}

	public int getU_I_i() {
		return U_I_i;
	}

	public int[] getLr() {
		return lr;
	}

}
