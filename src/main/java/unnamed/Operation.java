/*
 * Common contract: transform the context value using optional positional arguments.
 */
package unnamed;

public interface Operation {
    String apply(OperationContext context, Object... objects);
}
