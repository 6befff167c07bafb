// Stands in for CPLEX's interface IloLinearNumExpr (ilog.concert); the stand-in hands the solving to Google OR-Tools.
package ilog.concert;

public interface IloLinearNumExpr extends IloNumExpr {
    void add(IloLinearNumExpr expr) throws IloException;
}
