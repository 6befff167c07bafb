// Stands in for CPLEX's interface IloNumVar (ilog.concert); the stand-in hands the solving to Google OR-Tools.
package ilog.concert;

public interface IloNumVar extends IloNumExpr {
    void setLB(double lb) throws IloException;

    void setUB(double ub) throws IloException;
}
