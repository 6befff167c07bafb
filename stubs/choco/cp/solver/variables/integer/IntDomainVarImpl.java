/* Stand-in for Choco 2's choco.cp.solver.variables.integer.IntDomainVarImpl: a solver variable that
 * hands the work on to a Choco 4 IntVar, turning Choco 4 contradictions into Choco 2 ones. */
package choco.cp.solver.variables.integer;

import choco.kernel.common.util.iterators.DisposableIntIterator;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.variables.AbstractVar;
import choco.kernel.solver.variables.integer.IntDomain;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.ArrayList;
import java.util.List;

import org.chocosolver.solver.Cause;
import org.chocosolver.solver.ICause;
import org.chocosolver.solver.variables.IntVar;

public class IntDomainVarImpl extends AbstractVar implements IntDomainVar {

	private final Solver solver;
	private final IntVar var;
	/** The Choco 4 cause of each cause index given out by registerCause. */
	private final List<ICause> causes = new ArrayList<ICause>();

	public IntDomainVarImpl(Solver solver, IntVar var) {
		this.solver = solver;
		this.var = var;
	}

	public IntVar getIntVar() {
		return var;
	}

	/** Returns the cause index under which changes made by cause are not reported back to it. */
	public int registerCause(ICause cause) {
		causes.add(cause);
		return causes.size() - 1;
	}

	private ICause cause(int idx) {
		return idx < 0 ? Cause.Null : causes.get(idx);
	}

	private ContradictionException contradiction() {
		return new ContradictionException(this);
	}

	@Override
	public int getInf() {
		return var.getLB();
	}

	@Override
	public int getSup() {
		return var.getUB();
	}

	@Override
	public int getVal() {
		return var.getLB();
	}

	@Override
	public boolean isInstantiated() {
		return var.isInstantiated();
	}

	@Override
	public boolean hasEnumeratedDomain() {
		return var.hasEnumeratedDomain();
	}

	@Override
	public int getDomainSize() {
		return var.getDomainSize();
	}

	@Override
	public int getNextDomainValue(int v) {
		return var.nextValue(v);
	}

	@Override
	public boolean canBeInstantiatedTo(int v) {
		return var.contains(v);
	}

	/** Each iterator is new, so iterations over one variable can nest, and the domain may shrink
	 * while one runs. */
	@Override
	public IntDomain getDomain() {
		// This domain only hands out a new iterator on each call, unlike Choco 2's domain object,
		// which also answers bound and membership queries.
		return () -> new DisposableIntIterator() {
			private int current = Integer.MIN_VALUE;

			@Override
			public boolean hasNext() {
				return var.nextValue(current) != Integer.MAX_VALUE;
			}

			@Override
			public int next() {
				current = var.nextValue(current);
				return current;
			}
		};
	}

	@Override
	public boolean updateInf(int v, int cause) throws ContradictionException {
		try {
			return var.updateLowerBound(v, cause(cause));
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw contradiction();
		}
	}

	@Override
	public boolean updateSup(int v, int cause) throws ContradictionException {
		try {
			return var.updateUpperBound(v, cause(cause));
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw contradiction();
		}
	}

	@Override
	public boolean removeVal(int v, int cause) throws ContradictionException {
		try {
			return var.removeValue(v, cause(cause));
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw contradiction();
		}
	}

	@Override
	public boolean instantiate(int v, int cause) throws ContradictionException {
		try {
			return var.instantiateTo(v, cause(cause));
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw contradiction();
		}
	}

	@Override
	public void setVal(int v) throws ContradictionException {
		instantiate(v, -1);
	}

	@Override
	public void remVal(int v) throws ContradictionException {
		removeVal(v, -1);
	}

	@Override
	public void setSup(int v) throws ContradictionException {
		updateSup(v, -1);
	}

	@Override
	public Solver getSolver() {
		return solver;
	}

	@Override
	public String pretty() {
		return var.toString();
	}

	@Override
	public String toString() {
		return var.getName();
	}
}
