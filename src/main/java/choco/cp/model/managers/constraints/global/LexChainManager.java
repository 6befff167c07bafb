package choco.cp.model.managers.constraints.global;

import choco.Choco;
import choco.cp.model.managers.IntConstraintManager;
import choco.cp.solver.CPSolver;
import choco.cp.solver.constraints.global.LexChain;
import choco.kernel.model.variables.Variable;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;

import java.util.HashSet;

public class LexChainManager extends IntConstraintManager {


    /**
     * Create the lexicographic constraint
     *
     * @param solver         Model we want to solve
     * @param variables      d-dimensional vectors
     * @param parameters     array holding the type flag and the size
     * @param options        Options user may have specified
     * @return the constraint, or null if no implementation fits
     */
    @Override
    public SConstraint makeConstraint(Solver solver, Variable[] variables, Object parameters, HashSet<String> options) {

        // Returns null when the solver is not a CPSolver or parameters is not an Object[].
        if (solver instanceof CPSolver && parameters instanceof Object[]) {
            Object[] params = (Object[])parameters;
            // params[0] must be a Boolean and params[1] an Integer. Otherwise unboxing throws
            // instead of returning null.
            boolean type = (Boolean)params[0];
            int size =(Integer)params[1];
            return new LexChain(solver.getVar((IntegerVariable[]) variables),size, type);
        }
        // The failure is logged only in debug mode. Otherwise null comes back silently.
        if (Choco.DEBUG) {
            LOGGER.severe("Could not found an implementation of lexChain !");
        }
        return null;
    }
}
