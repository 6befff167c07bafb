// Stands in for CPLEX's class CpxRange (ilog.cplex); the stand-in hands the solving to Google OR-Tools.
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloRange;

import java.util.LinkedHashMap;
import java.util.Map;

/** A row lb <= sum(coef * var) <= ub of an IloCplex model (index -1 when not in the model). */
public class CpxRange implements IloRange {
    private CplexIndex _index;
    double _lb;
    double _ub;
    final LinkedHashMap<CpxNumVar, Double> _coefs;
    final String _name;

    CpxRange(int index, double lb, LinkedHashMap<CpxNumVar, Double> coefs, double ub, String name) {
        _index = new CplexIndex(index);
        _lb = lb;
        _ub = ub;
        _coefs = coefs;
        _name = name;
    }

    CplexIndex getIndex() { return _index; }

    void overwriteIndex(CplexIndex index) { _index = index; }

    /** Returns the bound as given, even when it is +-Double.MAX_VALUE. */
    @Override
    public double getLB() throws IloException { return _lb; }

    @Override
    public void setLB(double lb) throws IloException { _lb = lb; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (_name != null) sb.append(_name).append(": ");
        sb.append(_lb).append(" <=");
        boolean first = true;
        for (Map.Entry<CpxNumVar, Double> e : _coefs.entrySet()) {
            if (e.getKey()._deleted) continue;
            sb.append(first ? " " : " + ").append(e.getValue()).append('*').append(e.getKey());
            first = false;
        }
        if (first) sb.append(" 0");
        return sb.append(" <= ").append(_ub).toString();
    }
}
