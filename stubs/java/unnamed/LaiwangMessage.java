// Stand-in for the Laiwang API's share message, under the name the app's share classes use.
package unnamed;

public class LaiwangMessage {

    final String title;

    final String content;

    final String linkUrl;

    final String chatType;

    LaiwangMessage(String title, String content, String linkUrl, String chatType) {
        this.title = title;
        this.content = content;
        this.linkUrl = linkUrl;
        this.chatType = chatType;
    }

    /** Nothing here reads the tag. */
    public void setTag(String tag) {
    }
}
