/*
 * Adds the per-row constraints to the decomposition model: each row's partition variables are tied
 * by shortest-path constraints to the count K, the total B and each coefficient's occurrence
 * variable. A second pass then posts one MRCSPConstraint per row that links all of them together.
 */
package cp.models;

import cp.constraints.shortpath.BeamOnTimeSP;
import cp.constraints.shortpath.CardinalitySP;
import cp.constraints.shortpath.OneBeamOnTimeSP;
import cp.constraints.shortpath.timeWindows.constraints.MRCSPConstraint;

public class MRCSPModel extends SPWModel {

	public MRCSPModel(int[][] I, int timelimit) {
		super(I, timelimit);
	}

	@Override
    protected void addLineConstraints() {
		lineCts = new CardinalitySP[m];
        for (int i = 0; i < m; i++) {
        	lineCts[i] = new CardinalitySP(s.getVar(P[i]), s.getVar(K), I[i]);
        	s.post(lineCts[i]);

        	s.post(new BeamOnTimeSP(s.getVar(P[i]),s.getVar(optB), I[i]));
        	
        	for (int b = 1; b <= max_elem; b++) {
            	s.post(new OneBeamOnTimeSP(s.getVar(P[i]),s.getVar(O[b-1]), I[i],b));
            }
        }
        
        for (int i = 0; i < m; i++) {
        	s.post(new MRCSPConstraint(s.getVar(P[i]), s.getVar(K), s.getVar(optB), I[i], s.getVar(O)));
        }
    }
}
