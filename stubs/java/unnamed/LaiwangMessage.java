// Stand-in for the Laiwang API's share message, under the name the app's share classes use.
package unnamed;

public class LaiwangMessage {

    final String title;

    final String content;

    final String linkUrl;

    final String imageUrl;

    final String chatType;

    private String tag;

    LaiwangMessage(String title, String content, String linkUrl, String imageUrl, String chatType) {
        this.title = title;
        this.content = content;
        this.linkUrl = linkUrl;
        this.imageUrl = imageUrl;
        this.chatType = chatType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
