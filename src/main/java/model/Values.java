/*
 * Decides deep equality of values. Numbers go through Comparisons, so integers and doubles meet by
 * number. Arrays and maps recurse into their elements, and every other type falls back to
 * ProtoValue.equals. It also holds the marker that tags a map as a reserved type.
 */
package model;

import java.util.List;
import java.util.Map;

import proto.ProtoValue;

/**
 * Equality of values.
 */
public final class Values {
    /**
     * What a map's "__type__" field holds when the map stands for a reserved type rather than
     * plain data: the string "__reserved__".
     */
    public static final ProtoValue RESERVED_TYPE_VALUE = ProtoValue.stringValue("__reserved__");

    private Values() {
    }

    /**
     * An integer and a double are equal when their numbers are, and arrays and maps are equal
     * element by element. An absent value equals only an absent value.
     */
    public static boolean valuesEqual(ProtoValue left, ProtoValue right) {
        if (left == null || right == null) {
            // True only when both are absent, so an absent value never equals nullValue().
            return left == right;
        }
        int leftType = left.getValueTypeCase();
        // Routed through compare, so 1 equals 1.0 and NaN equals nothing, not even itself.
        if (Comparisons.isNumber(leftType) && Comparisons.isNumber(right.getValueTypeCase())) {
            return Comparisons.compare(left, right) == ComparisonResult.EQUAL;
        }
        if (leftType != right.getValueTypeCase()) {
            return false;
        }
        switch (leftType) {
            case ProtoValue.ARRAY_VALUE: {
                List<ProtoValue> leftValues = left.getArrayValue().getValuesList();
                List<ProtoValue> rightValues = right.getArrayValue().getValuesList();
                // The length check comes first, so the loop below never reads past the shorter
                // list.
                if (leftValues.size() != rightValues.size()) {
                    return false;
                }
                for (int i = 0; i < leftValues.size(); i++) {
                    if (!valuesEqual(leftValues.get(i), rightValues.get(i))) {
                        return false;
                    }
                }
                return true;
            }
            case ProtoValue.MAP_VALUE: {
                Map<String, ProtoValue> leftFields = left.getMapValue().getFieldsMap();
                Map<String, ProtoValue> rightFields = right.getMapValue().getFieldsMap();
                // Equal key sets mean that every key looked up below exists on the right; {a: 1}
                // against {b: 1} stops here.
                if (!leftFields.keySet().equals(rightFields.keySet())) {
                    return false;
                }
                for (Map.Entry<String, ProtoValue> field : leftFields.entrySet()) {
                    // Values compare recursively, so {a: 1} equals {a: 1.0}.
                    if (!valuesEqual(field.getValue(), rightFields.get(field.getKey()))) {
                        return false;
                    }
                }
                return true;
            }
            default:
                // Strings, booleans and null values use ProtoValue.equals, which matches the type
                // case and the stored object.
                return left.equals(right);
        }
    }
}
