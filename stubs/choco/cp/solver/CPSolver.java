/* Stand-in for Choco 2's choco.cp.solver.CPSolver: reads a model into Choco 4 variables and
 * constraints, hands propagation and worlds on to Choco 4, and runs a Choco 2 style search:
 * a chain of n-ary branchings explored depth first, one world per branch. */
package choco.cp.solver;

import choco.cp.solver.search.integer.branching.AssignVar;
import choco.cp.solver.search.integer.valiterator.IncreasingDomain;
import choco.cp.solver.search.integer.varselector.MinDomain;
import choco.cp.solver.variables.integer.IntDomainVarImpl;
import choco.kernel.memory.IEnvironment;
import choco.kernel.memory.IStateBool;
import choco.kernel.memory.IStateInt;
import choco.kernel.model.Model;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solution;
import choco.kernel.solver.Solver;
import choco.kernel.solver.branch.AbstractLargeIntBranching;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint;
import choco.kernel.solver.search.ValSelector;
import choco.kernel.solver.search.integer.IntVarSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chocosolver.solver.Cause;
import org.chocosolver.solver.propagation.PropagationEngine;
import org.chocosolver.solver.variables.IntVar;

public class CPSolver implements Solver {

	/** The first branching of the next generateSearchStrategy(), instead of the attached goal. */
	public AbstractLargeIntBranching tempGoal;
	/** Set by launch(): TRUE when a solution was found, FALSE when none exists, null when the
	 * time limit stopped the search first. */
	public Boolean feasible;

	private final org.chocosolver.solver.Model model = new org.chocosolver.solver.Model();
	private final PropagationEngine engine = model.getSolver().getEngine();
	private final IEnvironment environment = new Environment(model.getEnvironment());
	private final List<IntDomainVarImpl> vars = new ArrayList<IntDomainVarImpl>();
	private final Map<IntegerVariable, IntDomainVarImpl> varMap = new HashMap<IntegerVariable, IntDomainVarImpl>();
	/** Posted constraints and cuts that the next propagate() takes in. */
	private final List<Posted> pending = new ArrayList<Posted>();

	private AbstractLargeIntBranching attachedGoal;
	private final List<AbstractLargeIntBranching> addedGoals = new ArrayList<AbstractLargeIntBranching>();
	private IntVarSelector varSelector;
	private ValSelector valSelector;
	private boolean firstSolution = true;
	private long timeLimit = Long.MAX_VALUE;
	private IntDomainVar objective;
	private SearchStrategy strategy;

	public CPSolver() {
		// Every constraint is then added dynamically, so that it is propagated again after a
		// backtrack below the world of its first propagation.
		engine.initialize();
	}

	// ------------------------------------------------------------------ model and variables

	@Override
	public void read(Model m) {
		for (IntegerVariable v : m.getIntVars()) {
			if (varMap.containsKey(v)) continue;
			IntVar iv = v.getLowB() == v.getUppB() ? model.intVar(v.getName(), v.getLowB())
					: model.intVar(v.getName(), v.getLowB(), v.getUppB(), v.hasOption("cp:bound"));
			IntDomainVarImpl dv = new IntDomainVarImpl(this, iv);
			vars.add(dv);
			varMap.put(v, dv);
		}
		for (Constraint c : m.getConstraints()) {
			IntegerVariable[] cv = c.getVariables();
			IntVar[] iv = new IntVar[cv.length];
			for (int i = 0; i < cv.length; i++) iv[i] = varMap.get(cv[i]).getIntVar();
			c.build(model, iv).post();
		}
	}

	@Override
	public IntDomainVar getVar(IntegerVariable v) {
		return varMap.get(v);
	}

	@Override
	public IntDomainVar[] getVar(IntegerVariable... vs) {
		IntDomainVar[] res = new IntDomainVar[vs.length];
		for (int i = 0; i < vs.length; i++) res[i] = varMap.get(vs[i]);
		return res;
	}

	@Override
	public IntDomainVar[] getIntVars() {
		return vars.toArray(new IntDomainVar[0]);
	}

	// ------------------------------------------------------------------ posting and propagation

	/** Nothing runs before the next propagate() or launch(). */
	@Override
	public void post(SConstraint c) {
		pending.add(new Posted(c, getWorldIndex()));
	}

	/** v = value, a cut applied as a domain reduction at the next propagation. */
	public SConstraint eq(IntDomainVar v, int value) {
		return new Cut(v, value, value);
	}

	/** v >= value */
	public SConstraint geq(IntDomainVar v, int value) {
		return new Cut(v, value, Integer.MAX_VALUE);
	}

	/** v < value */
	public SConstraint lt(IntDomainVar v, int value) {
		return new Cut(v, Integer.MIN_VALUE, value - 1);
	}

	@Override
	public void propagate() throws ContradictionException {
		try {
			while (!pending.isEmpty()) {
				Posted p = pending.remove(0);
				if (p.constraint instanceof Cut) {
					((Cut) p.constraint).apply();
				} else {
					org.chocosolver.solver.constraints.Constraint c =
							((AbstractLargeIntSConstraint) p.constraint).getChoco4Constraint();
					// Posted after a worldPush(), a constraint goes when that world is popped.
					if (p.world > 0) model.postTemp(c);
					else model.post(c);
				}
			}
			engine.propagate();
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			engine.flush();
			throw new ContradictionException(e.c);
		}
	}

	// ------------------------------------------------------------------ worlds

	@Override
	public IEnvironment getEnvironment() {
		return environment;
	}

	@Override
	public int getWorldIndex() {
		return model.getEnvironment().getWorldIndex();
	}

	@Override
	public void worldPush() {
		model.getEnvironment().worldPush();
	}

	/** Pops worlds until w is the current one; what was posted in the popped worlds goes too. */
	@Override
	public void worldPopUntil(int w) {
		engine.flush();
		pending.removeIf(p -> p.world > w);
		model.getEnvironment().worldPopUntil(w);
	}

	// ------------------------------------------------------------------ search settings

	/** The first goal of the chain. */
	public void attachGoal(AbstractLargeIntBranching goal) {
		attachedGoal = goal;
	}

	/** Appends a goal to the chain. */
	public void addGoal(AbstractLargeIntBranching goal) {
		addedGoals.add(goal);
	}

	/** Takes effect at the next generateSearchStrategy(). */
	public void setFirstSolution(boolean firstSolution) {
		this.firstSolution = firstSolution;
	}

	/** In ms from the start of launch(); takes effect at the next generateSearchStrategy(). */
	public void setTimeLimit(long timeLimit) {
		this.timeLimit = timeLimit;
	}

	public void setMinimizationObjective(IntDomainVar objective) {
		this.objective = objective;
	}

	@Override
	public void setVarIntSelector(IntVarSelector selector) {
		varSelector = selector;
	}

	@Override
	public void setValIntSelector(ValSelector selector) {
		valSelector = selector;
	}

	/**
	 * The flag is ignored in this stub, while Choco 2 uses it to turn backtrack-limit monitoring
	 * on or off.
	 */
	@Override
	public void monitorBackTrackLimit(boolean b) {
	}

	/** Builds the search from tempGoal (else the attached goal) followed by the added goals, or
	 * from the selectors when there is no goal; then clears tempGoal. */
	public void generateSearchStrategy() {
		List<AbstractLargeIntBranching> goals = new ArrayList<AbstractLargeIntBranching>();
		AbstractLargeIntBranching first = tempGoal != null ? tempGoal : attachedGoal;
		if (first != null) goals.add(first);
		goals.addAll(addedGoals);
		if (goals.isEmpty()) {
			IntVarSelector vs = varSelector != null ? varSelector : new MinDomain(this, getIntVars());
			goals.add(valSelector != null ? new AssignVar(vs, valSelector) : new AssignVar(vs, new IncreasingDomain()));
		}
		strategy = new SearchStrategy(goals);
		tempGoal = null;
	}

	public void resetSearchStrategy() {
		strategy = null;
	}

	public SearchStrategy getSearchStrategy() {
		return strategy;
	}

	// ------------------------------------------------------------------ solving

	/**
	 * Propagates, then searches in a new world. In first-solution mode it stops at the first
	 * solution and stays there. Otherwise it goes on after each solution (a better one, when there
	 * is an objective), then goes back to the world it started in and sets the values of the last
	 * solution found, without propagating.
	 */
	public void launch() {
		SearchStrategy st = strategy;
		st.startTime = System.currentTimeMillis();
		st.launchWorld = getWorldIndex();
		try {
			propagate();
		} catch (ContradictionException e) {
			feasible = Boolean.FALSE;
			st.stopClock();
			return;
		}
		worldPush();
		Boolean found = st.explore();
		if (!st.firstSolution) {
			while (found == Boolean.TRUE) found = st.explore();
			worldPopUntil(st.launchWorld);
			if (st.nbSolutions > 0) {
				restoreSolution(st.solutions.get(0));
				found = Boolean.TRUE;
			}
		} else if (found != Boolean.TRUE) {
			worldPopUntil(st.launchWorld);
		}
		feasible = found;
		st.stopClock();
	}

	public Boolean isFeasible() {
		return feasible;
	}

	public Boolean solve() {
		firstSolution = true;
		generateSearchStrategy();
		launch();
		return feasible;
	}

	/** Goes on with the search of solve() to the next solution. */
	public Boolean nextSolution() {
		SearchStrategy st = strategy;
		Boolean found = st.explore();
		if (found != Boolean.TRUE) worldPopUntil(st.launchWorld);
		st.stopClock();
		return found;
	}

	public Boolean solveAll() {
		firstSolution = false;
		generateSearchStrategy();
		launch();
		return feasible;
	}

	/**
	 * restart is ignored here, so the search always goes on from the last solution, whereas Choco
	 * 2 restarts from the root after each solution when it is true.
	 */
	@Override
	public Boolean minimize(IntDomainVar objective, boolean restart) {
		this.objective = objective;
		firstSolution = false;
		generateSearchStrategy();
		launch();
		return feasible;
	}

	/** Sets the values of the solution, without propagating. */
	public void restoreSolution(Solution solution) {
		int[] values = solution.getValues();
		try {
			for (int i = 0; i < values.length; i++) vars.get(i).getIntVar().instantiateTo(values[i], Cause.Null);
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new IllegalStateException("the solution does not fit the current domains", e);
		}
	}

	// ------------------------------------------------------------------ statistics of the last search

	@Override
	public int getNodeCount() {
		return strategy == null ? 0 : strategy.nodeCount;
	}

	@Override
	public int getBackTrackCount() {
		return strategy == null ? 0 : strategy.backtrackCount;
	}

	/** In ms. */
	@Override
	public int getTimeCount() {
		return strategy == null ? 0 : strategy.timeCount;
	}

	@Override
	public int getNbSolutions() {
		return strategy == null ? 0 : strategy.nbSolutions;
	}

	public void printRuntimeSatistics() {
		System.out.println("Solutions: " + getNbSolutions() + ", time: " + getTimeCount() + " ms, nodes: "
				+ getNodeCount() + ", backtracks: " + getBackTrackCount());
	}

	/** One search: its goals, settings, branch stack, counters and kept solution. */
	public class SearchStrategy {

		private final List<AbstractLargeIntBranching> goals;
		private final boolean firstSolution = CPSolver.this.firstSolution;
		private final long timeLimit = CPSolver.this.timeLimit;
		private final IntDomainVar objective = CPSolver.this.objective;
		private final List<Frame> stack = new ArrayList<Frame>();
		private final List<Solution> solutions = new ArrayList<Solution>();
		private int nodeCount, backtrackCount, nbSolutions, timeCount, bestValue;
		private long startTime;
		private int launchWorld;
		private boolean atSolution;

		SearchStrategy(List<AbstractLargeIntBranching> goals) {
			this.goals = goals;
		}

		/** The kept solution, at index 0. */
		public List<Solution> getStoredSolutions() {
			return solutions;
		}

		/** Runs to the next solution (TRUE, staying there), to the end (FALSE) or to the time
		 * limit (null). */
		Boolean explore() {
			boolean down = !atSolution;
			atSolution = false;
			while (true) {
				if (System.currentTimeMillis() - startTime > timeLimit) return null;
				if (down) {
					nodeCount++;
					Frame f;
					try {
						f = select();
					} catch (ContradictionException e) {
						down = false;
						continue;
					}
					if (f == null) {
						recordSolution();
						atSolution = true;
						return Boolean.TRUE;
					}
					stack.add(f);
					down = goDown(f);
				} else {
					if (stack.isEmpty()) return Boolean.FALSE;
					Frame f = stack.get(stack.size() - 1);
					worldPopUntil(getWorldIndex() - 1);
					backtrackCount++;
					if (!goUp(f) || f.branching.finishedBranching(f.x, f.branch)) {
						stack.remove(stack.size() - 1);
					} else {
						f.branch = f.branching.getNextBranch(f.x, f.branch);
						down = goDown(f);
					}
				}
			}
		}

		/** The first goal of the chain with something to decide; null at a solution. */
		private Frame select() throws ContradictionException {
			for (AbstractLargeIntBranching b : goals) {
				Object x = b.selectBranchingObject();
				if (x != null) return new Frame(b, x, b.getFirstBranch(x));
			}
			return null;
		}

		private boolean goDown(Frame f) {
			worldPush();
			try {
				f.branching.goDownBranch(f.x, f.branch);
				propagateWithBound();
				return true;
			} catch (ContradictionException e) {
				return false;
			}
		}

		private boolean goUp(Frame f) {
			try {
				f.branching.goUpBranch(f.x, f.branch);
				propagateWithBound();
				return true;
			} catch (ContradictionException e) {
				return false;
			}
		}

		/** Once a solution is known, the objective must do strictly better. */
		private void propagateWithBound() throws ContradictionException {
			if (objective != null && nbSolutions > 0) objective.updateSup(bestValue - 1, -1);
			propagate();
		}

		private void recordSolution() {
			nbSolutions++;
			int[] values = new int[vars.size()];
			for (int i = 0; i < values.length; i++) values[i] = vars.get(i).getVal();
			solutions.clear();
			solutions.add(new Solution(values));
			if (objective != null) bestValue = objective.getVal();
		}

		void stopClock() {
			timeCount = (int) (System.currentTimeMillis() - startTime);
		}
	}

	/** A node of the search: its branching, object and current branch. */
	private static final class Frame {

		final AbstractLargeIntBranching branching;
		final Object x;
		int branch;

		Frame(AbstractLargeIntBranching branching, Object x, int branch) {
			this.branching = branching;
			this.x = x;
			this.branch = branch;
		}
	}

	private static final class Posted {

		final SConstraint constraint;
		final int world;

		Posted(SConstraint constraint, int world) {
			this.constraint = constraint;
			this.world = world;
		}
	}

	/** A solver-level cut: min <= var <= max. */
	private static final class Cut implements SConstraint {

		private final IntVar var;
		private final int min, max;

		Cut(IntDomainVar var, int min, int max) {
			this.var = ((IntDomainVarImpl) var).getIntVar();
			this.min = min;
			this.max = max;
		}

		void apply() throws org.chocosolver.solver.exception.ContradictionException {
			var.updateBounds(min, max, Cause.Null);
		}
	}

	/** Backtrackable values kept by Choco 4's environment. */
	private static final class Environment implements IEnvironment {

		private final org.chocosolver.memory.IEnvironment env;

		Environment(org.chocosolver.memory.IEnvironment env) {
			this.env = env;
		}

		@Override
		public IStateInt makeInt(int initialValue) {
			org.chocosolver.memory.IStateInt state = env.makeInt(initialValue);
			return new IStateInt() {
				@Override
				public int get() {
					return state.get();
				}

				@Override
				public void set(int value) {
					state.set(value);
				}
			};
		}

		@Override
		public IStateBool makeBool(boolean initialValue) {
			org.chocosolver.memory.IStateBool state = env.makeBool(initialValue);
			return new IStateBool() {
				@Override
				public boolean get() {
					return state.get();
				}

				@Override
				public void set(boolean value) {
					state.set(value);
				}
			};
		}
	}
}
