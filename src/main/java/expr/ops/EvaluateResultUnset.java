/*
 * The unset result: a single instance, because the constructor is private. Like the error, it has
 * no value and reports isErrorOrUnset as true.
 */
package expr.ops;

import proto.ProtoValue;

public final class EvaluateResultUnset extends EvaluateResult {
    public static final EvaluateResultUnset INSTANCE = new EvaluateResultUnset();

    private EvaluateResultUnset() {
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
