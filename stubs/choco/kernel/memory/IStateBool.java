/* Stand-in for Choco 2's choco.kernel.memory.IStateBool: a backtrackable boolean, kept by Choco 4's
 * environment. */
package choco.kernel.memory;

public interface IStateBool {

	boolean get();

	void set(boolean value);
}
