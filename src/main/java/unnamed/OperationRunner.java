/*
 * Resolves an operation by name once at construction and forwards every run call to it.
 */
package unnamed;

public final class OperationRunner {
    private Operation operation;

    public OperationRunner(String key) {
        operation = OperationRegistry.createOperation(key);
    }

    public final String run(OperationContext context, Object... objects) {
        return operation.apply(context, objects);
    }
}
