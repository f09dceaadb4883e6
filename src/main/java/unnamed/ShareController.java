/*
 * Contract for starting a share: set a preparer and a listener, then call share; ShareListener
 * receives the outcome.
 */
package unnamed;

public interface ShareController {

    void share();

    void setPreparer(SharePreparer factory);

    void setListener(ShareListener listener);

    interface ShareListener {

        void onSuccess();

        void onError(int code, String msg);

        void onCancel();

        void onFailure();

        void onStart();

    }

}
