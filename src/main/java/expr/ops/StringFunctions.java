/*
 * Prefix and suffix tests as reusable functions, each returning the shared TRUE or FALSE through
 * ResultFactory. An empty affix always gives TRUE, and a null argument throws
 * NullPointerException.
 */
package expr.ops;

import java.util.function.BiFunction;

/**
 * String functions of a value and an affix.
 */
public final class StringFunctions {
    public static final BiFunction<String, String, EvaluateResult> STARTS_WITH =
            (value, prefix) -> ResultFactory.booleanValue(value.startsWith(prefix));
    public static final BiFunction<String, String, EvaluateResult> ENDS_WITH =
            (value, suffix) -> ResultFactory.booleanValue(value.endsWith(suffix));

    private StringFunctions() {
    }
}
