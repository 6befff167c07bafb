/* Stand-in for Choco 2's choco.kernel.solver.constraints.SConstraint: a constraint posted on a solver
 * (a project constraint, or a cut made by the solver). */
package choco.kernel.solver.constraints;

public interface SConstraint {
}
