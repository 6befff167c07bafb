/* Stand-in for Choco 2's choco.kernel.memory.IEnvironment: makes backtrackable values; the solver's
 * implementation hands them on to Choco 4's environment. */
package choco.kernel.memory;

public interface IEnvironment {

	IStateInt makeInt(int initialValue);

	IStateBool makeBool(boolean initialValue);
}
