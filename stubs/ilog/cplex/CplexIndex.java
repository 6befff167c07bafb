// Stands in for CPLEX's class CplexIndex (ilog.cplex); the stand-in hands the solving to Google OR-Tools.
package ilog.cplex;

import java.io.Serializable;

/** Position of a variable or a row in the stand-in's model. */
public class CplexIndex implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int _value;

    public CplexIndex(int value) { _value = value; }

    public int getValue() { return _value; }
}
