/*
 * A lazily created singleton that runs each fetch on TaskExecutor. The task builds a FetchRequest
 * for the url and passes it, with the caller's listener, to a new NetworkFetcher.
 */
package unnamed;

public class ResourceFetcher {

    private static ResourceFetcher instance = null;
    public static synchronized ResourceFetcher getInstance()
    {
        if(null == instance)
            instance = new ResourceFetcher();
        return instance;
    }

    private ResourceFetcher()
    {
    }

    public void fetch(final String url, final FetchListener<FetchResult> listener){
        // A null url is dropped, and the listener receives no callback at all.
        if(null != url) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    FetchRequest request = new FetchRequest(url);
                    NetworkFetcher networkFetcher = new NetworkFetcher();
                    // A fresh NetworkFetcher is created per fetch, so no fetcher state is shared
                    // between tasks.
                    networkFetcher.fetch(request, listener);
                }
            };
            TaskExecutor.getInstance().execute(task);
        }
    }
}
