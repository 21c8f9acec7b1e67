/*
 * Guard helpers that throw NullPointerException with the name and its role, parameter or
 * expression, in the message, plus an equality test that accepts null on either side.
 */
package checks;

import java.util.Objects;

/**
 * Null checks on parameters and expressions, and null-safe equality.
 */
public final class RuntimeChecks {
    private RuntimeChecks() {
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("parameter " + name + " is null");
        }
    }

    public static void checkExpressionNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("expression " + name + " is null");
        }
    }

    /**
     * True when both are null; otherwise first.equals(second) decides, and a null first with a
     * non-null second gives false.
     */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
