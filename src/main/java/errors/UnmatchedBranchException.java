package errors;

/**
 * Thrown when a value matches none of the branches that should cover it.
 */
public class UnmatchedBranchException extends RuntimeException {
}
