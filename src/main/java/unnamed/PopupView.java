package unnamed;

import android.content.Context;

/**
 * Takes only a Context; the second DatabaseHelper argument is fixed at 2.
 */
public class PopupView extends DatabaseHelper {

    public PopupView(Context ctx) {
        super(ctx, 2);
    }
}
