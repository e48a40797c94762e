/*
 * Caches setting values per group path, as a map from setting name to trimmed value, in one lazily
 * created instance per JVM that is tied to a cluster-wide Hazelcast topic. Creating the instance
 * subscribes a SettingsMessageListener to the topic. publishSettingsUpdate broadcasts a message
 * carrying a group path and the local member's address. updateGroup reloads one group wholesale
 * from the settings service and swaps in the new map, while cacheSetting and removeSettingCache
 * edit single entries. Reads return copies, so callers cannot alter cached maps.
 */
package com.sysavio.neptune.settings.cache;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.ITopic;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.realm.persist.Setting;
import com.sysavio.neptune.realm.persist.SettingGroup;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SettingsCache{
    private static final Logger logger = Logger.getLogger(SettingsCache.class);

    /**
     * All cluster members must use the same topic name to see each other's update messages.
     */
    private static String DISTRIBUTED_SETTINGS_UPDATE_TOPIC_NAME = "SETTINGS_UPDATE_TOPIC";
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile SettingsCache instance;

    /**
     * Both the outer and inner maps are concurrent, so reads and single-entry edits can run on
     * several threads.
     */
    private Map<String, Map<String, String>> settingsGroupCache = new ConcurrentHashMap<String, Map<String, String>>();
    private ITopic<SettingsChangeHazelcastMessage> settingsUpdateTopic;
    private SettingsMessageListener settingsMsgListener;

    private IClusterService clusterService;
    private static Lock lock = new ReentrantLock();

    private SettingsCache(){
        logger.debug("SettingsCache initializing");
        // Calling getClusterService here also fills clusterService, which publishSettingsUpdate
        // reads directly.
        settingsUpdateTopic = getClusterService().getInstance().getTopic(DISTRIBUTED_SETTINGS_UPDATE_TOPIC_NAME);
        settingsMsgListener = new SettingsMessageListener(getClusterService(), this);
        settingsUpdateTopic.addMessageListener(settingsMsgListener);

    }

    /**
     * Double-checked locking: after the first creation, calls return without taking the lock.
     */
    public static SettingsCache getInstance() {
        if (instance != null) {
            return instance;
        }
        lock.lock();
        try {
            if (instance == null) {
                instance = new SettingsCache();
            }
            return instance;
        } finally {
            lock.unlock();
        }
    }

    public void cacheGroup(SettingGroup group) {
        if(group == null){
            return;
        }

        String groupPath = group.getPath();
        if (settingsGroupCache.get(groupPath) == null) {
            // putIfAbsent keeps a map that another thread inserted after the get, so existing
            // cached settings are never wiped. The group starts with an empty map.
            settingsGroupCache.putIfAbsent(groupPath, new ConcurrentHashMap<String, String>());
        }
    }

    public void cacheSetting(Setting setting){
        cache(setting);
    }

    public void removeSettingCache(Setting setting){
        if(setting == null)
            return;
        logger.info("Removing settings from cache " + setting.getName());
        // The setting must have a group, because entries are keyed by the group path and then by
        // setting name.
        String groupPath = setting.getGroup().getPath();
        Map<String, String> groupSettings = settingsGroupCache.get(groupPath);
        if(groupSettings != null){
            groupSettings.remove(setting.getName());
        }
    }

    public Map<String, String> readSettingsFromCache(String settingsPath) {
        Map<String, String> cachedSettigns = settingsGroupCache.get(settingsPath);
        // An unknown path yields an empty map rather than null, and the copy detaches the caller
        // from the live cache.
        int size = cachedSettigns == null ? 0 : cachedSettigns.size();
        Map<String, String> retVal = new HashMap<String, String>(size);
        if (cachedSettigns != null) {
            retVal.putAll(cachedSettigns);
        }
        return retVal;
    }

    public void publishSettingsUpdate(String settingsPath){
        logger.debug("Publish Settings Path was called for " + settingsPath);
        SettingsChangeHazelcastMessage msg = new SettingsChangeHazelcastMessage();
        // Depends on clusterService having been set during construction.
        msg.setSender(clusterService.getLocalMember().getSocketAddress());
        msg.setGroupPath(settingsPath);
        settingsUpdateTopic.publish(msg);
    }

    /**
     * Cache this setting at the path of its group
     * @param setting
     */
    private void cache(Setting setting) {
        if(setting == null){
            return;
        }

        String groupPath = setting.getGroup().getPath();

        logger.debug("Caching Settings for " + groupPath + "::" + setting.getName());

        Map<String, String> groupSettings = settingsGroupCache.get(groupPath);
        if (groupSettings == null) {
            groupSettings = new ConcurrentHashMap<String, String>();
            settingsGroupCache.put(groupPath, groupSettings);
        }

        // Values are stored trimmed, with null turned into the empty string; for example, "  30 "
        // is stored as "30".
        groupSettings.put(setting.getName(), trimToEmpty(setting.getValue()));
    }

    public void updateGroup(String groupPath) {
        logger.debug("refresh setting cache for path[" + groupPath + "]");
        Collection<Setting> settings = findSettingsByGroup(groupPath);
        Map<String, String> settingsMap = new ConcurrentHashMap<String, String>();
        if (settings != null) {
            for (Setting s : settings) {
                settingsMap.put(s.getName(), trimToEmpty(s.getValue()));
            }
        }
        // Replaces the whole group map, so settings no longer returned by the service disappear. A
        // null result caches the group as empty.
        settingsGroupCache.put(groupPath, settingsMap);
    }

    private String trimToEmpty(String value){
        return StringUtils.trimToEmpty(value);
    }

    /**
     * Looks up all settings for the designated path through the settings service
     *
     * @param settingsPath
     * @return the settings of the group
     */
    private Collection<Setting> findSettingsByGroup(String settingsPath){
        // The service is looked up on every reload rather than kept in a field.
        ISettingsService settingsService = (ISettingsService)InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
        Collection<Setting> settings = settingsService.findSettingsByGroup(settingsPath);
        return settings;
    }

    protected IClusterService getClusterService(){
        if(clusterService == null){
            // Resolved lazily and then reused for the cache's lifetime.
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return clusterService;
    }
}
