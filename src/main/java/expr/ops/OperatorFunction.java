/*
 * Evaluates one binary operation in an expression tree. The operator code picks a branch of apply,
 * and each branch evaluates the left operand function and then the right one on the same
 * EvaluationInput, then combines the two EvaluateResult values. The arithmetic branches (power,
 * add, divide, remainder, multiply, subtract) turn each operand into a LongNumber or DoubleNumber
 * wrapper; they keep long math when both sides are integers and switch to double when either side
 * is not, except power, which always works in double. The other branches cover array membership,
 * equality, ordering through Comparisons, map lookup, regex matching, prefix and suffix tests, and
 * matching against a pattern built by LikePatterns.toRegex. In every branch an error or unset
 * operand turns the whole result into the error result before anything else is done with it, and
 * most branches wrap the rest in a try so that anything thrown becomes that same error result.
 */
package expr.ops;

import java.util.List;
import java.util.Map;

import checks.RuntimeChecks;
import enums.IntEnums;
import errors.UnmatchedBranchException;
import functions.UnaryFunction;
import model.ComparisonResult;
import model.Comparisons;
import model.EvaluationInput;
import model.Values;
import numbers.NumberChecks;
import proto.ProtoValue;
import regex.MatchInput;
import regex.RegexMachine;
import regex.RegexPattern;

/**
 * Evaluates a binary operator, chosen by its code, on the results of two operand functions.
 */
public final class OperatorFunction implements UnaryFunction {
    /**
     * Picks the branch that apply takes on every call. Codes 0 through 19 each have their own
     * case, and any other value, including a negative one, falls to the default pattern-matching
     * branch.
     */
    public final int operator;
    /**
     * Always evaluated first. Its return value is cast to EvaluateResult, so it must produce one
     * or the cast throws outside any try.
     */
    public final UnaryFunction left;
    /**
     * Evaluated only when the left result is neither an error nor unset, so any side effects or
     * cost of this function are skipped when the left side fails.
     */
    public final UnaryFunction right;

    /**
     * The operands come before the operator code here, while the field declarations put the code
     * first, so callers must pass left, right, operator in that order.
     */
    public OperatorFunction(UnaryFunction left, UnaryFunction right, int operator) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    /**
     * The argument is cast to EvaluationInput outside any try in every branch, so an argument of
     * another type throws ClassCastException to the caller instead of producing the error result.
     */
    @Override
    public Object apply(Object arg) {
        switch (this.operator) {
            // Code 0 raises the left number to the power of the right with Math.pow and always
            // returns a double. The special cases below run before the call because they change
            // what Math.pow alone would give.
            case 0: {
                EvaluationInput input = (EvaluationInput) arg;
                RuntimeChecks.checkParameterNotNull(input, "input");
                // The left operand runs first. An error or unset left result returns the error
                // result at once, so an unset operand never comes back as unset from here.
                EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
                if (leftResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                // Reached only after the left side succeeded; the same rule applies to the right
                // result.
                EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
                if (rightResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                try {
                    ProtoValue leftValue = leftResult.getValue();
                    ProtoValue rightValue = rightResult.getValue();
                    // A missing value counts as type case 0, which maps to kind -1 below, so it is
                    // treated the same way as an absent operand.
                    int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
                    // The raw type case is turned into a kind through the ValueTypeMapping table.
                    // The branches below act on kinds 5 and 6 as integer and double, and treat
                    // kinds -1 and 1 as having no number.
                    int leftKind = leftType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(leftType)];
                    Object leftNumber = null;
                    // Kinds -1 and 1 leave leftNumber null, which yields the NULL result later.
                    // Kind 5 is read with getIntegerValue, kind 6 with getDoubleValue, and any
                    // other kind returns the error result right away.
                    if (leftKind != -1 && leftKind != 1) {
                        if (leftKind == 5) {
                            leftNumber = new LongNumber(leftValue.getIntegerValue());
                        } else if (leftKind == 6) {
                            leftNumber = new DoubleNumber(leftValue.getDoubleValue());
                        } else {
                            return EvaluateResultError.INSTANCE;
                        }
                    }
                    // The right side is parsed with the same rules. Because parsing finishes
                    // before the null check, a right operand of a wrong kind gives an error even
                    // when the left one is absent.
                    int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
                    int rightKind = rightType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(rightType)];
                    Object rightNumber = null;
                    if (rightKind != -1 && rightKind != 1) {
                        if (rightKind == 5) {
                            rightNumber = new LongNumber(rightValue.getIntegerValue());
                        } else if (rightKind == 6) {
                            rightNumber = new DoubleNumber(rightValue.getDoubleValue());
                        } else {
                            return EvaluateResultError.INSTANCE;
                        }
                    }
                    // Reached only when neither side had a wrong kind. For example, a left of kind
                    // -1 with a right of kind 5 gives NULL, while a left of kind -1 with a right
                    // of kind 2 had already returned the error result above.
                    if (leftNumber == null || rightNumber == null) {
                        return EvaluateResult.NULL;
                    }
                    double base;
                    double exponent;
                    // All four long and double combinations widen both values to double for
                    // Math.pow. For example, 2 and 3 as longs become base 2.0 and exponent 3.0,
                    // and the result is 8.0 rather than a long 8.
                    if (leftNumber instanceof LongNumber) {
                        if (rightNumber instanceof LongNumber) {
                            long leftLong = ((LongNumber) leftNumber).value;
                            long rightLong = ((LongNumber) rightNumber).value;
                            base = leftLong;
                            exponent = rightLong;
                        } else {
                            // leftNumber and rightNumber are only ever given a LongNumber or a
                            // DoubleNumber above, and null returns earlier, so this throw is not
                            // reached by the paths shown.
                            if (!(rightNumber instanceof DoubleNumber)) {
                                throw new UnmatchedBranchException();
                            }
                            base = ((LongNumber) leftNumber).value;
                            exponent = ((DoubleNumber) rightNumber).value;
                        }
                    } else {
                        if (!(leftNumber instanceof DoubleNumber)) {
                            throw new UnmatchedBranchException();
                        }
                        if (rightNumber instanceof DoubleNumber) {
                            base = ((DoubleNumber) leftNumber).value;
                            exponent = ((DoubleNumber) rightNumber).value;
                        } else {
                            // Same situation as the throws above, except that this path returns
                            // the error result instead of throwing.
                            if (!(rightNumber instanceof LongNumber)) {
                                return EvaluateResultError.INSTANCE;
                            }
                            base = ((DoubleNumber) leftNumber).value;
                            exponent = ((LongNumber) rightNumber).value;
                        }
                    }
                    // This check runs before the NaN test, so a NaN on the other side still gives
                    // 1.0. For example, base NaN with exponent 0 gives 1.0, and base 1 with
                    // exponent NaN also gives 1.0.
                    if (exponent == 0.0 || base == 1.0) {
                        return ResultFactory.doubleValue(1.0);
                    }
                    // Math.pow returns NaN for a base whose absolute value is 1 with an infinite
                    // exponent. This branch returns 1.0 instead for base -1 with either infinity;
                    // base 1 was already handled by the check above.
                    if (base == -1.0 && Double.isInfinite(exponent)) {
                        return ResultFactory.doubleValue(1.0);
                    }
                    // When either side is NaN and neither special case above applied, control
                    // skips to the NaN result below. For example, base 2 with exponent NaN gives
                    // NaN.
                    if (!Double.isNaN(exponent) && !Double.isNaN(base)) {
                        // A finite negative base has no real power for a fractional exponent
                        if (base < 0.0 && Math.abs(base) <= Double.MAX_VALUE && !NumberChecks.isWholeNumber(exponent)) {
                            return EvaluateResultError.INSTANCE;
                        }
                        // Zero raised to a negative power is undefined
                        if ((base == 0.0 || base == -0.0) && exponent < 0.0) {
                            return EvaluateResultError.INSTANCE;
                        }
                        // Any other pair goes straight to Math.pow. For example, 2 and 10 give
                        // 1024.0, and a huge pair such as 10 and 400 gives Infinity with no error.
                        return ResultFactory.doubleValue(Math.pow(base, exponent));
                    }
                    return ResultFactory.doubleValue(Double.NaN);
                } catch (Exception e) {
                    // Any exception thrown while parsing or computing inside the try becomes the
                    // error result instead of reaching the caller.
                    return EvaluateResultError.INSTANCE;
                }
            }
            // Code 1 adds the two numbers. Two longs stay long and use overflow-checked addition;
            // any pair with a double is added in double.
            case 1: {
                EvaluationInput input = (EvaluationInput) arg;
                RuntimeChecks.checkParameterNotNull(input, "input");
                EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
                if (leftResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
                if (rightResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                try {
                    ProtoValue leftValue = leftResult.getValue();
                    ProtoValue rightValue = rightResult.getValue();
                    int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
                    int leftKind = leftType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(leftType)];
                    Object leftNumber = null;
                    if (leftKind != -1 && leftKind != 1) {
                        if (leftKind == 5) {
                            leftNumber = new LongNumber(leftValue.getIntegerValue());
                        } else if (leftKind == 6) {
                            leftNumber = new DoubleNumber(leftValue.getDoubleValue());
                        } else {
                            return EvaluateResultError.INSTANCE;
                        }
                    }
                    int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
                    int rightKind = rightType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(rightType)];
                    Object rightNumber = null;
                    if (rightKind != -1 && rightKind != 1) {
                        if (rightKind == 5) {
                            rightNumber = new LongNumber(rightValue.getIntegerValue());
                        } else if (rightKind == 6) {
                            rightNumber = new DoubleNumber(rightValue.getDoubleValue());
                        } else {
                            return EvaluateResultError.INSTANCE;
                        }
                    }
                    if (leftNumber == null || rightNumber == null) {
                        return EvaluateResult.NULL;
                    }
                    if (leftNumber instanceof LongNumber) {
                        if (rightNumber instanceof LongNumber) {
                            long leftLong = ((LongNumber) leftNumber).value;
                            long rightLong = ((LongNumber) rightNumber).value;
                            // Math.addExact throws ArithmeticException on overflow, which the
                            // catch below turns into the error result. For example, Long.MAX_VALUE
                            // plus 1 gives an error, not a wrapped negative number.
                            return ResultFactory.longValue(Math.addExact(leftLong, rightLong));
                        }
                        if (!(rightNumber instanceof DoubleNumber)) {
                            throw new UnmatchedBranchException();
                        }
                        // The long is widened to double before adding. For example, 2 and 0.5 give
                        // 2.5.
                        double leftDouble = ((LongNumber) leftNumber).value;
                        double rightDouble = ((DoubleNumber) rightNumber).value;
                        return ResultFactory.doubleValue(leftDouble + rightDouble);
                    }
                    if (!(leftNumber instanceof DoubleNumber)) {
                        throw new UnmatchedBranchException();
                    }
                    if (rightNumber instanceof DoubleNumber) {
                        double leftDouble = ((DoubleNumber) leftNumber).value;
                        double rightDouble = ((DoubleNumber) rightNumber).value;
                        return ResultFactory.doubleValue(leftDouble + rightDouble);
                    }
                    if (rightNumber instanceof LongNumber) {
                        double leftDouble = ((DoubleNumber) leftNumber).value;
                        double rightDouble = ((LongNumber) rightNumber).value;
                        return ResultFactory.doubleValue(leftDouble + rightDouble);
                    }
                    // Every pair of wrappers is handled above, so this fallback only keeps the
                    // method total.
                    return EvaluateResultError.INSTANCE;
                } catch (Exception e) {
                    return EvaluateResultError.INSTANCE;
                }
            }
            // Code 2 divides left by right. Two longs use integer division; any pair with a double
            // divides in double.
            case 2: {
                EvaluationInput input = (EvaluationInput) arg;
                RuntimeChecks.checkParameterNotNull(input, "input");
                EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
                if (leftResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
                if (rightResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                try {
                    ProtoValue leftValue = leftResult.getValue();
                    ProtoValue rightValue = rightResult.getValue();
                    int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
                    int leftKind = leftType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(leftType)];
                    Object leftNumber = null;
                    if (leftKind != -1 && leftKind != 1) {
                        if (leftKind == 5) {
                            leftNumber = new LongNumber(leftValue.getIntegerValue());
                        } else if (leftKind == 6) {
                            leftNumber = new DoubleNumber(leftValue.getDoubleValue());
                        } else {
                            return EvaluateResultError.INSTANCE;
                        }
                    }
                    int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
                    int rightKind = rightType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(rightType)];
                    Object rightNumber = null;
                    if (rightKind != -1 && rightKind != 1) {
                        if (rightKind == 5) {
                            rightNumber = new LongNumber(rightValue.getIntegerValue());
                        } else if (rightKind == 6) {
                            rightNumber = new DoubleNumber(rightValue.getDoubleValue());
                        } else {
                            return EvaluateResultError.INSTANCE;
                        }
                    }
                    if (leftNumber == null || rightNumber == null) {
                        return EvaluateResult.NULL;
                    }
                    if (leftNumber instanceof LongNumber) {
                        if (rightNumber instanceof LongNumber) {
                            long leftLong = ((LongNumber) leftNumber).value;
                            long rightLong = ((LongNumber) rightNumber).value;
                            // Long division truncates toward zero: 7 / 2 gives 3, and -7 / 2 gives
                            // -3. Dividing a long by long 0 throws ArithmeticException, which the
                            // catch turns into the error result.
                            return ResultFactory.longValue(leftLong / rightLong);
                        }
                        if (!(rightNumber instanceof DoubleNumber)) {
                            throw new UnmatchedBranchException();
                        }
                        double leftDouble = ((LongNumber) leftNumber).value;
                        double rightDouble = ((DoubleNumber) rightNumber).value;
                        // Double division follows IEEE rules and does not throw. For example, 7 /
                        // 2.0 gives 3.5, 1 / 0.0 gives Infinity and 0 / 0.0 gives NaN, all as
                        // value results.
                        return ResultFactory.doubleValue(leftDouble / rightDouble);
                    }
                    if (!(leftNumber instanceof DoubleNumber)) {
                        throw new UnmatchedBranchException();
                    }
                    if (rightNumber instanceof DoubleNumber) {
                        double leftDouble = ((DoubleNumber) leftNumber).value;
                        double rightDouble = ((DoubleNumber) rightNumber).value;
                        return ResultFactory.doubleValue(leftDouble / rightDouble);
                    }
                    if (rightNumber instanceof LongNumber) {
                        double leftDouble = ((DoubleNumber) leftNumber).value;
                        double rightDouble = ((LongNumber) rightNumber).value;
                        return ResultFactory.doubleValue(leftDouble / rightDouble);
                    }
                    return EvaluateResultError.INSTANCE;
                } catch (Exception e) {
                    return EvaluateResultError.INSTANCE;
                }
            }
            // Code 3 takes the remainder of left divided by right, using the same long-or-double
            // split as the other arithmetic codes.
            case 3: {
                EvaluationInput input = (EvaluationInput) arg;
                RuntimeChecks.checkParameterNotNull(input, "input");
                EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
                if (leftResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
                if (rightResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                try {
                    ProtoValue leftValue = leftResult.getValue();
                    ProtoValue rightValue = rightResult.getValue();
                    int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
                    int leftKind = leftType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(leftType)];
                    Object leftNumber = null;
                    if (leftKind != -1 && leftKind != 1) {
                        if (leftKind == 5) {
                            leftNumber = new LongNumber(leftValue.getIntegerValue());
                        } else if (leftKind == 6) {
                            leftNumber = new DoubleNumber(leftValue.getDoubleValue());
                        } else {
                            return EvaluateResultError.INSTANCE;
                        }
                    }
                    int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
                    int rightKind = rightType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(rightType)];
                    Object rightNumber = null;
                    if (rightKind != -1 && rightKind != 1) {
                        if (rightKind == 5) {
                            rightNumber = new LongNumber(rightValue.getIntegerValue());
                        } else if (rightKind == 6) {
                            rightNumber = new DoubleNumber(rightValue.getDoubleValue());
                        } else {
                            return EvaluateResultError.INSTANCE;
                        }
                    }
                    if (leftNumber == null || rightNumber == null) {
                        return EvaluateResult.NULL;
                    }
                    if (leftNumber instanceof LongNumber) {
                        if (rightNumber instanceof LongNumber) {
                            long leftLong = ((LongNumber) leftNumber).value;
                            long rightLong = ((LongNumber) rightNumber).value;
                            // Java's remainder takes the sign of the dividend: -7 % 3 gives -1 and
                            // 7 % -3 gives 1. A long remainder by 0 throws ArithmeticException and
                            // becomes the error result through the catch.
                            return ResultFactory.longValue(leftLong % rightLong);
                        }
                        if (!(rightNumber instanceof DoubleNumber)) {
                            throw new UnmatchedBranchException();
                        }
                        double leftDouble = ((LongNumber) leftNumber).value;
                        double rightDouble = ((DoubleNumber) rightNumber).value;
                        // A double remainder never throws. For example, 7.5 % 2 gives 1.5 and 5 %
                        // 0.0 gives NaN.
                        return ResultFactory.doubleValue(leftDouble % rightDouble);
                    }
                    if (!(leftNumber instanceof DoubleNumber)) {
                        throw new UnmatchedBranchException();
                    }
                    if (rightNumber instanceof DoubleNumber) {
                        double leftDouble = ((DoubleNumber) leftNumber).value;
                        double rightDouble = ((DoubleNumber) rightNumber).value;
                        return ResultFactory.doubleValue(leftDouble % rightDouble);
                    }
                    if (rightNumber instanceof LongNumber) {
                        double leftDouble = ((DoubleNumber) leftNumber).value;
                        double rightDouble = ((LongNumber) rightNumber).value;
                        return ResultFactory.doubleValue(leftDouble % rightDouble);
                    }
                    return EvaluateResultError.INSTANCE;
                } catch (Exception e) {
                    return EvaluateResultError.INSTANCE;
                }
            }
            // Code 4 multiplies the two numbers. Two longs use overflow-checked multiplication;
            // any pair with a double multiplies in double.
            case 4: {
                EvaluationInput input = (EvaluationInput) arg;
                RuntimeChecks.checkParameterNotNull(input, "input");
                EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
                if (leftResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
                if (rightResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                try {
                    ProtoValue leftValue = leftResult.getValue();
                    ProtoValue rightValue = rightResult.getValue();
                    int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
                    int leftKind = leftType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(leftType)];
                    Object leftNumber = null;
                    if (leftKind != -1 && leftKind != 1) {
                        if (leftKind == 5) {
                            leftNumber = new LongNumber(leftValue.getIntegerValue());
                        } else if (leftKind == 6) {
                            leftNumber = new DoubleNumber(leftValue.getDoubleValue());
                        } else {
                            return EvaluateResultError.INSTANCE;
                        }
                    }
                    int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
                    int rightKind = rightType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(rightType)];
                    Object rightNumber = null;
                    if (rightKind != -1 && rightKind != 1) {
                        if (rightKind == 5) {
                            rightNumber = new LongNumber(rightValue.getIntegerValue());
                        } else if (rightKind == 6) {
                            rightNumber = new DoubleNumber(rightValue.getDoubleValue());
                        } else {
                            return EvaluateResultError.INSTANCE;
                        }
                    }
                    if (leftNumber == null || rightNumber == null) {
                        return EvaluateResult.NULL;
                    }
                    if (leftNumber instanceof LongNumber) {
                        if (rightNumber instanceof LongNumber) {
                            long leftLong = ((LongNumber) leftNumber).value;
                            long rightLong = ((LongNumber) rightNumber).value;
                            // Math.multiplyExact throws when the product does not fit in a long.
                            // For example, 4294967296 times 4294967296 gives the error result
                            // through the catch instead of a wrapped value.
                            return ResultFactory.longValue(Math.multiplyExact(leftLong, rightLong));
                        }
                        if (!(rightNumber instanceof DoubleNumber)) {
                            throw new UnmatchedBranchException();
                        }
                        double leftDouble = ((LongNumber) leftNumber).value;
                        double rightDouble = ((DoubleNumber) rightNumber).value;
                        // The long is widened to double first, so 3 times 0.5 gives 1.5, and
                        // overflow past the double range gives Infinity rather than an error.
                        return ResultFactory.doubleValue(leftDouble * rightDouble);
                    }
                    if (!(leftNumber instanceof DoubleNumber)) {
                        throw new UnmatchedBranchException();
                    }
                    if (rightNumber instanceof DoubleNumber) {
                        double leftDouble = ((DoubleNumber) leftNumber).value;
                        double rightDouble = ((DoubleNumber) rightNumber).value;
                        return ResultFactory.doubleValue(leftDouble * rightDouble);
                    }
                    if (rightNumber instanceof LongNumber) {
                        double leftDouble = ((DoubleNumber) leftNumber).value;
                        double rightDouble = ((LongNumber) rightNumber).value;
                        return ResultFactory.doubleValue(leftDouble * rightDouble);
                    }
                    return EvaluateResultError.INSTANCE;
                } catch (Exception e) {
                    return EvaluateResultError.INSTANCE;
                }
            }
            // Code 5 subtracts right from left, using the same rules as the other arithmetic
            // codes.
            case 5:
                return subtract(arg);
            // Code 6 asks whether the left array contains the right value. Only the left side's
            // kind is checked; the right value is passed on whatever its type.
            case 6: {
                EvaluationInput input = (EvaluationInput) arg;
                RuntimeChecks.checkParameterNotNull(input, "input");
                EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
                if (leftResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
                if (rightResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                try {
                    ProtoValue leftValue = leftResult.getValue();
                    ProtoValue rightValue = rightResult.getValue();
                    int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
                    int leftKind = leftType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(leftType)];
                    // Checked before anything about the right side, so an absent left operand
                    // gives NULL even if the right one is absent too.
                    if (leftKind == -1 || leftKind == 1) {
                        return EvaluateResult.NULL;
                    }
                    // Any present left operand whose kind is not 2 is an error; kind 2 is then
                    // read with getArrayValue.
                    if (leftKind != 2) {
                        return EvaluateResultError.INSTANCE;
                    }
                    List<ProtoValue> values = leftValue.getArrayValue().getValuesList();
                    RuntimeChecks.checkExpressionNotNull(values, "getValuesList(...)");
                    // A missing right value counts as found without looking at the list, even when
                    // the list is empty. Otherwise the result of ArrayFunctions.contains is
                    // returned unchanged, with the value first and the list second.
                    return rightValue == null ? EvaluateResult.TRUE : ArrayFunctions.contains(rightValue, values);
                } catch (Exception e) {
                    return EvaluateResultError.INSTANCE;
                }
            }
            // Code 7 has the same shape as code 6 with the roles swapped: the right operand must
            // be the array and the left one is the value looked for.
            case 7: {
                EvaluationInput input = (EvaluationInput) arg;
                RuntimeChecks.checkParameterNotNull(input, "input");
                EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
                if (leftResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
                if (rightResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                try {
                    ProtoValue leftValue = leftResult.getValue();
                    ProtoValue rightValue = rightResult.getValue();
                    int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
                    int rightKind = rightType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(rightType)];
                    // An absent right operand, or one of kind 1, gives NULL before the left side
                    // is looked at.
                    if (rightKind == -1 || rightKind == 1) {
                        return EvaluateResult.NULL;
                    }
                    if (rightKind != 2) {
                        return EvaluateResultError.INSTANCE;
                    }
                    List<ProtoValue> values = rightValue.getArrayValue().getValuesList();
                    RuntimeChecks.checkExpressionNotNull(values, "getValuesList(...)");
                    // As in code 6, a missing left value gives TRUE without searching.
                    return leftValue == null ? EvaluateResult.TRUE : ArrayFunctions.contains(leftValue, values);
                } catch (Exception e) {
                    return EvaluateResultError.INSTANCE;
                }
            }
            // Code 8 checks whether the left value is in the right list; see isInList.
            case 8:
                return isInList(arg);
            // Code 9 tests equality with Values.valuesEqual. Neither side's type is checked first,
            // so missing values are passed straight to valuesEqual and never produce NULL here.
            case 9: {
                EvaluationInput input = (EvaluationInput) arg;
                RuntimeChecks.checkParameterNotNull(input, "input");
                EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
                if (leftResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
                if (rightResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                try {
                    ProtoValue leftValue = leftResult.getValue();
                    ProtoValue rightValue = rightResult.getValue();
                    // Any exception from valuesEqual falls to the catch and becomes the error
                    // result.
                    return ResultFactory.booleanValue(Values.valuesEqual(leftValue, rightValue));
                } catch (Exception e) {
                    return EvaluateResultError.INSTANCE;
                }
            }
            // Code 10 is the negation of code 9. An exception still gives the error result, never
            // TRUE.
            case 10: {
                EvaluationInput input = (EvaluationInput) arg;
                RuntimeChecks.checkParameterNotNull(input, "input");
                EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
                if (leftResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
                if (rightResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                try {
                    ProtoValue leftValue = leftResult.getValue();
                    ProtoValue rightValue = rightResult.getValue();
                    return ResultFactory.booleanValue(!Values.valuesEqual(leftValue, rightValue));
                } catch (Exception e) {
                    return EvaluateResultError.INSTANCE;
                }
            }
            // Codes 11 to 14 all call Comparisons.compare on the raw values and differ only in
            // which outcome counts as true; no operand type is checked first.
            case 11:
                return isLess(arg);
            case 12:
                return isGreaterOrEqual(arg);
            case 13:
                return isGreater(arg);
            case 14:
                return isLessOrEqual(arg);
            // Code 15 looks a key up in a map; see getMapValue.
            case 15:
                return getMapValue(arg);
            // Codes 16 and 17 both compile the right operand directly as a regex. Code 16 runs the
            // compiled machine itself, while code 17 calls pattern.matches.
            case 16:
                return findPattern(arg);
            case 17:
                return matchesPattern(arg);
            // Codes 18 and 19 pass the two strings to StringFunctions after the same string checks
            // used by the regex codes.
            case 18:
                return startsWith(arg);
            case 19:
                return endsWith(arg);
            // Every other code matches the left string against the right one after
            // LikePatterns.toRegex converts it. This branch has no outer try: only the conversion
            // and compile step is guarded, so anything thrown by later steps reaches the caller.
            default: {
                EvaluationInput input = (EvaluationInput) arg;
                RuntimeChecks.checkParameterNotNull(input, "input");
                EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
                if (leftResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
                if (rightResult.isErrorOrUnset()) {
                    return EvaluateResultError.INSTANCE;
                }
                ProtoValue leftValue = leftResult.getValue();
                int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
                // Uses the StringTypeMapping table rather than the ValueTypeMapping table of the
                // numeric codes. Kinds -1 and 1 still mean the operand is left out and yields
                // NULL.
                int leftKind = leftType == 0 ? -1 : StringTypeMapping.mapping[IntEnums.ordinal(leftType)];
                ProtoValue leftString = null;
                if (leftKind != -1 && leftKind != 1) {
                    // This tests the raw type case, not the mapped kind. Any non-absent operand
                    // that is not a string is an error.
                    if (leftType != ProtoValue.STRING_VALUE) {
                        return EvaluateResultError.INSTANCE;
                    }
                    leftString = leftResult.getValue();
                }
                ProtoValue rightValue = rightResult.getValue();
                int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
                int rightKind = rightType == 0 ? -1 : StringTypeMapping.mapping[IntEnums.ordinal(rightType)];
                ProtoValue rightString = null;
                if (rightKind != -1 && rightKind != 1) {
                    // The right side follows the same rule: present but not a raw string case
                    // gives the error result.
                    if (rightType != ProtoValue.STRING_VALUE) {
                        return EvaluateResultError.INSTANCE;
                    }
                    rightString = rightResult.getValue();
                }
                // Reached only when neither side was present with a non-string type. For example,
                // a missing left value with a right string gives NULL.
                if (leftString == null || rightString == null) {
                    return EvaluateResult.NULL;
                }
                String value = leftString.getStringValue();
                String like = rightString.getStringValue();
                // The checks run on the text values pulled from the operands, after the NULL
                // decision.
                RuntimeChecks.checkParameterNotNull(value, "value");
                RuntimeChecks.checkParameterNotNull(like, "like");
                RegexPattern pattern;
                // LikePatterns.toRegex runs inside the same try as compile, so a failure while
                // converting also becomes the error result.
                try {
                    pattern = RegexPattern.compile(LikePatterns.toRegex(like));
                } catch (Exception e) {
                    // An invalid pattern yields an error result
                    pattern = null;
                }
                if (pattern == null) {
                    return EvaluateResultError.INSTANCE;
                }
                // pattern.matches is applied to the whole left string, and its boolean is wrapped
                // as a result.
                return ResultFactory.booleanValue(pattern.matches(value));
            }
        }
    }

    /**
     * Handles code 5. It parses both operands exactly like the other arithmetic codes: kinds -1
     * and 1 give NULL, kind 5 is read as a long, kind 6 as a double, and any other kind gives the
     * error result.
     */
    private final Object subtract(Object arg) {
        EvaluationInput input = (EvaluationInput) arg;
        RuntimeChecks.checkParameterNotNull(input, "input");
        EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
        if (leftResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
        if (rightResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        try {
            ProtoValue leftValue = leftResult.getValue();
            ProtoValue rightValue = rightResult.getValue();
            int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
            int leftKind = leftType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(leftType)];
            Object leftNumber = null;
            // An error for a wrong left kind is returned before the right side is inspected, so a
            // bad left type wins over a bad right type.
            if (leftKind != -1 && leftKind != 1) {
                if (leftKind == 5) {
                    leftNumber = new LongNumber(leftValue.getIntegerValue());
                } else if (leftKind == 6) {
                    leftNumber = new DoubleNumber(leftValue.getDoubleValue());
                } else {
                    return EvaluateResultError.INSTANCE;
                }
            }
            int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
            int rightKind = rightType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(rightType)];
            Object rightNumber = null;
            if (rightKind != -1 && rightKind != 1) {
                if (rightKind == 5) {
                    rightNumber = new LongNumber(rightValue.getIntegerValue());
                } else if (rightKind == 6) {
                    rightNumber = new DoubleNumber(rightValue.getDoubleValue());
                } else {
                    return EvaluateResultError.INSTANCE;
                }
            }
            // Both sides must hold a number to go on. A missing value on either side gives NULL as
            // long as the other side's kind was acceptable.
            if (leftNumber == null || rightNumber == null) {
                return EvaluateResult.NULL;
            }
            if (leftNumber instanceof LongNumber) {
                if (rightNumber instanceof LongNumber) {
                    long leftLong = ((LongNumber) leftNumber).value;
                    long rightLong = ((LongNumber) rightNumber).value;
                    // Math.subtractExact throws on overflow, and the catch turns that into the
                    // error result. For example, Long.MIN_VALUE minus 1 gives an error.
                    return ResultFactory.longValue(Math.subtractExact(leftLong, rightLong));
                }
                if (!(rightNumber instanceof DoubleNumber)) {
                    throw new UnmatchedBranchException();
                }
                // The long is widened to double, so 5 minus 0.5 gives 4.5.
                double leftDouble = ((LongNumber) leftNumber).value;
                double rightDouble = ((DoubleNumber) rightNumber).value;
                return ResultFactory.doubleValue(leftDouble - rightDouble);
            }
            if (!(leftNumber instanceof DoubleNumber)) {
                throw new UnmatchedBranchException();
            }
            if (rightNumber instanceof DoubleNumber) {
                double leftDouble = ((DoubleNumber) leftNumber).value;
                double rightDouble = ((DoubleNumber) rightNumber).value;
                return ResultFactory.doubleValue(leftDouble - rightDouble);
            }
            if (rightNumber instanceof LongNumber) {
                double leftDouble = ((DoubleNumber) leftNumber).value;
                double rightDouble = ((LongNumber) rightNumber).value;
                return ResultFactory.doubleValue(leftDouble - rightDouble);
            }
            // Only reachable if a wrapper of another type were stored above, which the parsing
            // steps never do.
            return EvaluateResultError.INSTANCE;
        } catch (Exception e) {
            return EvaluateResultError.INSTANCE;
        }
    }

    /**
     * Handles code 8. The right operand must be of kind 2 and is read as an array; the left value
     * is searched for in it.
     */
    private final Object isInList(Object arg) {
        EvaluationInput input = (EvaluationInput) arg;
        RuntimeChecks.checkParameterNotNull(input, "input");
        EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
        if (leftResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
        if (rightResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        try {
            ProtoValue leftValue = leftResult.getValue();
            ProtoValue rightValue = rightResult.getValue();
            int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
            int rightKind = rightType == 0 ? -1 : ValueTypeMapping.mapping[IntEnums.ordinal(rightType)];
            // An absent right operand, or one of kind 1, gives NULL; a present one of any kind
            // other than 2 gives the error result.
            if (rightKind == -1 || rightKind == 1) {
                return EvaluateResult.NULL;
            }
            if (rightKind != 2) {
                return EvaluateResultError.INSTANCE;
            }
            List<ProtoValue> values = rightValue.getArrayValue().getValuesList();
            RuntimeChecks.checkExpressionNotNull(values, "getValuesList(...)");
            // A missing left value gives TRUE without a search, even for an empty list.
            if (leftValue == null) {
                return EvaluateResult.TRUE;
            }
            // Linear scan that stops at the first element for which valuesEqual holds. For
            // example, an empty list gives FALSE, and a list with a match at its first element
            // returns TRUE after one call.
            for (ProtoValue element : values) {
                if (Values.valuesEqual(leftValue, element)) {
                    return EvaluateResult.TRUE;
                }
            }
            return EvaluateResult.FALSE;
        } catch (Exception e) {
            return EvaluateResultError.INSTANCE;
        }
    }

    /**
     * Handles code 11. The result is TRUE only when compare returns LESS; any other outcome gives
     * FALSE.
     */
    private final Object isLess(Object arg) {
        EvaluationInput input = (EvaluationInput) arg;
        RuntimeChecks.checkParameterNotNull(input, "input");
        EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
        if (leftResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
        if (rightResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        try {
            ProtoValue leftValue = leftResult.getValue();
            ProtoValue rightValue = rightResult.getValue();
            // Missing values are passed to compare as they are. Anything compare throws becomes
            // the error result through the catch.
            return ResultFactory.booleanValue(Comparisons.compare(leftValue, rightValue) == ComparisonResult.LESS);
        } catch (Exception e) {
            return EvaluateResultError.INSTANCE;
        }
    }

    /**
     * Handles code 12 by testing the ordinal of the comparison outcome instead of named constants.
     */
    private final Object isGreaterOrEqual(Object arg) {
        EvaluationInput input = (EvaluationInput) arg;
        RuntimeChecks.checkParameterNotNull(input, "input");
        EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
        if (leftResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
        if (rightResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        try {
            ProtoValue leftValue = leftResult.getValue();
            ProtoValue rightValue = rightResult.getValue();
            int ordinal = Comparisons.compare(leftValue, rightValue).ordinal();
            // Ordinals 1 and 2 count as true here. Ordinal 1 also counts as true in isLessOrEqual,
            // so reordering the ComparisonResult constants would change both methods.
            return ResultFactory.booleanValue(ordinal == 1 || ordinal == 2);
        } catch (Exception e) {
            return EvaluateResultError.INSTANCE;
        }
    }

    /**
     * Handles code 13. The result is TRUE only when compare returns GREATER.
     */
    private final Object isGreater(Object arg) {
        EvaluationInput input = (EvaluationInput) arg;
        RuntimeChecks.checkParameterNotNull(input, "input");
        EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
        if (leftResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
        if (rightResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        try {
            ProtoValue leftValue = leftResult.getValue();
            ProtoValue rightValue = rightResult.getValue();
            return ResultFactory.booleanValue(Comparisons.compare(leftValue, rightValue) == ComparisonResult.GREATER);
        } catch (Exception e) {
            return EvaluateResultError.INSTANCE;
        }
    }

    /**
     * Handles code 14 with the ordinal test mirrored from isGreaterOrEqual.
     */
    private final Object isLessOrEqual(Object arg) {
        EvaluationInput input = (EvaluationInput) arg;
        RuntimeChecks.checkParameterNotNull(input, "input");
        EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
        if (leftResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
        if (rightResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        try {
            ProtoValue leftValue = leftResult.getValue();
            ProtoValue rightValue = rightResult.getValue();
            int ordinal = Comparisons.compare(leftValue, rightValue).ordinal();
            // Ordinals 0 and 1 count as true, so any outcome with ordinal 2 gives FALSE.
            return ResultFactory.booleanValue(ordinal == 0 || ordinal == 1);
        } catch (Exception e) {
            return EvaluateResultError.INSTANCE;
        }
    }

    /**
     * Handles code 15. It reads the right operand as a string key into the left map's fields and
     * returns the value found, unset when there is none, or the error result.
     */
    private final Object getMapValue(Object arg) {
        EvaluationInput input = (EvaluationInput) arg;
        RuntimeChecks.checkParameterNotNull(input, "input");
        EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
        if (leftResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
        if (rightResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        try {
            ProtoValue leftValue = leftResult.getValue();
            ProtoValue rightValue = rightResult.getValue();
            ProtoValue found = null;
            Map<String, ProtoValue> fields;
            // fields stays null when the left value is missing, is not a map, or carries the
            // reserved marker. In each of those cases the lookup below is skipped and the result
            // is unset rather than an error.
            if (leftValue != null) {
                // Maps tagged with the reserved "__type__" marker are not plain maps
                if (leftValue.hasMapValue() && !RuntimeChecks.areEqual(Values.RESERVED_TYPE_VALUE, leftValue.getMapValue().getFieldsMap().get("__type__"))) {
                    fields = leftValue.getMapValue().getFieldsMap();
                } else {
                    fields = null;
                }
            } else {
                fields = null;
            }
            int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
            // The key is checked even when there is no map to search. A key whose type case does
            // not map to 1 in MapKeyTypeMapping, including a missing key, which maps to -1, is an
            // error, unlike most other codes, which give NULL for missing values.
            if ((rightType == 0 ? -1 : MapKeyTypeMapping.mapping[IntEnums.ordinal(rightType)]) != 1) {
                return EvaluateResultError.INSTANCE;
            }
            if (fields != null) {
                // The key is read with getStringValue and looked up in the fields map.
                found = fields.get(rightValue.getStringValue());
            }
            // A key that is absent from the map and a left operand that is not a usable map both
            // end here with the unset result.
            if (found == null) {
                return EvaluateResultUnset.INSTANCE;
            }
            // The stored value is wrapped in a new result as it is. For example, with a usable map
            // and a key that passes the check above, a key present in the map returns its value
            // and a missing one returns unset.
            return new EvaluateResultValue(found);
        } catch (Exception e) {
            return EvaluateResultError.INSTANCE;
        }
    }

    /**
     * Handles code 16. The operand checks and NULL rules are the same as in the default branch,
     * but the right string is compiled as given and the match is run through the compiled machine
     * rather than through pattern.matches.
     */
    private final Object findPattern(Object arg) {
        EvaluationInput input = (EvaluationInput) arg;
        RuntimeChecks.checkParameterNotNull(input, "input");
        EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
        if (leftResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
        if (rightResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        ProtoValue leftValue = leftResult.getValue();
        int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
        int leftKind = leftType == 0 ? -1 : StringTypeMapping.mapping[IntEnums.ordinal(leftType)];
        ProtoValue leftString = null;
        if (leftKind != -1 && leftKind != 1) {
            // A present left operand that is not a raw string case gives the error result; kinds
            // -1 and 1 from StringTypeMapping skip this and leave leftString null.
            if (leftType != ProtoValue.STRING_VALUE) {
                return EvaluateResultError.INSTANCE;
            }
            leftString = leftResult.getValue();
        }
        ProtoValue rightValue = rightResult.getValue();
        int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
        int rightKind = rightType == 0 ? -1 : StringTypeMapping.mapping[IntEnums.ordinal(rightType)];
        ProtoValue rightString = null;
        if (rightKind != -1 && rightKind != 1) {
            if (rightType != ProtoValue.STRING_VALUE) {
                return EvaluateResultError.INSTANCE;
            }
            rightString = rightResult.getValue();
        }
        // NULL is returned only after both sides passed their type checks, so a wrongly typed
        // right side still gives an error when the left side is missing.
        if (leftString == null || rightString == null) {
            return EvaluateResult.NULL;
        }
        String value = leftString.getStringValue();
        String patternString = rightString.getStringValue();
        RuntimeChecks.checkParameterNotNull(value, "value");
        RuntimeChecks.checkParameterNotNull(patternString, "patternString");
        RegexPattern pattern;
        // Only the compile step is guarded. A bad pattern becomes the error result, but anything
        // thrown by the matching below reaches the caller.
        try {
            pattern = RegexPattern.compile(patternString);
        } catch (Exception e) {
            // An invalid pattern yields an error result
            pattern = null;
        }
        if (pattern == null) {
            return EvaluateResultError.INSTANCE;
        }
        RegexMachine machine = pattern.machine;
        // The array holds two ints for each group reported by the machine, plus two more. For
        // example, a pattern with 3 groups gets an 8-int array.
        int[] groups = new int[(machine.groupCount * 2) + 2];
        MatchInput matchInput = new MatchInput();
        matchInput.text = value;
        // The search covers the range from 0 to the length of the text. The boolean the machine
        // returns becomes the result.
        return ResultFactory.booleanValue(machine.match(matchInput, 0, value.length(), 0, groups, 1));
    }

    /**
     * Handles code 17 with the same operand rules as code 16. The right string is compiled without
     * LikePatterns conversion, unlike the default branch, and the result is the boolean from
     * pattern.matches.
     */
    private final Object matchesPattern(Object arg) {
        EvaluationInput input = (EvaluationInput) arg;
        RuntimeChecks.checkParameterNotNull(input, "input");
        EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
        if (leftResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
        if (rightResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        ProtoValue leftValue = leftResult.getValue();
        int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
        int leftKind = leftType == 0 ? -1 : StringTypeMapping.mapping[IntEnums.ordinal(leftType)];
        ProtoValue leftString = null;
        if (leftKind != -1 && leftKind != 1) {
            if (leftType != ProtoValue.STRING_VALUE) {
                return EvaluateResultError.INSTANCE;
            }
            leftString = leftResult.getValue();
        }
        ProtoValue rightValue = rightResult.getValue();
        int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
        int rightKind = rightType == 0 ? -1 : StringTypeMapping.mapping[IntEnums.ordinal(rightType)];
        ProtoValue rightString = null;
        if (rightKind != -1 && rightKind != 1) {
            if (rightType != ProtoValue.STRING_VALUE) {
                return EvaluateResultError.INSTANCE;
            }
            rightString = rightResult.getValue();
        }
        if (leftString == null || rightString == null) {
            return EvaluateResult.NULL;
        }
        String value = leftString.getStringValue();
        String patternString = rightString.getStringValue();
        RuntimeChecks.checkParameterNotNull(value, "value");
        RuntimeChecks.checkParameterNotNull(patternString, "patternString");
        RegexPattern pattern;
        try {
            // A pattern that fails to compile becomes the error result. Nothing after this point
            // is inside a try.
            pattern = RegexPattern.compile(patternString);
        } catch (Exception e) {
            // An invalid pattern yields an error result
            pattern = null;
        }
        if (pattern == null) {
            return EvaluateResultError.INSTANCE;
        }
        return ResultFactory.booleanValue(pattern.matches(value));
    }

    /**
     * Handles code 18. Both operands go through the same string checks as the regex codes: a
     * missing operand or one of kind 1 gives NULL, and any other non-string operand gives an
     * error.
     */
    private final Object startsWith(Object arg) {
        EvaluationInput input = (EvaluationInput) arg;
        RuntimeChecks.checkParameterNotNull(input, "input");
        EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
        if (leftResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
        if (rightResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        ProtoValue leftValue = leftResult.getValue();
        int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
        int leftKind = leftType == 0 ? -1 : StringTypeMapping.mapping[IntEnums.ordinal(leftType)];
        ProtoValue leftString = null;
        if (leftKind != -1 && leftKind != 1) {
            if (leftType != ProtoValue.STRING_VALUE) {
                return EvaluateResultError.INSTANCE;
            }
            leftString = leftResult.getValue();
        }
        ProtoValue rightValue = rightResult.getValue();
        int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
        int rightKind = rightType == 0 ? -1 : StringTypeMapping.mapping[IntEnums.ordinal(rightType)];
        ProtoValue rightString = null;
        if (rightKind != -1 && rightKind != 1) {
            if (rightType != ProtoValue.STRING_VALUE) {
                return EvaluateResultError.INSTANCE;
            }
            rightString = rightResult.getValue();
        }
        if (leftString == null || rightString == null) {
            return EvaluateResult.NULL;
        }
        // Whatever StringFunctions.STARTS_WITH returns is passed back unchanged, with the left
        // string first and the right second. There is no try, so anything it throws reaches the
        // caller.
        return StringFunctions.STARTS_WITH.apply(leftString.getStringValue(), rightString.getStringValue());
    }

    /**
     * Handles code 19, the counterpart of startsWith, with identical operand checks.
     */
    private final Object endsWith(Object arg) {
        EvaluationInput input = (EvaluationInput) arg;
        RuntimeChecks.checkParameterNotNull(input, "input");
        EvaluateResult leftResult = (EvaluateResult) this.left.apply(input);
        if (leftResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        EvaluateResult rightResult = (EvaluateResult) this.right.apply(input);
        if (rightResult.isErrorOrUnset()) {
            return EvaluateResultError.INSTANCE;
        }
        ProtoValue leftValue = leftResult.getValue();
        int leftType = leftValue == null ? 0 : leftValue.getValueTypeCase();
        int leftKind = leftType == 0 ? -1 : StringTypeMapping.mapping[IntEnums.ordinal(leftType)];
        ProtoValue leftString = null;
        if (leftKind != -1 && leftKind != 1) {
            if (leftType != ProtoValue.STRING_VALUE) {
                return EvaluateResultError.INSTANCE;
            }
            leftString = leftResult.getValue();
        }
        ProtoValue rightValue = rightResult.getValue();
        int rightType = rightValue == null ? 0 : rightValue.getValueTypeCase();
        int rightKind = rightType == 0 ? -1 : StringTypeMapping.mapping[IntEnums.ordinal(rightType)];
        ProtoValue rightString = null;
        if (rightKind != -1 && rightKind != 1) {
            if (rightType != ProtoValue.STRING_VALUE) {
                return EvaluateResultError.INSTANCE;
            }
            rightString = rightResult.getValue();
        }
        if (leftString == null || rightString == null) {
            return EvaluateResult.NULL;
        }
        // The result of StringFunctions.ENDS_WITH is returned unchanged, with the left string as
        // the first argument and no exception handling around the call.
        return StringFunctions.ENDS_WITH.apply(leftString.getStringValue(), rightString.getStringValue());
    }
}
