/*
 * Index 5, which is type case 6 for string, holds 1; every other type, null included, holds 0.
 */
package expr.ops;

/**
 * The kind that map lookup gives its key's type, indexed by IntEnums.ordinal of the type case:
 * 1 string, 0 any other.
 */
final class MapKeyTypeMapping {
    // null, boolean, integer, double, array, string, map
    static final int[] mapping = {0, 0, 0, 0, 0, 1, 0};

    private MapKeyTypeMapping() {
    }
}
