/* Stand-in for Choco 2's choco.kernel.solver.ContradictionException: thrown when a domain would
 * become empty or a constraint fails. Made without a stack trace, as search throws many. */
package choco.kernel.solver;

public class ContradictionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final transient Object cause;

	public ContradictionException(Object cause) {
		super(String.valueOf(cause), null, false, false);
		this.cause = cause;
	}

	public Object getContradictionCause() {
		return cause;
	}
}
