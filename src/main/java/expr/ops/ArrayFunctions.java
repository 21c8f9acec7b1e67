package expr.ops;

import com.google.protobuf.I;

import model.Values;
import proto.ProtoValue;

public final class ArrayFunctions {
    public static final ArrayFunctionsCompanion COMPANION = new ArrayFunctionsCompanion();

    private ArrayFunctions() {
    }

    /**
     * TRUE when an element of values is equal to element, else FALSE.
     */
    public static EvaluateResult contains(ProtoValue element, I<ProtoValue> values) {
        for (ProtoValue value : values) {
            if (Values.valuesEqual(element, value)) {
                return EvaluateResult.TRUE;
            }
        }
        return EvaluateResult.FALSE;
    }
}
