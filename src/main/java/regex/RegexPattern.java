/*
 * Compiles a regex once and holds the machine built from it.
 */
package regex;

import java.util.regex.Pattern;

/**
 * A compiled regular expression, in java.util.regex syntax.
 */
public final class RegexPattern {
    public final RegexMachine machine;

    private RegexPattern(RegexMachine machine) {
        this.machine = machine;
    }

    /**
     * Throws PatternSyntaxException when the pattern is invalid.
     */
    public static RegexPattern compile(String regex) {
        // Compiling happens here, so a bad pattern fails before any matching.
        return new RegexPattern(new RegexMachine(Pattern.compile(regex)));
    }

    /**
     * True when the pattern matches the whole text.
     */
    public boolean matches(String text) {
        // Unlike RegexMachine.match, which finds the pattern anywhere, this needs the whole text:
        // "a.c" matches "abc", while "b" does not.
        return machine.pattern.matcher(text).matches();
    }
}
