// Stand-in for the Weibo SDK's share message (text, web page and image parts), under the name the
// app's share classes use.
package unnamed;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;

public class SinaMessage {

    public TextObject textObject;

    public WebpageObject webpageObject;

    public ImageObject imageObject;
}
