// Stands in for CPLEX's interface IloObjective (ilog.concert); the stand-in hands the solving to Google OR-Tools.
package ilog.concert;

public interface IloObjective {
    void clearExpr() throws IloException;

    void setExpr(IloNumExpr expr) throws IloException;
}
