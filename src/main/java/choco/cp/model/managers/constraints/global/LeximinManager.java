package choco.cp.model.managers.constraints.global;

import choco.Choco;
import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.cp.solver.constraints.global.LeximinSConstraint;
import choco.cp.solver.constraints.global.SemiLeximinSConstraint;
import choco.kernel.model.variables.Variable;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;

import java.util.HashSet;

public class LeximinManager extends IntConstraintManager {


    /**
     * Create the leximin constraint
     *
     * @param solver         Model we want to solve
     * @param vars           d-dimensional vectors
     * @param parameters     potential parameters
     * @param options        Options user may have specified
     * @return the constraint, or null if no implementation fits
     */
    @Override
    public SConstraint makeConstraint(Solver solver, Variable[] vars, Object parameters, HashSet<String> options) {

        // A non-CPSolver solver gets null, and the reason is logged only when debugging.
        if (solver instanceof CPSolver) {
            // Any non-null parameters must be an int[], which selects the semi-leximin variant.
            // Null gives the full leximin constraint.
            if(parameters!=null)
                return new SemiLeximinSConstraint((int[])parameters,solver.getVar((IntegerVariable[]) vars));
            else
                return new LeximinSConstraint(solver.getVar((IntegerVariable[]) vars));
        }
        if (Choco.DEBUG) {
            LOGGER.severe("Could not found an implementation in " + this.getClass() + " !");
        }
        return null;
    }
}
