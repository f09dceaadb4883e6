/*
 * Pairs an md5 string with a file string, with JsonUtils as its base class.
 */
package com.taobao.reader.task.http.response.json;

import unnamed.JsonUtils;

public class MallPageManifestInfo extends JsonUtils {
    public String md5;
    public String file;
}
