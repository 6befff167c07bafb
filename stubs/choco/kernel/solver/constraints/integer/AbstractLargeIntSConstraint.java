/* Stand-in for Choco 2's choco.kernel.solver.constraints.integer.AbstractLargeIntSConstraint: the
 * base of the project's constraints. Each one is run by a Choco 4 propagator (the Adapter below)
 * that calls the Choco 2 hooks on the variable events it receives. */
package choco.kernel.solver.constraints.integer;

import choco.cp.solver.variables.integer.IntDomainVarImpl;
import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.Arrays;

import org.chocosolver.solver.constraints.Constraint;
import org.chocosolver.solver.constraints.Propagator;
import org.chocosolver.solver.constraints.PropagatorPriority;
import org.chocosolver.solver.variables.IntVar;
import org.chocosolver.solver.variables.delta.IIntDeltaMonitor;
import org.chocosolver.solver.variables.events.IntEventType;
import org.chocosolver.solver.variables.events.PropagatorEventType;
import org.chocosolver.util.ESat;
import org.chocosolver.util.procedure.SafeIntProcedure;

public abstract class AbstractLargeIntSConstraint implements SConstraint {

	/** Event mask bits of getFilteredEventMask. */
	public static final int INCINF = 1, DECSUP = 2, REMVAL = 4, INSTINT = 8;

	/** A copy of the constructor's array; one variable may stand at several positions. */
	public IntDomainVar[] vars;
	/** cIndices[i] is the cause under which changes to vars[i] are not reported back here. */
	public int[] cIndices;
	public Solver solver;

	private final Adapter adapter;
	private final Constraint constraint;

	public AbstractLargeIntSConstraint(IntDomainVar[] vars) {
		this.vars = vars.clone();
		this.solver = vars[0].getSolver();
		IntVar[] ivars = new IntVar[vars.length];
		for (int i = 0; i < vars.length; i++) ivars[i] = ((IntDomainVarImpl) vars[i]).getIntVar();
		adapter = new Adapter(ivars);
		constraint = new Constraint(getClass().getSimpleName(), adapter);
		cIndices = new int[vars.length];
		for (int i = 0; i < vars.length; i++) cIndices[i] = ((IntDomainVarImpl) vars[i]).registerCause(adapter);
	}

	/** The Choco 4 constraint that the solver posts. */
	public Constraint getChoco4Constraint() {
		return constraint;
	}

	/** Which events on vars[idx] wake the hooks: INCINF, DECSUP, REMVAL, INSTINT bits. An
	 * instantiation counts as all four, a bound change also as a removal. */
	public int getFilteredEventMask(int idx) {
		return INCINF | DECSUP | REMVAL | INSTINT;
	}

	public abstract void propagate() throws ContradictionException;

	/** The first propagation after posting. */
	public void awake() throws ContradictionException {
		propagate();
	}

	public void awakeOnInst(int idx) throws ContradictionException {
		propagate();
	}

	public void awakeOnInf(int idx) throws ContradictionException {
		constAwake(false);
	}

	public void awakeOnSup(int idx) throws ContradictionException {
		constAwake(false);
	}

	public void awakeOnRem(int idx, int v) throws ContradictionException {
		constAwake(false);
	}

	public void awakeOnRemovals(int idx, DisposableIntIterator deltaDomain) throws ContradictionException {
		while (deltaDomain.hasNext()) awakeOnRem(idx, deltaDomain.next());
	}

	/** Schedules one propagate() after the pending variable events. */
	public void constAwake(boolean isInitialPropagation) {
		// The flag is ignored here; in Choco 2, true asks for the initial propagation.
		adapter.scheduleCoarse();
	}

	public void fail() throws ContradictionException {
		throw new ContradictionException(this);
	}

	/** Runs the Choco 2 hooks from Choco 4's propagation engine. */
	private final class Adapter extends Propagator<IntVar> {

		private final IIntDeltaMonitor[] monitors;
		private boolean inFineEvent;

		Adapter(IntVar[] ivars) {
			super(ivars, PropagatorPriority.VERY_SLOW, true);
			monitors = new IIntDeltaMonitor[ivars.length];
			for (int i = 0; i < ivars.length; i++) monitors[i] = ivars[i].monitorDelta(this);
		}

		@Override
		public int getPropagationConditions(int idx) {
			int mask = getFilteredEventMask(idx), conditions = 0;
			if ((mask & INCINF) != 0) conditions |= IntEventType.INCLOW.getMask();
			if ((mask & DECSUP) != 0) conditions |= IntEventType.DECUPP.getMask();
			if ((mask & REMVAL) != 0) conditions |= IntEventType.REMOVE.getMask();
			if ((mask & INSTINT) != 0) conditions |= IntEventType.INSTANTIATE.getMask();
			return conditions;
		}

		void scheduleCoarse() {
			// Outside an event the engine is already running a coarse propagation of this one.
			if (!inFineEvent) return;
			try {
				forcePropagate(PropagatorEventType.CUSTOM_PROPAGATION);
			} catch (org.chocosolver.solver.exception.ContradictionException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void propagate(int evtmask) throws org.chocosolver.solver.exception.ContradictionException {
			try {
				if (PropagatorEventType.isFullPropagation(evtmask)) {
					for (IIntDeltaMonitor m : monitors) m.startMonitoring();
					awake();
				} else {
					AbstractLargeIntSConstraint.this.propagate();
				}
			} catch (ContradictionException e) {
				fails();
			}
		}

		@Override
		public void propagate(int idx, int mask) throws org.chocosolver.solver.exception.ContradictionException {
			int filter = getFilteredEventMask(idx);
			boolean inst = IntEventType.isInstantiate(mask);
			inFineEvent = true;
			try {
				if (inst && (filter & INSTINT) != 0) awakeOnInst(idx);
				if ((inst || IntEventType.isInclow(mask)) && (filter & INCINF) != 0) awakeOnInf(idx);
				if ((inst || IntEventType.isDecupp(mask)) && (filter & DECSUP) != 0) awakeOnSup(idx);
				if ((filter & REMVAL) != 0) awakeOnRemovals(idx, removedValues(idx));
			} catch (ContradictionException e) {
				fails();
			} finally {
				inFineEvent = false;
			}
		}

		/** The values removed from vars[idx] since last asked, except by this constraint itself. */
		private DisposableIntIterator removedValues(int idx) {
			RemovedValues removed = new RemovedValues();
			monitors[idx].forEachRemVal(removed);
			return removed;
		}

		@Override
		public ESat isEntailed() {
			return ESat.UNDEFINED;
		}
	}

	/** Collects the values of a delta, then iterates over them. */
	private static final class RemovedValues extends DisposableIntIterator implements SafeIntProcedure {

		private int[] values = new int[8];
		private int size, next;

		@Override
		public void execute(int v) {
			if (size == values.length) values = Arrays.copyOf(values, 2 * size);
			values[size++] = v;
		}

		@Override
		public boolean hasNext() {
			return next < size;
		}

		@Override
		public int next() {
			return values[next++];
		}
	}
}
