// Stands in for CPLEX's class IloNumVarType (ilog.concert); the stand-in hands the solving to Google OR-Tools.
package ilog.concert;

public enum IloNumVarType {
    Float, Int, Bool
}
