// Stands in for CPLEX's class CpxNumVar (ilog.cplex); the stand-in hands the solving to Google OR-Tools.
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloNumVarType;

/**
 * A variable of an IloCplex model. It implements IloIntVar so that one class serves continuous,
 * integer and boolean variables; equals/hashCode stay identity-based (variables are map keys).
 */
public class CpxNumVar implements IloIntVar {
    final IloCplex _cplex;
    CplexIndex _varIndex;
    double _lb;
    double _ub;
    IloNumVarType _type;
    boolean _converted = false;
    boolean _deleted = false;

    CpxNumVar(IloCplex cplex, int index, double lb, double ub, IloNumVarType type) {
        _cplex = cplex;
        _varIndex = new CplexIndex(index);
        _lb = lb;
        _ub = ub;
        _type = type;
    }

    @Override
    public void setLB(double lb) throws IloException { _lb = lb; }

    @Override
    public void setUB(double ub) throws IloException { _ub = ub; }

    @Override
    public String toString() { return "x" + _varIndex.getValue(); }
}
