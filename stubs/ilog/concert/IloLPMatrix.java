// Stands in for CPLEX's interface IloLPMatrix (ilog.concert); the stand-in hands the solving to Google OR-Tools.
package ilog.concert;

public interface IloLPMatrix {
    int addRow(IloRange range) throws IloException;
}
