/*
 * Immutable holder for one double.
 */
package expr.ops;

public final class DoubleNumber {
    public final double value;

    public DoubleNumber(double value) {
        this.value = value;
    }
}
