/*
 * Translates LIKE patterns into java.util.regex syntax.
 */
package expr.ops;

import java.util.regex.Pattern;

public final class LikePatterns {
    private LikePatterns() {
    }

    /**
     * Turns a LIKE pattern into a regular expression: % matches any run of characters, _ exactly
     * one, and every other character itself.
     */
    public static String toRegex(String like) {
        // The (?s) flag lets . and .* cross line breaks, so % also spans newlines.
        StringBuilder regex = new StringBuilder("(?s)");
        // Works by code point, so a supplementary character is quoted whole.
        like.codePoints().forEach(c -> {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                // Quoting makes metacharacters such as . or ( literal; "h%o" becomes
                // (?s)\Qh\E.*\Qo\E. The output has no anchors, so it means LIKE only under a
                // whole-string match.
                regex.append(Pattern.quote(Character.toString(c)));
            }
        });
        return regex.toString();
    }
}
