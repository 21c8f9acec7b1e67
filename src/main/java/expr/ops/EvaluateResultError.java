/*
 * The error result: a single instance, because the constructor is private, so callers test for it
 * with ==. It holds no value.
 */
package expr.ops;

import proto.ProtoValue;

public final class EvaluateResultError extends EvaluateResult {
    public static final EvaluateResultError INSTANCE = new EvaluateResultError();

    private EvaluateResultError() {
    }

    @Override
    public boolean isErrorOrUnset() {
        return true;
    }

    @Override
    public ProtoValue getValue() {
        return null;
    }
}
