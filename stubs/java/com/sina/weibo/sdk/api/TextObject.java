// Stand-in for the Weibo SDK's text share object (com.sina.weibo.sdk.api).
package com.sina.weibo.sdk.api;

public class TextObject {

    public String actionUrl;

    public String title;

    public String description;

    public byte[] thumbData;

    public String text;
}
