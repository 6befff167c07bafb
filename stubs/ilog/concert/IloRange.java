// Stands in for CPLEX's interface IloRange (ilog.concert); the stand-in hands the solving to Google OR-Tools.
package ilog.concert;

public interface IloRange {
    double getLB() throws IloException;

    void setLB(double lb) throws IloException;
}
