package unnamed;

/**
 * Holds a dragged object, its index and a merge flag; only the flag has a getter.
 */
public class DragInfo {

	private Object dragObject;
	private int index;
	private boolean allowMerge;

	public DragInfo(Object dragObject, int index, boolean allowMerge) {
		this.dragObject = dragObject;
		this.index = index;
		this.allowMerge = allowMerge;
	}

	public boolean isAllowMerge() {
		return allowMerge;
	}
}
