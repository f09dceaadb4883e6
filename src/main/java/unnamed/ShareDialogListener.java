package unnamed;

/**
 * A share panel seen from the code that fills it: it takes the preparer of what is shared, and
 * reports the share's progress to a ShareCallback.
 */
public interface ShareDialogListener {

	void setPreparer(SharePreparer preparer);

	/** The progress of one share. */
	interface ShareCallback {
		void onStart();

		void onComplete();

		void onCancelled();

		void onError(int code, String message);

		void onFinish();
	}
}
