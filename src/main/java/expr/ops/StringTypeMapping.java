/*
 * Example: NULL_VALUE, type case 1, sits at index 0 and holds 1; STRING_VALUE, type case 6, sits
 * at index 5 and holds 2.
 */
package expr.ops;

/**
 * The kind that the string operators give each value type, indexed by IntEnums.ordinal of the
 * type case: 1 the null value, 2 string, 0 any other.
 */
final class StringTypeMapping {
    // null, boolean, integer, double, array, string, map
    static final int[] mapping = {1, 0, 0, 0, 0, 2, 0};

    private StringTypeMapping() {
    }
}
