// Stand-in for the config center SDK's (wswitch) configuration group: its keys and values, parsed
// from the group's JSON content.
package com.taobao.wswitch.api.model;

import java.util.Map;

public class Config {

    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
