/*
 * Base of the three result kinds. NULL, TRUE and FALSE are shared instances, so results can be
 * compared by identity.
 */
package expr.ops;

import proto.ProtoValue;

/**
 * What evaluating an expression gives: a value, an error, or unset.
 */
public abstract class EvaluateResult {
    public static final EvaluateResultValue NULL = new EvaluateResultValue(ProtoValue.nullValue());
    public static final EvaluateResultValue TRUE = new EvaluateResultValue(ProtoValue.booleanValue(true));
    public static final EvaluateResultValue FALSE = new EvaluateResultValue(ProtoValue.booleanValue(false));

    /**
     * True for both error and unset, so telling those two apart takes an identity check against
     * their instances.
     */
    public abstract boolean isErrorOrUnset();

    /**
     * The value, or null when there is none.
     */
    public abstract ProtoValue getValue();
}
