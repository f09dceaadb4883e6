// Stand-in for the security guard SDK's signing request: the app key, the kind of request and the
// parameters to sign.
package com.taobao.wireless.security.sdk;

import java.util.HashMap;

public class SecurityGuardParamContext {

    public String appKey;

    public int requestType;

    public HashMap<String, String> paramMap;
}
