package unnamed;

import android.content.Context;

/**
 * Takes only a Context; the second NetworkClient argument is fixed at 2.
 */
public class HttpNetworkClient extends NetworkClient {

    public HttpNetworkClient(Context ctx) {
        super(ctx, 2);
    }
}
