/*
 * A result that carries a value. The constructor also takes null, which gives a result with no
 * value that is still not an error or unset.
 */
package expr.ops;

import proto.ProtoValue;

public final class EvaluateResultValue extends EvaluateResult {
    private final ProtoValue value;

    public EvaluateResultValue(ProtoValue value) {
        this.value = value;
    }

    @Override
    public boolean isErrorOrUnset() {
        return false;
    }

    @Override
    public ProtoValue getValue() {
        return value;
    }
}
