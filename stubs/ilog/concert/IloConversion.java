// Stands in for CPLEX's interface IloConversion (ilog.concert); the stand-in hands the solving to Google OR-Tools.
package ilog.concert;

public interface IloConversion {
}
