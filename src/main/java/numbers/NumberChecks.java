/*
 * Whole-number test for doubles: 2.0 passes, 2.5 fails, and NaN and the infinities fail.
 */
package numbers;

public final class NumberChecks {
    private NumberChecks() {
    }

    /**
     * True for a finite double with no fractional part.
     */
    public static boolean isWholeNumber(double value) {
        return Double.isFinite(value) && value == Math.rint(value);
    }
}
