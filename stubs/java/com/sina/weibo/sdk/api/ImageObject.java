// Stand-in for the Weibo SDK's image share object (com.sina.weibo.sdk.api).
package com.sina.weibo.sdk.api;

public class ImageObject {

    public String actionUrl;

    public String title;

    public String description;

    public byte[] thumbData;

    public byte[] imageData;
}
