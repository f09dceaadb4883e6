// Stand-in for the Weibo SDK's API factory, under the name the app's share classes use.
package unnamed;

import android.app.Activity;

public class SinaApiFactory {

    public static SinaApi create(Activity activity, String appKey) {
        return new SinaApi(activity, appKey);
    }
}
