package unnamed;

import android.content.Context;

public class DegradableNetworkClient extends NetworkClient
{

    public DegradableNetworkClient(Context context)
    {
        // Wraps NetworkClient with a fixed second argument of 0.
        super(context, 0);
    }
}
