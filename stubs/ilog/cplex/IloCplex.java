// Stands in for CPLEX's class IloCplex (ilog.cplex); the stand-in keeps the model itself and hands
// the solving to Google OR-Tools (GLOP for LPs, SCIP, or CBC if SCIP is missing, when integer
// variables exist), rebuilding the OR-Tools model at each solve().
package ilog.cplex;

import com.google.ortools.Loader;
import com.google.ortools.linearsolver.MPConstraint;
import com.google.ortools.linearsolver.MPObjective;
import com.google.ortools.linearsolver.MPSolver;
import com.google.ortools.linearsolver.MPVariable;

import ilog.concert.IloColumn;
import ilog.concert.IloConversion;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloLPMatrix;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.concert.IloObjective;
import ilog.concert.IloRange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the whole model in Java: variables live in _vars, indexed by their position, and rows live
 * in _ranges, each holding its own coefficient map. The objective is a single map and is always
 * minimised. solve() copies every variable, row and objective term that is not deleted into a new
 * MPSolver and records the status. On success it also stores the values, plus reduced costs and
 * duals when there are no integer variables, and then frees the OR-Tools solver. The getters read
 * only these stored arrays, looked up by the variable's or row's index, so they answer for the
 * last successful solve() and throw once a later solve() fails.
 */
public class IloCplex {

    static {
        Loader.loadNativeLibraries();
    }

    /** Integer parameters (accepted, ignored). */
    public static class IntParam {
        public static final IntParam MIPDisplay = new IntParam("MIPDisplay");
        public static final IntParam VarSel = new IntParam("VarSel");
        public static final IntParam BarDisplay = new IntParam("BarDisplay");
        public static final IntParam ConflictDisplay = new IntParam("ConflictDisplay");
        public static final IntParam NetDisplay = new IntParam("NetDisplay");
        public static final IntParam SiftDisplay = new IntParam("SiftDisplay");
        public static final IntParam SimDisplay = new IntParam("SimDisplay");
        public static final IntParam RootAlg = new IntParam("RootAlg");

        private final String _name;

        private IntParam(String name) { _name = name; }

        @Override
        public String toString() { return _name; }
    }

    /** Double parameters; TiLim (seconds) is passed on to OR-Tools. */
    public static class DoubleParam {
        public static final DoubleParam TiLim = new DoubleParam("TiLim");

        private final String _name;

        private DoubleParam(String name) { _name = name; }

        @Override
        public String toString() { return _name; }
    }

    /** Solution status of the last solve(). */
    public static class Status {
        public static final Status Unknown = new Status("Unknown");
        public static final Status Feasible = new Status("Feasible");
        public static final Status Optimal = new Status("Optimal");
        public static final Status Infeasible = new Status("Infeasible");
        public static final Status Unbounded = new Status("Unbounded");
        public static final Status Error = new Status("Error");

        private final String _name;

        private Status(String name) { _name = name; }

        @Override
        public String toString() { return _name; }
    }

    /** A linear expression: the sum of coefficient * variable, repeated variables summed. */
    static class LinearExpr implements IloLinearNumExpr {
        final LinkedHashMap<CpxNumVar, Double> _terms = new LinkedHashMap<>();

        void addTerm(CpxNumVar var, double coef) {
            _terms.merge(var, coef, Double::sum);
        }

        @Override
        public void add(IloLinearNumExpr expr) throws IloException {
            for (Map.Entry<CpxNumVar, Double> e : terms(expr).entrySet())
                addTerm(e.getKey(), e.getValue());
        }
    }

    /** The (single, minimised) objective. */
    class Objective implements IloObjective {
        LinkedHashMap<CpxNumVar, Double> _terms;

        Objective(LinkedHashMap<CpxNumVar, Double> terms) { _terms = terms; }

        @Override
        public void clearExpr() throws IloException { _terms = new LinkedHashMap<>(); }

        @Override
        public void setExpr(IloNumExpr expr) throws IloException { _terms = terms(expr); }
    }

    /** Coefficients of a future variable in existing rows. */
    static class Column implements IloColumn {
        final List<CpxRange> _ranges = new ArrayList<>();
        final List<Double> _coefs = new ArrayList<>();

        @Override
        public IloColumn and(IloColumn column) throws IloException {
            Column c = (Column) column;
            _ranges.addAll(c._ranges);
            _coefs.addAll(c._coefs);
            return this;
        }
    }

    /** A type change of a variable, applied when added to the model. */
    static class Conversion implements IloConversion {
        final CpxNumVar _var;
        final IloNumVarType _type;

        Conversion(CpxNumVar var, IloNumVarType type) {
            _var = var;
            _type = type;
        }
    }

    /** A view on rows of the model, used for printing. */
    static class LPMatrix implements IloLPMatrix {
        final List<CpxRange> _rows = new ArrayList<>();

        @Override
        public int addRow(IloRange range) throws IloException {
            _rows.add((CpxRange) range);
            return _rows.size() - 1;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (CpxRange r : _rows) sb.append('\n').append(r);
            return sb.toString();
        }
    }

    private final List<CpxNumVar> _vars = new ArrayList<>();
    private final List<CpxRange> _ranges = new ArrayList<>();
    private Objective _objective = null;
    private double _timeLimit = Integer.MAX_VALUE; // seconds

    // results of the last solve()
    private Status _status = Status.Unknown;
    private boolean _lastMip = false;
    private double _objValue;
    private double[] _values;
    private double[] _reducedCosts;
    private double[] _duals;
    private long _nodes = 0;

    public IloCplex() throws IloException {}

    // ------------------------------------------------------------------ parameters

    /** Display and algorithm choices do not apply to OR-Tools: ignored. */
    public void setParam(IntParam param, int value) throws IloException {
    }

    public void setParam(DoubleParam param, double value) throws IloException {
        if (param == DoubleParam.TiLim) _timeLimit = value;
    }

    // ------------------------------------------------------------------ variables

    private CpxNumVar newVar(double lb, double ub, IloNumVarType type) {
        CpxNumVar v = new CpxNumVar(this, _vars.size(), lb, ub, type);
        _vars.add(v);
        return v;
    }

    public IloNumVar numVar(double lb, double ub) throws IloException {
        return newVar(lb, ub, IloNumVarType.Float);
    }

    public IloNumVar numVar(IloColumn column, double lb, double ub) throws IloException {
        CpxNumVar v = newVar(lb, ub, IloNumVarType.Float);
        Column c = (Column) column;
        for (int i = 0; i < c._ranges.size(); i++)
            c._ranges.get(i)._coefs.merge(v, c._coefs.get(i), Double::sum);
        return v;
    }

    public IloNumVar[] numVarArray(int n, double lb, double ub) throws IloException {
        IloNumVar[] a = new IloNumVar[n];
        for (int i = 0; i < n; i++) a[i] = newVar(lb, ub, IloNumVarType.Float);
        return a;
    }

    public IloIntVar intVar(int lb, int ub) throws IloException {
        return newVar(lb, ub, IloNumVarType.Int);
    }

    public IloIntVar[] intVarArray(int n, int lb, int ub) throws IloException {
        IloIntVar[] a = new IloIntVar[n];
        for (int i = 0; i < n; i++) a[i] = newVar(lb, ub, IloNumVarType.Int);
        return a;
    }

    public IloIntVar boolVar() throws IloException {
        return newVar(0, 1, IloNumVarType.Bool);
    }

    public IloIntVar[] boolVarArray(int n) throws IloException {
        IloIntVar[] a = new IloIntVar[n];
        for (int i = 0; i < n; i++) a[i] = newVar(0, 1, IloNumVarType.Bool);
        return a;
    }

    // ------------------------------------------------------------------ expressions

    /** The terms of a (linear) expression as a fresh map. */
    static LinkedHashMap<CpxNumVar, Double> terms(IloNumExpr expr) throws IloException {
        LinkedHashMap<CpxNumVar, Double> t = new LinkedHashMap<>();
        if (expr instanceof CpxNumVar) {
            t.put((CpxNumVar) expr, 1.0);
        } else if (expr instanceof LinearExpr) {
            t.putAll(((LinearExpr) expr)._terms);
        } else {
            throw new UnsupportedExpressionException(expr);
        }
        return t;
    }

    /** expr1 - expr2 */
    private static LinkedHashMap<CpxNumVar, Double> diff(IloNumExpr e1, IloNumExpr e2) throws IloException {
        LinkedHashMap<CpxNumVar, Double> t = terms(e1);
        for (Map.Entry<CpxNumVar, Double> e : terms(e2).entrySet())
            t.merge(e.getKey(), -e.getValue(), Double::sum);
        return t;
    }

    private static CpxNumVar cpxVar(IloNumVar var) throws IloException {
        if (!(var instanceof CpxNumVar)) throw new UnsupportedExpressionException(var);
        return (CpxNumVar) var;
    }

    public IloLinearNumExpr linearNumExpr() throws IloException {
        return new LinearExpr();
    }

    /** Extra trailing entries of the longer array are ignored. */
    public IloLinearNumExpr scalProd(double[] coefs, IloNumVar[] vars) throws IloException {
        LinearExpr e = new LinearExpr();
        int n = Math.min(coefs.length, vars.length);
        for (int i = 0; i < n; i++) e.addTerm(cpxVar(vars[i]), coefs[i]);
        return e;
    }

    public IloLinearNumExpr scalProd(IloNumVar[] vars, double[] coefs) throws IloException {
        return scalProd(coefs, vars);
    }

    public IloLinearNumExpr scalProd(int[] coefs, IloNumVar[] vars) throws IloException {
        double[] d = new double[coefs.length];
        for (int i = 0; i < d.length; i++) d[i] = coefs[i];
        return scalProd(d, vars);
    }

    public IloLinearNumExpr scalProd(IloNumVar[] vars, int[] coefs) throws IloException {
        return scalProd(coefs, vars);
    }

    public IloNumExpr sum(IloNumExpr[] exprs) throws IloException {
        LinearExpr e = new LinearExpr();
        for (IloNumExpr x : exprs)
            for (Map.Entry<CpxNumVar, Double> t : terms(x).entrySet())
                e.addTerm(t.getKey(), t.getValue());
        return e;
    }

    // ------------------------------------------------------------------ model

    public IloObjective addMinimize(IloNumExpr expr) throws IloException {
        if (_objective != null) throw new MultipleObjectiveException();
        _objective = new Objective(terms(expr));
        return _objective;
    }

    private CpxRange addRow(double lb, LinkedHashMap<CpxNumVar, Double> coefs, double ub, String name) {
        CpxRange r = new CpxRange(_ranges.size(), lb, coefs, ub, name);
        _ranges.add(r);
        return r;
    }

    /** Builds the range expr == value without adding it to the model. */
    public IloRange eq(IloNumExpr expr, double value) throws IloException {
        return new CpxRange(-1, value, terms(expr), value, null);
    }

    public IloRange addEq(IloNumExpr e1, IloNumExpr e2) throws IloException {
        return addRow(0, diff(e1, e2), 0, null);
    }

    public IloRange addEq(IloNumExpr expr, double value) throws IloException {
        return addRow(value, terms(expr), value, null);
    }

    public IloRange addGe(IloNumExpr e1, IloNumExpr e2) throws IloException {
        return addRow(0, diff(e1, e2), Double.MAX_VALUE, null);
    }

    public IloRange addLe(IloNumExpr e1, IloNumExpr e2) throws IloException {
        return addRow(-Double.MAX_VALUE, diff(e1, e2), 0, null);
    }

    public IloRange addRange(double lb, IloNumExpr expr, double ub) throws IloException {
        return addRow(lb, terms(expr), ub, null);
    }

    public IloRange addRange(double lb, IloNumExpr expr, double ub, String name) throws IloException {
        return addRow(lb, terms(expr), ub, name);
    }

    /** An empty row, to be filled by columns. */
    public IloRange addRange(double lb, double ub, String name) throws IloException {
        return addRow(lb, new LinkedHashMap<>(), ub, name);
    }

    public IloColumn column(IloRange range, double coef) throws IloException {
        Column c = new Column();
        c._ranges.add((CpxRange) range);
        c._coefs.add(coef);
        return c;
    }

    public IloConversion conversion(IloNumVar var, IloNumVarType type) throws IloException {
        return new Conversion(cpxVar(var), type);
    }

    public IloConversion add(IloConversion conversion) throws IloException {
        Conversion c = (Conversion) conversion;
        if (c._var._converted) throw new MultipleConversionException(c._var);
        c._var._converted = true;
        c._var._type = c._type;
        return conversion;
    }

    /** The variable leaves the model: its coefficients are dropped and solve() skips it. */
    public void delete(IloNumVar var) throws IloException {
        CpxNumVar v = cpxVar(var);
        v._deleted = true;
        for (CpxRange r : _ranges) r._coefs.remove(v);
        if (_objective != null) _objective._terms.remove(v);
    }

    public IloLPMatrix LPMatrix() throws IloException {
        return new LPMatrix();
    }

    // ------------------------------------------------------------------ solving

    private static double bound(double b) {
        if (b >= 1e20) return MPSolver.infinity();
        if (b <= -1e20) return -MPSolver.infinity();
        return b;
    }

    /**
     * Unlike CPLEX, which keeps its problem between calls and can start again from its last basis,
     * each call here builds a new OR-Tools model and deletes it in the finally block, so no solver
     * state is carried from one solve() to the next. The choice of MIP or LP depends only on
     * variables that are not deleted: if every Int or Bool variable has been deleted, the model is
     * solved by GLOP and duals become available.
     */
    public boolean solve() throws IloException {
        boolean mip = false;
        for (CpxNumVar v : _vars)
            if (!v._deleted && v._type != IloNumVarType.Float) mip = true;
        MPSolver solver = MPSolver.createSolver(mip ? "SCIP" : "GLOP");
        if (solver == null && mip) solver = MPSolver.createSolver("CBC");
        if (solver == null) throw new CpxException(-1, "OR-Tools solver unavailable");
        try {
            solver.setTimeLimit((long) (_timeLimit * 1000));
            // GLOP's presolve leaves round-off in values and duals (6.249999999999998 for 6.25):
            // the duals feed column generation, so they are taken straight from the simplex.
            if (!mip) solver.setSolverSpecificParametersAsString("use_preprocessing:false");

            MPVariable[] mv = new MPVariable[_vars.size()];
            for (int i = 0; i < mv.length; i++) {
                CpxNumVar v = _vars.get(i);
                if (!v._deleted)
                    mv[i] = solver.makeVar(bound(v._lb), bound(v._ub), v._type != IloNumVarType.Float, "x" + i);
            }
            MPConstraint[] mc = new MPConstraint[_ranges.size()];
            for (int i = 0; i < mc.length; i++) {
                CpxRange r = _ranges.get(i);
                mc[i] = solver.makeConstraint(bound(r._lb), bound(r._ub), "r" + i);
                for (Map.Entry<CpxNumVar, Double> e : r._coefs.entrySet())
                    if (!e.getKey()._deleted)
                        mc[i].setCoefficient(mv[e.getKey()._varIndex.getValue()], e.getValue());
            }
            MPObjective obj = solver.objective();
            if (_objective != null)
                for (Map.Entry<CpxNumVar, Double> e : _objective._terms.entrySet())
                    if (!e.getKey()._deleted)
                        obj.setCoefficient(mv[e.getKey()._varIndex.getValue()], e.getValue());
            obj.setMinimization();

            MPSolver.ResultStatus rs = solver.solve();
            _lastMip = mip;
            _values = null;
            _reducedCosts = null;
            _duals = null;
            _nodes = 0;
            switch (rs) {
                case OPTIMAL: _status = Status.Optimal; break;
                case FEASIBLE: _status = Status.Feasible; break;
                case INFEASIBLE: _status = Status.Infeasible; break;
                case UNBOUNDED: _status = Status.Unbounded; break;
                case NOT_SOLVED: _status = Status.Unknown; break;
                default: _status = Status.Error;
            }
            if (mip) _nodes = solver.nodes();
            if (rs != MPSolver.ResultStatus.OPTIMAL && rs != MPSolver.ResultStatus.FEASIBLE)
                return false;
            _objValue = obj.value();
            _values = new double[mv.length];
            for (int i = 0; i < mv.length; i++)
                if (mv[i] != null) _values[i] = mv[i].solutionValue();
            if (!mip) {
                _reducedCosts = new double[mv.length];
                for (int i = 0; i < mv.length; i++)
                    if (mv[i] != null) _reducedCosts[i] = mv[i].reducedCost();
                _duals = new double[mc.length];
                for (int i = 0; i < mc.length; i++) _duals[i] = mc[i].dualValue();
            }
            return true;
        } finally {
            solver.delete();
        }
    }

    private void requireSolution() throws IloException {
        if (_values == null) throw new CpxException(1217, "CPLEX Error 1217: No solution exists.");
    }

    private int varIndex(IloNumVar var, double[] results) throws IloException {
        CpxNumVar v = cpxVar(var);
        int i = v._varIndex.getValue();
        if (v._cplex != this || v._deleted || i < 0 || i >= results.length)
            throw new CpxException(1217, "CPLEX Error: variable not in the solved model: " + v);
        return i;
    }

    private double[] lpResults(double[] results) throws IloException {
        requireSolution();
        if (_lastMip || results == null)
            throw new CpxException(1017, "CPLEX Error 1017: Not available for mixed-integer problems.");
        return results;
    }

    public double getObjValue() throws IloException {
        requireSolution();
        return _objValue;
    }

    public boolean isPrimalFeasible() throws IloException {
        return _values != null;
    }

    public double getValue(IloNumVar var) throws IloException {
        requireSolution();
        return _values[varIndex(var, _values)];
    }

    public double[] getValues(IloNumVar[] vars) throws IloException {
        double[] a = new double[vars.length];
        for (int i = 0; i < a.length; i++) a[i] = getValue(vars[i]);
        return a;
    }

    public double[] getReducedCosts(IloNumVar[] vars) throws IloException {
        double[] rc = lpResults(_reducedCosts);
        double[] a = new double[vars.length];
        for (int i = 0; i < a.length; i++) a[i] = rc[varIndex(vars[i], rc)];
        return a;
    }

    public double getDual(IloRange range) throws IloException {
        double[] d = lpResults(_duals);
        int i = ((CpxRange) range).getIndex().getValue();
        if (i < 0 || i >= d.length || _ranges.get(i) != range)
            throw new CpxException(1217, "CPLEX Error: row not in the solved model");
        return d[i];
    }

    public double[] getDuals(IloRange[] ranges) throws IloException {
        double[] a = new double[ranges.length];
        for (int i = 0; i < a.length; i++) a[i] = getDual(ranges[i]);
        return a;
    }

    public int getNnodes() {
        return (int) _nodes;
    }

    public Status getStatus() throws IloException {
        return _status;
    }

    /**
     * Clears the model and the stored results, but _status and _nodes keep their last values and
     * the object stays usable, whereas CPLEX's end() releases the object itself.
     */
    public void end() {
        _vars.clear();
        _ranges.clear();
        _objective = null;
        _values = null;
        _reducedCosts = null;
        _duals = null;
    }
}
