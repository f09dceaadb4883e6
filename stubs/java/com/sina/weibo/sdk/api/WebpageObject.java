// Stand-in for the Weibo SDK's web page share object (com.sina.weibo.sdk.api).
package com.sina.weibo.sdk.api;

public class WebpageObject {

    public String actionUrl;

    public String identify;

    public String title;

    public String description;

    public byte[] thumbData;
}
