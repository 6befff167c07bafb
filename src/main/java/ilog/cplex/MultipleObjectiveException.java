package ilog.cplex;

import ilog.concert.IloException;

/** An exception that indicates multiple objectives were added.
 */ 

public class MultipleObjectiveException extends IloException {
    /**
     * Adds no fields; the type alone signals the condition.
     */
    private static final long serialVersionUID = 1210;
}
