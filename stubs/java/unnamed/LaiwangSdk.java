// Stand-in for the Laiwang API's entry point, under the name the app's share classes use.
package unnamed;

import android.app.Activity;

public class LaiwangSdk {

    public static LaiwangApi create(Activity activity, String appId, String appSecret, int version, String packageName, String appName) {
        return new LaiwangApi(appId, appName);
    }

    /**
     * The description stands for the content when no summary is given.
     */
    public static LaiwangMessage createMessage(String title, String description, String thumbUrl, String linkUrl, String picture,
            String summary, String imageUrl, String source, String chatType) {
        String content = summary != null ? summary : description;
        return new LaiwangMessage(title, content, linkUrl, chatType);
    }
}
