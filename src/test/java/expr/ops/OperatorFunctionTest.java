/*
 * Drives OperatorFunction by operator code through constant operands and checks the kind and value
 * of each result. It covers arithmetic, membership, equality, ordering, map lookup and string
 * matching. Each operand ignores its input and wraps a fixed value, and apply builds one operator
 * over two operands and runs it on a fresh EvaluationInput. Shared results are checked with
 * assertSame, since TRUE, FALSE, NULL, error and unset are single instances. Computed values use
 * assertEquals, whose ProtoValue.equals also checks the type case, so an integer where a double is
 * expected fails.
 */
package expr.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static proto.ProtoValue.arrayValue;
import static proto.ProtoValue.doubleValue;
import static proto.ProtoValue.integerValue;
import static proto.ProtoValue.mapValue;
import static proto.ProtoValue.nullValue;
import static proto.ProtoValue.stringValue;

import java.util.Map;

import functions.UnaryFunction;
import model.EvaluationInput;
import model.Values;
import org.junit.Test;
import proto.ProtoValue;

public class OperatorFunctionTest {
    /**
     * An absent operand still yields a value result, but one that holds no ProtoValue. The
     * operators treat it apart from nullValue().
     */
    private static final ProtoValue ABSENT = null;
    private static final EvaluateResult ERROR = EvaluateResultError.INSTANCE;
    private static final EvaluateResult TRUE = EvaluateResult.TRUE;
    private static final EvaluateResult FALSE = EvaluateResult.FALSE;

    private static UnaryFunction constant(ProtoValue value) {
        return input -> new EvaluateResultValue(value);
    }

    /**
     * The cast is needed because UnaryFunction.apply returns Object.
     */
    private static EvaluateResult apply(int code, UnaryFunction left, UnaryFunction right) {
        return (EvaluateResult) new OperatorFunction(left, right, code).apply(new EvaluationInput());
    }

    private static EvaluateResult apply(int code, ProtoValue left, ProtoValue right) {
        return apply(code, constant(left), constant(right));
    }

    /**
     * Unwraps the value. An error or unset result gives null here, so assertEquals fails instead
     * of throwing.
     */
    private static ProtoValue value(int code, ProtoValue left, ProtoValue right) {
        return apply(code, left, right).getValue();
    }

    // Arithmetic, codes 0-5

    @Test
    public void powerGivesADoubleEvenForIntegers() {
        // 2 to the power 10 is doubleValue(1024.0), not integerValue(1024), even though both
        // operands are integers.
        assertEquals(doubleValue(1024.0), value(0, integerValue(2), integerValue(10)));
    }

    @Test
    public void addKeepsIntegersAndWidensToDouble() {
        // Two integers stay integer: 2 + 3 = 5.
        assertEquals(integerValue(5), value(1, integerValue(2), integerValue(3)));
        // One double operand makes the sum a double: 1 + 2.5 = 3.5.
        assertEquals(doubleValue(3.5), value(1, integerValue(1), doubleValue(2.5)));
    }

    @Test
    public void divideTruncatesIntegers() {
        // -7 / 2 is -3.5, which truncates toward zero to -3 rather than down to -4. A double
        // dividend keeps the fraction: 7.0 / 2 = 3.5.
        assertEquals(integerValue(-3), value(2, integerValue(-7), integerValue(2)));
        assertEquals(doubleValue(3.5), value(2, doubleValue(7.0), integerValue(2)));
    }

    @Test
    public void modTakesTheDividendsSign() {
        // -7 mod 3 gives -1, as Java's % does, rather than the non-negative 2.
        assertEquals(integerValue(-1), value(3, integerValue(-7), integerValue(3)));
    }

    @Test
    public void multiply() {
        assertEquals(integerValue(42), value(4, integerValue(6), integerValue(7)));
    }

    @Test
    public void subtract() {
        assertEquals(integerValue(-3), value(5, integerValue(5), integerValue(8)));
        assertEquals(doubleValue(4.5), value(5, doubleValue(5.5), integerValue(1)));
    }

    @Test
    public void integerOverflowIsAnError() {
        // Long.MAX_VALUE + 1 would wrap to Long.MIN_VALUE; it must give the error result instead.
        assertSame(ERROR, apply(1, integerValue(Long.MAX_VALUE), integerValue(1)));
        // 2^32 * 2^32 is 2^64, one bit past the long range.
        assertSame(ERROR, apply(4, integerValue(1L << 32), integerValue(1L << 32)));
        // Long.MIN_VALUE - 1 wraps at the other end of the range.
        assertSame(ERROR, apply(5, integerValue(Long.MIN_VALUE), integerValue(1)));
    }

    @Test
    public void integerDivisionByZeroIsAnErrorButDoubleDivisionIsNot() {
        // Integer division and modulo by 0 give the error result, while 1 / 0.0 follows double
        // arithmetic to positive infinity.
        assertSame(ERROR, apply(2, integerValue(1), integerValue(0)));
        assertSame(ERROR, apply(3, integerValue(1), integerValue(0)));
        assertEquals(doubleValue(Double.POSITIVE_INFINITY), value(2, integerValue(1), doubleValue(0.0)));
    }

    @Test
    public void nonNumberOperandIsAnErrorEvenBesideAnAbsentOne() {
        // The string "1" is not converted to a number.
        assertSame(ERROR, apply(1, stringValue("1"), integerValue(1)));
        // An array is not a number, so this is an error even though the other operand is absent,
        // which alone would give NULL.
        assertSame(ERROR, apply(4, ABSENT, arrayValue()));
    }

    @Test
    public void nullOrAbsentOperandGivesNull() {
        // nullValue() on the left and an absent value on the right both give the shared NULL
        // result.
        assertSame(EvaluateResult.NULL, apply(1, nullValue(), integerValue(1)));
        assertSame(EvaluateResult.NULL, apply(0, doubleValue(2.0), ABSENT));
    }

    @Test
    public void errorOrUnsetOperandGivesErrorAndStopsTheRightOne() {
        // Throws if it is ever called, which proves that an error on the left stops evaluation
        // before the right operand runs.
        UnaryFunction unreachable = input -> {
            throw new AssertionError("right operand evaluated");
        };
        assertSame(ERROR, apply(1, input -> EvaluateResultError.INSTANCE, unreachable));
        // An unset right operand also gives the error result, not unset.
        assertSame(ERROR, apply(1, constant(integerValue(1)), input -> EvaluateResultUnset.INSTANCE));
    }

    @Test
    public void powerSpecialCases() {
        // NaN to the power 0 is 1.0.
        assertEquals(doubleValue(1.0), value(0, doubleValue(Double.NaN), integerValue(0)));
        // (-8)^0.5 has no real result, and 0^-1 would be infinite; both give the error result
        // rather than NaN or infinity.
        assertSame(ERROR, apply(0, integerValue(-8), doubleValue(0.5)));
        assertSame(ERROR, apply(0, integerValue(0), integerValue(-1)));
    }

    // Membership, equality, ordering and map lookup, codes 6-15

    @Test
    public void arrayContainsElement() {
        // Code 6 takes the array on the left and the element on the right; code 7 swaps them.
        assertSame(TRUE, apply(6, arrayValue(integerValue(1), integerValue(2)), integerValue(2)));
        assertSame(FALSE, apply(6, arrayValue(integerValue(1), integerValue(2)), integerValue(3)));
    }

    @Test
    public void elementInArray() {
        // 2.0 is found among integers because membership uses numeric equality, while the string
        // "2" is not.
        assertSame(TRUE, apply(7, doubleValue(2.0), arrayValue(integerValue(1), integerValue(2))));
        assertSame(FALSE, apply(7, stringValue("2"), arrayValue(integerValue(2))));
    }

    @Test
    public void elementInList() {
        assertSame(TRUE, apply(8, stringValue("b"), arrayValue(stringValue("a"), stringValue("b"))));
        assertSame(FALSE, apply(8, stringValue("c"), arrayValue(stringValue("a"))));
    }

    @Test
    public void nonArrayListIsAnErrorAndAbsentOneNull() {
        // The list operand must be an array. A string gives the error result, while an absent list
        // gives NULL.
        assertSame(ERROR, apply(8, integerValue(1), stringValue("1")));
        assertSame(EvaluateResult.NULL, apply(8, integerValue(1), ABSENT));
    }

    @Test
    public void equalComparesNumbersByValueAndArraysAndMapsByElement() {
        // 1 equals 1.0, but 1 does not equal "1", since values of different types never match.
        assertSame(TRUE, apply(9, integerValue(1), doubleValue(1.0)));
        assertSame(FALSE, apply(9, integerValue(1), stringValue("1")));
        // Two absent operands are equal, but an absent value and nullValue() are not.
        assertSame(TRUE, apply(9, ABSENT, ABSENT));
        assertSame(FALSE, apply(9, ABSENT, nullValue()));
        // [1] equals [1.0] element by element, while [1] and [1, 1] differ in length.
        assertSame(TRUE, apply(9, arrayValue(integerValue(1)), arrayValue(doubleValue(1.0))));
        assertSame(FALSE, apply(9, arrayValue(integerValue(1)), arrayValue(integerValue(1), integerValue(1))));
        // Maps match key sets first and values second. {a: 1} equals {a: 1.0}, but {a: 1} and {b:
        // 1} differ in their keys.
        assertSame(TRUE, apply(9, mapValue(Map.of("a", integerValue(1))), mapValue(Map.of("a", doubleValue(1.0)))));
        assertSame(FALSE, apply(9, mapValue(Map.of("a", integerValue(1))), mapValue(Map.of("b", integerValue(1)))));
    }

    @Test
    public void notEqual() {
        // Not-equal is the negation: 1 and 1.0 are equal, so the result is FALSE.
        assertSame(FALSE, apply(10, integerValue(1), doubleValue(1.0)));
        assertSame(TRUE, apply(10, stringValue("a"), stringValue("b")));
    }

    @Test
    public void lessOrdersNumbersStringsAndArrays() {
        // 1 < 1.5 compares across integer and double.
        assertSame(TRUE, apply(11, integerValue(1), doubleValue(1.5)));
        assertSame(FALSE, apply(11, integerValue(2), integerValue(2)));
        // "ab" < "b" because the first character decides, not the length.
        assertSame(TRUE, apply(11, stringValue("ab"), stringValue("b")));
        // [1, 2] < [1, 3] is decided at the second element.
        assertSame(TRUE, apply(11, arrayValue(integerValue(1), integerValue(2)), arrayValue(integerValue(1), integerValue(3))));
        // [1] < [1, 0] because a prefix is less.
        assertSame(TRUE, apply(11, arrayValue(integerValue(1)), arrayValue(integerValue(1), integerValue(0))));
    }

    @Test
    public void greaterOrEqual() {
        // 2 >= 2 holds on equality.
        assertSame(TRUE, apply(12, integerValue(2), integerValue(2)));
        assertSame(FALSE, apply(12, integerValue(1), integerValue(2)));
    }

    @Test
    public void greater() {
        // 3 > 2.5 holds across types, while 2 > 2 is FALSE.
        assertSame(TRUE, apply(13, integerValue(3), doubleValue(2.5)));
        assertSame(FALSE, apply(13, integerValue(2), integerValue(2)));
    }

    @Test
    public void lessOrEqual() {
        // 2.0 <= 2 holds because the two numbers are equal.
        assertSame(TRUE, apply(14, doubleValue(2.0), integerValue(2)));
        assertSame(FALSE, apply(14, integerValue(3), integerValue(2)));
    }

    @Test
    public void differentTypesNaNAndAbsentValuesHaveNoOrder() {
        // An unordered pair is FALSE under every ordering code, so both 1 < "1" and 1 >= "1" are
        // FALSE.
        assertSame(FALSE, apply(11, integerValue(1), stringValue("1")));
        assertSame(FALSE, apply(12, integerValue(1), stringValue("1")));
        // NaN has no order, so NaN <= NaN is FALSE as well.
        assertSame(FALSE, apply(14, doubleValue(Double.NaN), doubleValue(Double.NaN)));
        // Two absent values are equal under code 9, yet they have no order, so <= is FALSE.
        assertSame(FALSE, apply(14, ABSENT, ABSENT));
    }

    @Test
    public void mapLookup() {
        // Looks up the key "a" in {a: 1} and returns the stored integer itself.
        assertEquals(integerValue(1), value(15, mapValue(Map.of("a", integerValue(1))), stringValue("a")));
    }

    @Test
    public void missingMapKeyGivesUnsetAndAnEnclosingOperatorError() {
        // The same missing-key lookup used as an operand, so that its unset result reaches an
        // enclosing addition.
        UnaryFunction lookup = new OperatorFunction(constant(mapValue(Map.of())), constant(stringValue("a")), 15);
        // A key that the map lacks gives the unset instance, not NULL or an error.
        assertSame(EvaluateResultUnset.INSTANCE, apply(15, mapValue(Map.of()), stringValue("a")));
        // The unset operand turns the enclosing addition into an error.
        assertSame(ERROR, apply(1, lookup, constant(integerValue(1))));
    }

    @Test
    public void nonStringMapKeyIsAnError() {
        // Keys must be strings: the integer 1 gives the error result even though the map has the
        // key "1".
        assertSame(ERROR, apply(15, mapValue(Map.of("1", integerValue(1))), integerValue(1)));
    }

    @Test
    public void mapTaggedWithTheReservedTypeGivesUnset() {
        // A map whose __type__ field holds the reserved value is not looked into, so even the
        // present key "a" gives unset.
        ProtoValue reserved = mapValue(Map.of("__type__", Values.RESERVED_TYPE_VALUE, "a", integerValue(1)));
        assertSame(EvaluateResultUnset.INSTANCE, apply(15, reserved, stringValue("a")));
    }

    // Regex, prefix, suffix and LIKE, codes 16-19 and every other code

    @Test
    public void findPatternAnywhere() {
        // Code 16 finds "b+" anywhere in "abbbc", here at the run of b's; "x" occurs nowhere.
        assertSame(TRUE, apply(16, stringValue("abbbc"), stringValue("b+")));
        assertSame(FALSE, apply(16, stringValue("abc"), stringValue("x")));
    }

    @Test
    public void matchesPatternOnTheWholeString() {
        // Code 17 must cover the whole string: "a.c" matches "abc", but "b" matches only a part of
        // it.
        assertSame(TRUE, apply(17, stringValue("abc"), stringValue("a.c")));
        assertSame(FALSE, apply(17, stringValue("abc"), stringValue("b")));
    }

    @Test
    public void startsWith() {
        // "pre" is a prefix of "prefix", while "fix" is only a suffix.
        assertSame(TRUE, apply(18, stringValue("prefix"), stringValue("pre")));
        assertSame(FALSE, apply(18, stringValue("prefix"), stringValue("fix")));
    }

    @Test
    public void endsWith() {
        // The mirror case: "fix" ends "suffix", while "suf" does not.
        assertSame(TRUE, apply(19, stringValue("suffix"), stringValue("fix")));
        assertSame(FALSE, apply(19, stringValue("suffix"), stringValue("suf")));
    }

    @Test
    public void everyOtherCodeIsLike() {
        // Codes past 19, and negative codes, fall through to LIKE: "h%o" matches "hello", while
        // "h%x" does not.
        assertSame(TRUE, apply(20, stringValue("hello"), stringValue("h%o")));
        assertSame(FALSE, apply(-1, stringValue("hello"), stringValue("h%x")));
    }

    @Test
    public void invalidRegexIsAnError() {
        // "(" opens a group that never closes, so compiling it fails; both regex codes report that
        // as the error result.
        assertSame(ERROR, apply(16, stringValue("a"), stringValue("(")));
        assertSame(ERROR, apply(17, stringValue("a"), stringValue("(")));
    }

    @Test
    public void nonStringOperandIsAnErrorAndAbsentOneNull() {
        // A non-string operand gives the error result, while an absent one gives NULL.
        assertSame(ERROR, apply(18, integerValue(1), stringValue("1")));
        assertSame(EvaluateResult.NULL, apply(19, ABSENT, stringValue("1")));
    }

    @Test
    public void likeTakesMetacharactersLiterallyAndUnderscoreAsOneCharacter() {
        // In LIKE, "." is literal, so it matches "a.c" but not "abc".
        assertSame(TRUE, apply(20, stringValue("a.c"), stringValue("a.c")));
        assertSame(FALSE, apply(20, stringValue("abc"), stringValue("a.c")));
        // "_" matches exactly one character, so "a_c" fits "abc" but not "abbc".
        assertSame(TRUE, apply(20, stringValue("abc"), stringValue("a_c")));
        assertSame(FALSE, apply(20, stringValue("abbc"), stringValue("a_c")));
        // "%" also spans a line break, so "a\nb" matches "a%".
        assertSame(TRUE, apply(20, stringValue("a\nb"), stringValue("a%")));
    }
}
