// Stand-in for the Weibo SDK's send request, under the name the app's share classes use.
package unnamed;

public class SinaSendRequest {

    public String requestId;

    public SinaMessage message;
}
