package model;

/**
 * The companion of Comparisons.
 */
public final class ComparisonsCompanion {
    ComparisonsCompanion() {
    }
}
