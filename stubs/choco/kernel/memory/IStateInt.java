/* Stand-in for Choco 2's choco.kernel.memory.IStateInt: a backtrackable int, kept by Choco 4's
 * environment. */
package choco.kernel.memory;

public interface IStateInt {

	int get();

	void set(int value);
}
