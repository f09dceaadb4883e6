// Stand-in for the security guard SDK's request signature component.
package com.taobao.wireless.security.sdk.securesignature;

import com.taobao.wireless.security.sdk.SecurityGuardParamContext;

public interface ISecureSignatureComponent {

    String signRequest(SecurityGuardParamContext context);
}
