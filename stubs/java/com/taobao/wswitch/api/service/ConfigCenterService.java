// Stand-in for the config center SDK's (wswitch) service. There is no config server here: no
// group has content, so every value asked for is its default. It keeps the groups that the app
// wants change broadcasts for and names their broadcast actions.
package com.taobao.wswitch.api.service;

import java.util.HashSet;
import java.util.Set;

public class ConfigCenterService implements IConfigCenterService {

    private static final String ACTION_PREFIX = "com.taobao.taobao.config.update.notify_";

    private final Set<String> actionGroups = new HashSet<String>();

    @Override
    public void init(String appKey, String deviceId, String appVersion, boolean isPrd, String[] groupNames) {
        addIntentActionGroupNames(groupNames);
    }

    @Override
    public void addExtraGroup(String appKey, String groupName, boolean isAllowedDelay) {
    }

    @Override
    public String getConfigRecommend(String appKey, String groupName, String key, String defaultVal) {
        return defaultVal;
    }

    @Override
    public String getConfig(String groupName, String key, String defaultVal) {
        return defaultVal;
    }

    @Override
    public String getConfigContent(String groupName) {
        return null;
    }

    @Override
    public String getConfigContentRecommand(String appKey, String groupName) {
        return null;
    }

    @Override
    public synchronized void addIntentActionGroupNames(String[] groupNames) {
        if (groupNames != null) {
            for (String groupName : groupNames) {
                actionGroups.add(groupName);
            }
        }
    }

    /**
     * Null for a group that no one asked broadcasts for.
     */
    @Override
    public synchronized String getIntentActionNameByGroupName(String groupName) {
        return actionGroups.contains(groupName) ? ACTION_PREFIX + groupName : null;
    }
}
