package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

/** An exception that indicates a variable was already added to the LPMatrix.
 */ 

public class NumVarAlreadyInLPMatrixException extends IloException {
    private static final long serialVersionUID = 1210;
    private IloNumVar _var;

    /**
     * Private, so code outside this class must use the constructor that records the variable.
     */
    private NumVarAlreadyInLPMatrixException() {}

    NumVarAlreadyInLPMatrixException(IloNumVar var) { _var = var; }

    public IloNumVar getNumVar() { return _var; }
}
