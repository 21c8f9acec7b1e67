/*
 * Turns a 1-based enum code into a 0-based table index.
 */
package enums;

/**
 * Int-coded enumerations, whose codes start at 1 (0 means no value is set).
 */
public final class IntEnums {
    private IntEnums() {
    }

    /**
     * Returns the index of a non-zero code in the tables that are indexed by it.
     */
    public static int ordinal(int code) {
        // Code 0 gives -1, which indexes no table, so only set codes may be passed; code 3 gives
        // 2.
        return code - 1;
    }
}
