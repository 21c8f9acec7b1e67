/*
 * Wraps a java.util.regex Pattern so it can find a match within a region of text and report group
 * offsets into an array the caller supplies.
 */
package regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a compiled pattern over a range of a text, through java.util.regex.
 */
public final class RegexMachine {
    final Pattern pattern;
    /** The pattern's capture groups. */
    public final int groupCount;

    RegexMachine(Pattern pattern) {
        this.pattern = pattern;
        // The group count depends only on the pattern, so a matcher over the empty string is
        // enough to read it.
        this.groupCount = pattern.matcher("").groupCount();
    }

    /**
     * True when the pattern matches in.text between start and end. Anchor 0 means anywhere in that
     * range. The start and end of the first ngroup groups go into groups, group 0 being the whole
     * match.
     */
    public boolean match(MatchInput in, int start, int end, int anchor, int[] groups, int ngroup) {
        // region limits find to the range from start to end, which must satisfy 0 <= start <= end
        // <= text length or Matcher throws.
        Matcher matcher = pattern.matcher(in.text).region(start, end);
        if (!matcher.find()) {
            return false;
        }
        for (int i = 0; i < ngroup; i++) {
            // groups needs 2 * ngroup slots, and ngroup may be at most groupCount + 1. A group
            // that took no part gets -1. For "b+" in "abbbc", group 0 spans 1 to 4.
            groups[2 * i] = matcher.start(i);
            groups[2 * i + 1] = matcher.end(i);
        }
        return true;
    }
}
