package cp.models;

import cp.constraints.shortpath.OneBeamOnTimeSP;
import cp.constraints.shortpath.timeWindows.constraints.SPTWConstraint;

/**
 * Uses time-window shortest-path constraints on the line variables instead of the base line
 * constraints.
 */
public class SPWModel extends SPLexModel {

	public SPWModel(int[][] I1, int timelimit) {
		super(I1, timelimit);
	}
	
	@Override
	protected void addLineConstraints() {
		//For each line, post the shortest path constraint and one beam-on-time constraint per beam value.
		for (int i = 0; i < m; i++) {
			s.post(new SPTWConstraint(s.getVar(P[i]), 
				s.getVar(K), s.getVar(optB), I[i]));
			// Beam values run from 1 to max_elem; O is indexed from 0, so value b uses O[b-1].
			for (int b = 1; b <= max_elem; b++) {
				s.post(new OneBeamOnTimeSP(s.getVar(P[i]), //the path
									  s.getVar(O[b-1]), //the length 
										  I[i], //the matrix
										  b)); //number of the beam
			}
		}
	}


}
