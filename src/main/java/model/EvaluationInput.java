package model;

/**
 * What every operand function is given when an expression is evaluated.
 */
public class EvaluationInput {
}
