/*
 * Wraps any exception in an unchecked one with a fixed message, keeping it as the cause.
 */
package unnamed;

public class ExecutorException extends RuntimeException {
    public ExecutorException(Exception exception) {
        super("An exception was thrown by an Executor", exception);
    }
}
