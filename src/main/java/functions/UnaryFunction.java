/*
 * apply returns Object, so callers cast the result to the type they expect.
 */
package functions;

/**
 * A function of one argument. The leaf operands of an expression are handed in by the caller.
 */
public interface UnaryFunction {
    Object apply(Object arg);
}
