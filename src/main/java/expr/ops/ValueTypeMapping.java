/*
 * Example: INTEGER_VALUE, type case 3, sits at index 2 and holds 5; DOUBLE_VALUE, type case 4,
 * sits at index 3 and holds 6.
 */
package expr.ops;

/**
 * The kind that the arithmetic and membership operators give each value type, indexed by
 * IntEnums.ordinal of the type case: 1 the null value, 2 array, 5 integer, 6 double, 0 any other.
 */
final class ValueTypeMapping {
    // null, boolean, integer, double, array, string, map
    static final int[] mapping = {1, 0, 5, 6, 2, 0, 0};

    private ValueTypeMapping() {
    }
}
