/*
 * Mutable holder for the text that a match reads.
 */
package regex;

/**
 * The text that a RegexMachine matches against.
 */
public class MatchInput {
    public String text;
}
