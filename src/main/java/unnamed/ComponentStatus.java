package unnamed;

/**
 * The state of a component of the order form: usable, shown but not usable, or not shown.
 */
public enum ComponentStatus {
	NORMAL, DISABLE, HIDDE
}
