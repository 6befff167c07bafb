// Stands in for CPLEX's interface IloNumExpr (ilog.concert); the stand-in hands the solving to Google OR-Tools.
package ilog.concert;

public interface IloNumExpr {
}
