// Stand-in for the MTOP SDK's signing interface, which SecuritySignImpl implements: the app key of
// an environment and the signatures of MTOP requests.
package unnamed;

import android.content.Context;

import java.util.HashMap;

public interface ISign {

    void initialize(Context context, int env);

    String getKeyByEntry(AppKeyEntry appKeyEntry);

    String getSignByEntry(HashMap<String, String> entryMap, AppKeyEntry appKeyEntry);

    String getSignByParams(HashMap<String, String> signParams, String appkey);

    String encode(HashMap<String, String> signInfo, String appkey);

    String getSign(String timeStamp, String appkey);
}
