/*
 * The outcome of Comparisons.compare, with UNORDERED for values that cannot be ordered.
 */
package model;

/**
 * How two values order. The operators read the ordinals of the first three constants, so their
 * order must stay as it is.
 */
public enum ComparisonResult {
    LESS,
    EQUAL,
    GREATER,
    /** The two values have no order. */
    UNORDERED
}
