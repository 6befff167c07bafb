/* Stand-in for Choco 2's choco.kernel.solver.variables.integer.IntDomainVar: an integer variable of
 * a solver. The int argument of updateInf, updateSup, removeVal and instantiate is the cause: a
 * constraint's cIndices[i] keeps the change from being reported back to that constraint, -1
 * reports it to all. setVal, remVal and setSup report to all. */
package choco.kernel.solver.variables.integer;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;

public interface IntDomainVar {

	int getInf();

	int getSup();

	/** The lower bound, also when the variable is not instantiated. */
	int getVal();

	boolean isInstantiated();

	boolean hasEnumeratedDomain();

	int getDomainSize();

	int getNextDomainValue(int v);

	boolean canBeInstantiatedTo(int v);

	IntDomain getDomain();

	boolean updateInf(int v, int cause) throws ContradictionException;

	boolean updateSup(int v, int cause) throws ContradictionException;

	boolean removeVal(int v, int cause) throws ContradictionException;

	boolean instantiate(int v, int cause) throws ContradictionException;

	void setVal(int v) throws ContradictionException;

	void remVal(int v) throws ContradictionException;

	void setSup(int v) throws ContradictionException;

	Solver getSolver();

	String pretty();
}
