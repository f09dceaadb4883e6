package unnamed;

/**
 * Marks the argument of an Operation that supplies its parameters.
 */
public interface ParamSource {
}
