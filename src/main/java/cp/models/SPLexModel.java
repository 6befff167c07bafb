/*
 * Finds the smallest number K of weighted 0/1 matrices whose sum equals I, with the coefficient
 * total B fixed by createTheBVariable. Each non-zero cell gets a variable indexing one way to
 * split its value into coefficients, and O[v] counts how many matrices use coefficient v+1.
 * Per-row shortest-path constraints link the partitions to K, B and O. solve builds the model
 * once, then tries K from its propagated lower bound upward inside pushed solver worlds, falling
 * back to a greedy decomposition's solution. The chosen values are checked and then expanded into
 * explicit matrices for printing.
 */
package cp.models;

import caching.LoopStore;
import caching.SubsetsumStore;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.integer.branching.AssignVar;
import choco.cp.solver.search.integer.valiterator.IncreasingDomain;
import choco.cp.solver.search.integer.varselector.MinDomain;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.constraints.shortpath.BeamOnTimeSP;
import cp.constraints.shortpath.CardinalitySP;
import cp.constraints.shortpath.LagrangianRCSPP;
import cp.constraints.shortpath.OneBeamOnTimeSP;
import cp.framework.MultiLeafSolver;
import cp.search.IBTAssignVar;

import heuristic.HeuristicDecomposition;
import heuristic.greedy.NS_Decomposition;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import tests.ModelTest;

import utils.Utils;

public class SPLexModel extends MultiLeafSolver {


    protected boolean lagrangianRelaxation = false;

    protected int nbNonZero = 0, nbVal[]; //nbVal[v] is the number of cells whose value is v
    protected CPModel mod;
    protected CPSolver s;

    protected IntegerVariable K;
    /**
     * O[v] is how many matrices carry coefficient v+1.
     */
    protected IntegerVariable[] O;
    /**
     * P[i][j] is the index of the chosen partition of I[i][j]'s value; all zero cells share cst0.
     */
    protected IntegerVariable[][] P;
    protected IntegerVariable cst0;

    protected IntegerVariable optB;

    /**
     * Row order from Utils.getOrdering. Psvar row i holds the solver variables of row
     * bestRowOrder[i], and Psvar is what the partition branching receives.
     */
    protected int[] bestRowOrder;
    protected IntDomainVar[][] Psvar;

    protected boolean hybridLPCP = false;

    protected List<SConstraint> spcts;

    protected CardinalitySP[] lineCts;

    /**
     * World index taken right after root propagation and goal setup; failed K attempts pop back to
     * it.
     */
    protected int initworld;

	/**
	 * Branching on O, stored so that each solveForK can reinstall it.
	 */
	private AssignVar weightA;

    public SPLexModel(int[][] I1, int timelimit) {
        super(I1, timelimit);
        nbVal = new int[max_elem + 1];
        bestRowOrder = new int[I1.length];
        List<Integer> lr = Utils.getOrdering(I1, false);
        for (int i = 0; i < I1.length; i++) bestRowOrder[i] = lr.get(i);
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                if (I1[i][j] != 0) nbNonZero++;
                nbVal[I1[i][j]]++;
            }
        }
        spcts = new LinkedList<SConstraint>();
    }

    public void setLagrangianRelaxation() {
        lagrangianRelaxation = true;
    }

    public int getValueOfK() {
        return s.getVar(K).getVal();
    }

    public int getValueOfB() {
        return s.getVar(optB).getVal();
    }

    public int getValueOfObj() {
        return getValueOfK();
    }

    public void setHybrid() {
        hybridLPCP = true;
    }


    /**
     * Solving the problem.
     */
    @Override
    public int solve() {
        init();
        buildModelK();
        return bottomUpApproach();
    }

    public void createTheBVariable() {
        optB = Choco.constant("B*", B);
    }

    public void addOptionalConstraints() {
    }

    /**
     * Creating and posting the decomposition model in Choco,
     * then reading it into the solver and posting the line constraints.
     *
     * @return true
     */
    public boolean buildModelK() {
         /* Creation of domain variables */
        mod = new CPModel();
        createTheBVariable();
        createVariables();
        addVariablesToSolver();
        /* post the constraints */
        addCoreConstraints();

        addSymBreakConstraints();
        addOptionalConstraints();
        s = new CPSolver();
        s.read(mod);

        Psvar = new IntDomainVar[m][n];
        for (int i = 0; i < m; i++) {
            int r = bestRowOrder[i];
            System.arraycopy(s.getVar(P[r]), 0, Psvar[i], 0, n);
        }
        // Line constraints are posted straight into the solver after read, since they are
        // solver-level constraints built on s.getVar.
        addLineConstraints();
        return true;
    }

    public boolean timeLimitReached() {
        return (int) (System.currentTimeMillis() - startTime) > (timeLimit * 1000L);
    }

    protected void createVariables() {
        cst0 = Choco.constant("Zero", 0);
        // K and each O[v] range up to B: every coefficient is at least 1, so no count can exceed
        // B.
        final int ksup = B;
        K = Choco.makeIntVar("K", 0, ksup);
        O = new IntegerVariable[max_elem];
        P = new IntegerVariable[m][n];
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                if (I[i][j] == 0) {
                    P[i][j] = cst0;
                } else {
                    // The domain is the index range of this value's partitions in SubsetsumStore.
                    P[i][j] = Choco.makeIntVar("P" + i + "," + j, 0, SubsetsumStore.getNbPart(I[i][j]) - 1);
                }
            }
        }
        for (int v = 0; v < max_elem; v++) {
            O[v] = Choco.makeIntVar("O" + (v + 1), 0, ksup);
        }
    }

    protected void addVariablesToSolver() {
        mod.addVariables("cp:enum", O);
        mod.addVariables("cp:enum", K);
        mod.addVariable(cst0);
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                mod.addVariables("cp:enum", P[i][j]);
            }
        }
    }

    protected void addCoreConstraints() {
        int[] coef = new int[O.length];
        for (int i = 0; i < coef.length; i++) coef[i] = i + 1;
        // B equals the sum of (v+1)*O[v], and K equals the sum of O. For example, O = [2,0,1]
        // gives B = 2+3 = 5 and K = 3.
        mod.addConstraint(Choco.eq(Choco.scalar(O, coef), optB));
        mod.addConstraint(Choco.eq(Choco.sum(O), K));
    }

    protected void addLineConstraints() {
        lineCts = new CardinalitySP[m];
        for (int i = 0; i < m; i++) {
            lineCts[i] = new CardinalitySP(s.getVar(P[i]), s.getVar(K), I[i]);
            s.post(lineCts[i]);
            spcts.add(lineCts[i]);

            BeamOnTimeSP ct2 = new BeamOnTimeSP(s.getVar(P[i]), s.getVar(optB), I[i]);
            s.post(ct2);
            spcts.add(ct2);

            // One constraint per coefficient value b links the row to O[b-1].
            for (int b = 1; b <= max_elem; b++) {
                OneBeamOnTimeSP ct3 = new OneBeamOnTimeSP(s.getVar(P[i]), s.getVar(O[b - 1]), I[i], b);
                s.post(ct3);
                spcts.add(ct3);
            }
        }
        if(lagrangianRelaxation){
            for (int i = 0; i < m; i++) {
                // Mline is the row's largest value, passed to LagrangianRCSPP.
                int Mline = -1;
                for (int j = 0; j < n; j++) {
                    if (Mline < I[i][j]) {
                        Mline = I[i][j];
                    }
                }
                s.post(new LagrangianRCSPP(s.getVar(P[i]),s.getVar(O),s.getVar(optB),s.getVar(K), I[i], Mline));
            }
        }
    }

    protected void addSymBreakConstraints() {
        for (int i = 0; i < m; i++) {
            for (int j = 1; j < n; j++) {
                if (I[i][j] == I[i][j - 1]) {
                    // if adjacent cells of a line have the same value, then they must be the same partition.
                    mod.addConstraint(Choco.eq(P[i][j], P[i][j - 1]));
                }
            }
        }
    }

    /**
     * this method can be replaced to use a better lower bound for the number of partition needed
     */
    public void addALowerBoundForK() throws ContradictionException {
    }

    /**
     * solveForK() is responsible for removing, adding cuts/constraints and
     * establishing search strategy and doing the search
     *
     * @param cval
     * the value that we try
     * @return true if there is a solution
     */

    public boolean solveForK(int cval) {
        // The pushed world holds the K cut. On failure it is undone by popping to initworld; on
        // success it is kept, so the solution values stay readable.
        s.worldPush();
        if (ModelTest.debug) System.out.println("TRY K = " + cval + " nodes " + nbnodes);

        SConstraint cut = s.eq(s.getVar(K), cval);
        s.post(cut);
        
        s.tempGoal = weightA;

        int elapsedtime = (int) (System.currentTimeMillis() - startTime);
        // Gives only the remaining budget: a 10 s limit with 3500 ms elapsed leaves 6500 ms.
        s.setTimeLimit(timeLimit * 1000L - elapsedtime);

        s.generateSearchStrategy();
        s.setFirstSolution(true);
        s.launch();

        // isFeasible may be null; null counts as no solution.
        boolean solfound = s.isFeasible() == null ? false : s.isFeasible();

        if (!solfound) {
            s.worldPopUntil(initworld);
           	nbnodes += s.getNodeCount();
            s.resetSearchStrategy();
        } else nbnodes += s.getNodeCount();

        return solfound;
    }

    /**
     * the classical technique to reach the optimum is to iterate the try of
     * each K by increasing K from the lower bound LB.
     * here we try each K from LB up to the heuristic upper bound by step of 1
     * and the first for which there is a solution found is the optimal one.
     * If none is found, the heuristic solution is restored.
     */
    public int bottomUpApproach() {
        // This root world holds the lower bound and root propagation; initworld is recorded above
        // it, so later pops keep both.
        s.worldPush();
        try {
            addALowerBoundForK();
            s.propagate();
        } catch (ContradictionException e) {
            throw new Error("problem inconsistent at root node !");
        }

        // Branches first on occurrence variables, smallest domain first and lowest value first,
        // then on the row partitions.
        weightA = new AssignVar(new MinDomain(s, s.getVar(O)), new IncreasingDomain());
        IBTAssignVar partitionA = new IBTAssignVar(s, Psvar, I, s.getVar(O));

        s.attachGoal(weightA);
        s.addGoal(partitionA);

        // The first K tried is K's lower bound after root propagation, also stored as lb.
        int cval = s.getVar(K).getInf();
        lb = cval;
        initworld = s.getWorldIndex();

        boolean solfound = false;
        //Get the initial decomposition using NS
        HeuristicDecomposition hdecomp = new NS_Decomposition();
        int[][][] upperbound = hdecomp.getDecomposition(I);
        int ub = hdecomp.getK();

        // Stops at the greedy K, since ub is already reached by the heuristic. E.g. with lb 3 and
        // ub 5, the loop tries K = 3 and 4; if both fail, the heuristic solution with K = 5 is
        // restored and cval ends at 5.
        while (cval < ub && !solfound && !timeLimitReached()) {
            solfound = solveForK(cval);
            if (!solfound) cval++;
        }
        if (!solfound && timeLimitReached()) {
            // -1 marks a timeout without a solution. Nothing is then checked nor restored.
            cval = -1;
        } else {
            if (!solfound) {
                restoreHeuristicSolution(upperbound, hdecomp);
            }
            solutionChecker();
        }
        if (ModelTest.printOutPut) outputSolution2(cval != -1);

        return cval;
    }

    /**
     * Writes the greedy solution straight into the variables with setVal. A contradiction means it
     * breaks a posted constraint and is turned into an Error.
     */
    public void restoreHeuristicSolution(int[][][] heurisol, HeuristicDecomposition hdeco) {
        try {
            //first restore K and B
            s.getVar(K).setVal(hdeco.getK());
            s.getVar(optB).setVal(hdeco.getB());

            addSolutionRestoration(hdeco);

            //then set the occurrence and partition variables
            int[] ws = hdeco.getWeights();
            // occ is indexed by coefficient, so index 0 stays unused. E.g. weights [1,1,3] set
            // O[0]=2, O[1]=0 and O[2]=1.
            int[] occ = new int[O.length + 1];

            for (int i = 0; i < ws.length; i++) {
                occ[ws[i]]++;
            }
            for (int i = 0; i < O.length; i++) {
                s.getVar(O[i]).setVal(occ[i + 1]);
            }
            for (int i = 0; i < m; i++) {
                for (int j = 0; j < n; j++) {
                    // Each heuristic cell entry is converted into the matching partition index.
                    s.getVar(P[i][j]).setVal(LoopStore.getPartitionIndex_lineartime(heurisol[i][j]));
                }
            }

        } catch (ContradictionException e) {
            throw new Error("error in restoring the heuristic solution " + e.getContradictionCause());
        }
    }

    public void addSolutionRestoration(HeuristicDecomposition hdecomp) throws ContradictionException {
    }

    /**
     * Prints B, K and each O, then for each row and each used coefficient the per-column
     * occurrence counts followed by the intervals they need.
     */
    public void outputSolution2(boolean feas) {
        if (!feas) {
            System.out.println("No solution found");
        } else {
            int Ksol = s.getVar(K).getVal();
            System.out.println("B* = " + s.getVar(optB).getVal());
            System.out.println("K* = " + Ksol);
            System.out.println("");
            System.out.println("Occurrences of each Coefficient");
            String coefs = "", ovars = "";
            for (int i = 0; i < max_elem; i++) {
                coefs += pnum(i + 1);
                ovars += pnum(s.getVar(O[i]).getVal());
            }
            System.out.println("  " + coefs);
            System.out.println("  " + ovars);
            System.out.println("");
            System.out.println("Canonical Decomposition");
            for (int i = 0; i < m; i++) {
                String header = "i=" + pnum(i + 1) + " ";
                for (int j = 0; j < max_elem; j++) {
                    int occ = s.getVar(O[j]).getVal();
                    // only display coefficients in solutions
                    int exp = 0, prevocc = 0;
                    if (occ != 0) {
                        header += "b=" + pnum(j + 1) + " ";
                        for (int k = 0; k < n; k++) {
                            int part = s.getVar(P[i][k]).getVal();
                            int nbocc = I[i][k] == 0 ? 0 : SubsetsumStore.getOccPart(I[i][k], part)[j + 1];
                            header += (pnum(nbocc));
                            // Sums the rises in the occurrence profile, which gives the number of
                            // intervals needed: counts 0,1,2,1,1 give 1+1 = 2.
                            exp += Math.max(nbocc - prevocc, 0);
                            prevocc = nbocc;
                        }
                        System.out.println(header + " | " + exp);
                        header = "      ";
                    }
                }
                System.out.println("");
            }
        }
        printSolution();
    }

    /**
     * Throws an Error unless K and B match O and every row fits in the matrices available for each
     * coefficient.
     */
    public void solutionChecker() {
        int Ksol = s.getVar(K).getVal();
        int sum = 0;
        int scalar = 0;
        for (int i = 0; i < max_elem; i++) {
            sum += s.getVar(O[i]).getVal();
            scalar += (i + 1) * s.getVar(O[i]).getVal();
        }
        if (Ksol != sum) throw new Error("Error on K in solution " + Ksol + " != " + sum);
        if (s.getVar(optB).getVal() != scalar)
            throw new Error("Error on B in solution " + s.getVar(optB).getVal() + " != " + scalar);

        //each line must need at most O[j] intervals of coefficient j+1
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < max_elem; j++) {
                int exp = 0, prevocc = 0;
                for (int k = 0; k < n; k++) {
                    int part = s.getVar(P[i][k]).getVal();
                    if (part > 100000) throw new Error("partition invalid in solution");
                    int nbocc = I[i][k] == 0 ? 0 : SubsetsumStore.getOccPart(I[i][k], part)[j + 1];
                    exp += Math.max(nbocc - prevocc, 0);
                    prevocc = nbocc;
                }
                // A row needing more intervals of coefficient j+1 than there are matrices with
                // that coefficient cannot be realized.
                if (exp > s.getVar(O[j]).getVal())
                    throw new Error("Error on Convexity line " + i);
            }
        }
    }

    public void printPartitionDomain() {
        for (int i = 2; i < 16; i++) {
            System.out.println("Indexes of models of " + i + " : ");
            for (int j = 0; j < SubsetsumStore.getNbPart(i); j++) {
                int[] part = SubsetsumStore.getPart(i, j);
                System.out.println(j + " " + Arrays.toString(part));
            }
        }
    }

    public int[] coef;
    public int[][][] mats;

    /**
     * Expands the solution into explicit matrices. coef lists each coefficient once per occurrence
     * in increasing order (O = [2,0,1] gives [1,1,3]), and each cell's occurrences are then
     * assigned to matrices with that coefficient.
     */
    public void build() {
        int Ksol = s.getVar(K).getVal();
        coef = new int[Ksol];
        mats = new int[Ksol][m][n];
        int cpt = 0;
        for (int i = 0; i < max_elem; i++) {
            int nb = s.getVar(O[i]).getVal();
            for (int j = 0; j < nb; j++) {
                coef[cpt] = i + 1;
                cpt++;
            }
        }
        // now the coefficients are set , let's set the values
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < max_elem; j++) {
                int occ = s.getVar(O[j]).getVal();
                if (occ != 0) {
                    for (int k = 0; k < n; k++) {
                        int part = s.getVar(P[i][k]).getVal();
                        int nbocc = I[i][k] == 0 ? 0 : SubsetsumStore.getOccPart(I[i][k], part)[j + 1];
                        if (nbocc > 0) setOneValue(j + 1, nbocc, i, k);
                    }
                }
            }
        }
    }

    /**
     * Sets a 1 at (i,j) in the first nbocc matrices with coefficient c whose row i still allows
     * it; running out of such matrices first is an Error.
     */
    public void setOneValue(int c, int nbocc, int i, int j) {
        int nbOneLeft = nbocc;
        for (int k = 0; k < coef.length; k++) {
            if (coef[k] == c && isOpen(i, j, k)) {
                mats[k][i][j] = 1;
                nbOneLeft--;
                if (nbOneLeft == 0) return;
            }
        }
        throw new Error("one element was not placed !");
    }

    /**
     * Scans leftward from j-1: once a 0 is seen, any earlier 1 means row i's interval has closed,
     * so a 1 at j would start a second interval. For row 1 1 0 and j = 3, k = 2 is 0 and k = 1 is
     * 1, so the result is false.
     */
    public boolean isOpen(int i, int j, int idxMat) {
        boolean meetzero = false;
        for (int k = j - 1; k >= 0; k--) {
            if (!meetzero && mats[idxMat][i][k] == 0) meetzero = true;
            else if (meetzero && mats[idxMat][i][k] == 1) return false;
        }
        return true;
    }

    /**
     * prints a nice complete decomposition
     */
    @Override
    public void printSolution() {
        // Rebuilds coef and mats from the current solution on every call.
        build();
        System.out.println("One complete decomposition (boolean matrices) :");
        for (int i = 0; i < coef.length; i++) {
            System.out.println("Coef: " + coef[i]);
            for (int j = 0; j < m; j++) {
                System.out.println("" + arrayToString(mats[i][j]));
            }
        }
    }

    public String arrayToString(int[] array) {
        String s = "";
        for (int i = 0; i < array.length; i++) {
            s += array[i] + (i == array.length - 1 ? "" : " ");
        }
        return s;
    }
}
