/*
 * Shows how operator expressions are built and run. Leaf operands are functions that return a
 * fixed value, and an OperatorFunction joins two operands under a numeric operator code.
 * Evaluating applies the top function to a fresh EvaluationInput and reads the value back. An
 * operator function can itself be an operand, so expressions nest.
 */
import expr.ops.EvaluateResult;
import expr.ops.EvaluateResultValue;
import expr.ops.OperatorFunction;
import functions.UnaryFunction;
import model.EvaluationInput;
import proto.ProtoValue;

/**
 * Builds leaf operands over constant values, evaluates a few operators and prints each result.
 */
public class Example {
    /**
     * The input is ignored, so every call wraps the same value.
     */
    static UnaryFunction constant(ProtoValue value) {
        return input -> new EvaluateResultValue(value);
    }

    static ProtoValue evaluate(UnaryFunction function) {
        // The cast is needed because apply returns Object. An error or unset result holds no
        // value, so getValue gives null and the caller's getter then throws.
        return ((EvaluateResult) function.apply(new EvaluationInput())).getValue();
    }

    public static void main(String[] args) {
        UnaryFunction two = constant(ProtoValue.integerValue(2));
        UnaryFunction threeAndAHalf = constant(ProtoValue.doubleValue(3.5));

        // Code 1 adds; an integer and a double give a double.
        UnaryFunction sum = new OperatorFunction(two, threeAndAHalf, 1);
        // The sum holds a double, so getDoubleValue is the matching getter; getIntegerValue would
        // fail its cast.
        System.out.println("2 + 3.5 = " + evaluate(sum).getDoubleValue());

        // Code 11: is the left operand less than the right one?
        System.out.println("2 < 3.5 is " + evaluate(new OperatorFunction(two, threeAndAHalf, 11)).getBooleanValue());

        // Code 18: does the left string start with the right one?
        UnaryFunction startsWith = new OperatorFunction(
                constant(ProtoValue.stringValue("operator")), constant(ProtoValue.stringValue("op")), 18);
        System.out.println("'operator' starts with 'op' is " + evaluate(startsWith).getBooleanValue());

        // An OperatorFunction as an operand: code 4 multiplies (2 + 3.5) by 2.
        System.out.println("(2 + 3.5) * 2 = " + evaluate(new OperatorFunction(sum, two, 4)).getDoubleValue());
    }
}
