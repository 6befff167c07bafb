// Stands in for CPLEX's class IloColumn (ilog.concert); the stand-in hands the solving to Google OR-Tools.
package ilog.concert;

public interface IloColumn {
    IloColumn and(IloColumn column) throws IloException;
}
