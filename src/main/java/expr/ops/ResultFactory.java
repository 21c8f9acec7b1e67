/*
 * Wraps Java numbers and booleans as value results.
 */
package expr.ops;

import proto.ProtoValue;

public final class ResultFactory {
    private ResultFactory() {
    }

    public static EvaluateResultValue longValue(long value) {
        return new EvaluateResultValue(ProtoValue.integerValue(value));
    }

    public static EvaluateResultValue doubleValue(double value) {
        return new EvaluateResultValue(ProtoValue.doubleValue(value));
    }

    public static EvaluateResultValue booleanValue(boolean value) {
        // Returns the shared TRUE or FALSE and never a new instance, so boolean results can be
        // compared with ==.
        return value ? EvaluateResult.TRUE : EvaluateResult.FALSE;
    }
}
