package unnamed;

/**
 * Thrown by the sign-in service's client when the service answers with an error instead of a
 * result.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;
}
