// Stand-in for the config center SDK's (wswitch) service interface: configuration groups that the
// vendor's config server pushes to the app.
package com.taobao.wswitch.api.service;

public interface IConfigCenterService {

    void init(String appKey, String deviceId, String appVersion, boolean isPrd, String[] groupNames);

    void addExtraGroup(String appKey, String groupName, boolean isAllowedDelay);

    String getConfigRecommend(String appKey, String groupName, String key, String defaultVal);

    String getConfig(String groupName, String key, String defaultVal);

    String getConfigContent(String groupName);

    String getConfigContentRecommand(String appKey, String groupName);

    void addIntentActionGroupNames(String[] groupNames);

    String getIntentActionNameByGroupName(String groupName);
}
