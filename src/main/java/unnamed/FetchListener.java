/*
 * Fetch callback base: the hooks default to no-ops, and onSuccess must be implemented.
 */
package unnamed;

public abstract class FetchListener<T> {
    public void onStart()
    {

    }
    public void onProgress(int percent)
    {

    }
    public void onError(int errorCode, String message)
    {

    }
    public abstract void onSuccess(T data, int srouce);
}
