// Stands in for CPLEX's class CpxException (ilog.cplex); the stand-in hands the solving to Google OR-Tools.
package ilog.cplex;

import ilog.concert.IloException;

public class CpxException extends IloException {
    private static final long serialVersionUID = 1L;
    private final int _status;

    public CpxException(int status, String message) {
        super(message);
        _status = status;
    }

    public int getStatus() { return _status; }
}
