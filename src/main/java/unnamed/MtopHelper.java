package unnamed;

import mtopsdk.mtop.global.SDKConfig;

/**
 * Readies what the API gateway's network layer asks about the app, once the Mtop instance exists.
 */
public class MtopHelper {

    public static void init() {
        AppState.init(SDKConfig.getInstance().getGlobalContext());
    }
}
