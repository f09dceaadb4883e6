package unnamed;

import android.content.Context;

public class CacheDatabase extends DatabaseHelper
{

    public CacheDatabase(Context context)
    {
        // Wraps DatabaseHelper with a fixed second argument of 0.
        super(context, 0);
    }
}
