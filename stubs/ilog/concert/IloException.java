// Stands in for CPLEX's class IloException (ilog.concert); the stand-in hands the solving to Google OR-Tools.
package ilog.concert;

public class IloException extends Exception {
    private static final long serialVersionUID = 1L;

    public IloException() { super(); }

    public IloException(String message) { super(message); }
}
