/*
 * Tests whether a value occurs in a list of values.
 */
package expr.ops;

import java.util.List;

import model.Values;
import proto.ProtoValue;

public final class ArrayFunctions {
    private ArrayFunctions() {
    }

    /**
     * TRUE when an element of values is equal to element, else FALSE.
     */
    public static EvaluateResult contains(ProtoValue element, List<ProtoValue> values) {
        // Scans in order and stops at the first equal element, and an empty list gives FALSE.
        // Equality is numeric across integer and double, so 2.0 is found in [1, 2].
        for (ProtoValue value : values) {
            if (Values.valuesEqual(element, value)) {
                return EvaluateResult.TRUE;
            }
        }
        return EvaluateResult.FALSE;
    }
}
