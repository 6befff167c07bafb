/*
 * Exception for a variable that received more than one type conversion. It carries error code -3
 * and the variables involved; the single-variable constructor wraps its argument in a one-element
 * array.
 */
package ilog.cplex;

import ilog.concert.IloNumVar;

/** An exception that indicates multiple type conversions on a variable.
 */ 

public class MultipleConversionException extends CpxException {
    private static final long serialVersionUID = 1210;
    IloNumVar[] _vars; 

    public MultipleConversionException(IloNumVar[] vars)
    {
        super(-3, "CPLEX Error: multiple type conversions on a variable");
        _vars = vars;
    }

    public MultipleConversionException(IloNumVar var)
    {
        super(-3, "CPLEX Error: multiple type conversions on a variable");
        _vars = new IloNumVar[1];
        _vars[0] = var;
    }

    /**
     * Returns the stored array itself, as passed in or built by the constructor.
     */
    public IloNumVar[] getNumVars() { return _vars; }
}
