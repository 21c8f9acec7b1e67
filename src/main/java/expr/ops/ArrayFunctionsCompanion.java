package expr.ops;

/**
 * The companion of ArrayFunctions.
 */
public final class ArrayFunctionsCompanion {
    ArrayFunctionsCompanion() {
    }
}
