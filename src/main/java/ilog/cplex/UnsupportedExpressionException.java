package ilog.cplex;

import ilog.concert.IloNumExpr;

/** An exception that indicates the use of an unsupported expression.
 */ 

public class UnsupportedExpressionException extends CpxException {
    private static final long serialVersionUID = 1210;
    IloNumExpr _expr; //the expression that isn't supported.

    public UnsupportedExpressionException(IloNumExpr expr)
    {
        // Error code -5 separates this from the -3 used by MultipleConversionException under the
        // same base class.
        super(-5, "CPLEX Error: Unsupported expression");
        _expr = expr;
    }

    public IloNumExpr getExpr() { return _expr; }
}
