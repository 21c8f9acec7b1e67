/*
 * Computes a three-way order for two values, or UNORDERED when none exists. It branches on the
 * type cases: numbers first, then a type mismatch, then a switch on the type. Arrays recurse back
 * into compare element by element. Values reuses isNumber and compare for numeric equality.
 */
package model;

import java.util.List;

import proto.ProtoValue;

/**
 * Orders two values. Values of one type order by value: integers and doubles with each other by
 * number, strings, booleans, and arrays element by element. Values of different types, NaN, and an
 * absent value have no order.
 */
public final class Comparisons {
    private Comparisons() {
    }

    public static ComparisonResult compare(ProtoValue left, ProtoValue right) {
        // An absent value on either side gives UNORDERED, so two absent values are never EQUAL
        // here.
        if (left == null || right == null) {
            return ComparisonResult.UNORDERED;
        }
        int leftType = left.getValueTypeCase();
        int rightType = right.getValueTypeCase();
        if (isNumber(leftType) && isNumber(rightType)) {
            // Two integers compare as longs because doubles lose precision past 2^53. Converted to
            // double, 2^53 and 2^53 + 1 would become the same value and compare EQUAL.
            if (leftType == ProtoValue.INTEGER_VALUE && rightType == ProtoValue.INTEGER_VALUE) {
                return of(Long.compare(left.getIntegerValue(), right.getIntegerValue()));
            }
            // A mixed pair converts the integer to a double, so 1 against 1.5 compares 1.0 < 1.5.
            double leftDouble = toDouble(left);
            double rightDouble = toDouble(right);
            if (leftDouble < rightDouble) {
                return ComparisonResult.LESS;
            }
            if (leftDouble > rightDouble) {
                return ComparisonResult.GREATER;
            }
            // Only NaN is neither less, greater nor equal
            return leftDouble == rightDouble ? ComparisonResult.EQUAL : ComparisonResult.UNORDERED;
        }
        // Once past the number branch, values of different types never order, such as an integer
        // against a string.
        if (leftType != rightType) {
            return ComparisonResult.UNORDERED;
        }
        switch (leftType) {
            case ProtoValue.STRING_VALUE:
                // String.compareTo orders by UTF-16 code units, character by character, so "ab" <
                // "b" whatever the lengths.
                return of(left.getStringValue().compareTo(right.getStringValue()));
            case ProtoValue.BOOLEAN_VALUE:
                // false orders before true.
                return of(Boolean.compare(left.getBooleanValue(), right.getBooleanValue()));
            case ProtoValue.ARRAY_VALUE:
                return compareArrays(left.getArrayValue().getValuesList(), right.getArrayValue().getValuesList());
            // Null values and maps land here, so even two nullValue() compare UNORDERED.
            default:
                return ComparisonResult.UNORDERED;
        }
    }

    /**
     * Package-visible so that Values can apply the same number test.
     */
    static boolean isNumber(int type) {
        return type == ProtoValue.INTEGER_VALUE || type == ProtoValue.DOUBLE_VALUE;
    }

    private static double toDouble(ProtoValue number) {
        return number.getValueTypeCase() == ProtoValue.INTEGER_VALUE ? number.getIntegerValue() : number.getDoubleValue();
    }

    private static ComparisonResult of(int comparison) {
        // Collapses any compareTo-style int to its sign: -5 gives LESS and 0 gives EQUAL.
        return comparison < 0 ? ComparisonResult.LESS : comparison > 0 ? ComparisonResult.GREATER : ComparisonResult.EQUAL;
    }

    /**
     * The first pair of elements that is not equal decides; where one array is a prefix of the
     * other, the shorter one is less.
     */
    private static ComparisonResult compareArrays(List<ProtoValue> left, List<ProtoValue> right) {
        // An UNORDERED element pair ends the loop and makes the whole arrays UNORDERED, as with
        // [1] against ["1"].
        for (int i = 0; i < left.size() && i < right.size(); i++) {
            ComparisonResult result = compare(left.get(i), right.get(i));
            if (result != ComparisonResult.EQUAL) {
                return result;
            }
        }
        // When all shared elements are equal, the lengths decide: [1] against [1, 0] is 1 < 2, so
        // LESS. Two empty arrays are EQUAL.
        return of(Integer.compare(left.size(), right.size()));
    }
}
