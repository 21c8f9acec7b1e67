/*
 * Immutable holder for one long.
 */
package expr.ops;

public final class LongNumber {
    public final long value;

    public LongNumber(long value) {
        this.value = value;
    }
}
