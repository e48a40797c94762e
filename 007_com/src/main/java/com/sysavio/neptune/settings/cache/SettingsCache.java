/*
 * Keeps an in-memory copy of setting values for each node, keyed by group path and then by setting
 * name, and keeps the nodes of a cluster in step through a Hazelcast topic. getInstance builds the
 * single instance lazily. Its constructor subscribes to the topic with a SettingsMessageListener
 * bound to this cache. Local writes go through cacheGroup, cacheSetting and removeSettingCache.
 * publishSettingsUpdate then names the changed group to other nodes, whose listeners call
 * updateGroup to reload that group from the settings service.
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

import org.apache.log4j.Logger;

/**
 * 
 * Class managing in memory cache of settings
 *
 *
 */
public class SettingsCache {

    private static final Logger logger = Logger.getLogger(SettingsCache.class);
    
    private static String DISTRIBUTED_SETTINGS_UPDATE_TOPIC_NAME = "SETTINGS_UPDATE_TOPIC";

    private static volatile SettingsCache instance;
    
    //Map of group path as key with a map of setting name to setting value as value
    private Map<String,Map<String, String>> settingsGroupCache = new ConcurrentHashMap<String, Map<String, String>>();
        
    private ITopic<SettingsChangeHazelcastMessage> settingsUpdateTopic;
    
    private SettingsMessageListener  settingsMsgListener;
    
    private IClusterService clusterService;

    private static Lock lock  = new ReentrantLock();
    
    /**
     * Order matters here: getClusterService must run before the topic can be fetched, and it also
     * fills the clusterService field that publishSettingsUpdate later reads directly.
     */
    private SettingsCache() {
        logger.debug("SettingsCache initializing");
        settingsUpdateTopic = getClusterService().getInstance().getTopic(DISTRIBUTED_SETTINGS_UPDATE_TOPIC_NAME);
        settingsMsgListener = new SettingsMessageListener(getClusterService(), this);
        settingsUpdateTopic.addMessageListener(settingsMsgListener);
    }

    /**
     * Double-checked creation: the volatile field makes a finished instance visible without
     * locking, and the second check under the lock stops two threads that both saw null from
     * building two caches and two topic listeners.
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

    /**
     * Creates an empty map for the group's path only if none exists, so values already cached
     * survive; a null group is ignored.
     */
    public void cacheGroup(SettingGroup group) {
        if (group == null) {
            return;
        }
        String groupPath = group.getPath();
        // Uses the same monitor as cache, so a racing cacheGroup and cache create only one map for
        // a path.
        synchronized (settingsGroupCache) {
            if (settingsGroupCache.get(groupPath) == null) {
                settingsGroupCache.put(groupPath, new ConcurrentHashMap<String, String>());
            }
        }
    }

    public void cacheSetting (Setting setting) {
        cache(setting);
    }

    /**
     * Removes one name from its group's map. An uncached group is left alone and no empty map is
     * created for it. The group entry stays even if it becomes empty.
     */
    public void removeSettingCache (Setting setting) {
        if (setting == null) {
            return ;
        }
        logger.info("Removing settings from cache " + setting.getName());
        String groupPath = setting.getGroup().getPath();
        Map<String, String> groupSettings = settingsGroupCache.get(groupPath);
        if (groupSettings != null) {
            groupSettings.remove(setting.getName());
        }
    }
    
    /**
     * Returns a new HashMap copy and never null: an unknown path gives an empty map, and changes
     * to the result never reach the cache.
     */
    public  Map<String,String> readSettingsFromCache(String settingsPath) {
        Map<String,String> cachedSettigns = settingsGroupCache.get(settingsPath);
        int size = cachedSettigns == null ? 0 : cachedSettigns.size();
        Map<String,String> retVal = new HashMap<String,String>(size);
        if (cachedSettigns != null) {
            retVal.putAll(cachedSettigns);
        }
        return retVal;
    }

    /**
     * Only announces the change and does not touch the local cache; the sender address lets
     * receivers recognise and skip their own message.
     */
    public void publishSettingsUpdate(String settingsPath) {
        logger.debug("Publish Settings Path was called for " + settingsPath);
        SettingsChangeHazelcastMessage msg = new SettingsChangeHazelcastMessage();
        msg.setSender(clusterService.getLocalMember().getSocketAddress());
        msg.setGroupPath(settingsPath);
        settingsUpdateTopic.publish(msg);
    }

    /**
     * Checks without locking first and synchronizes only when the group map is missing, rechecking
     * inside the lock so a map made concurrently is reused rather than replaced.
     */
    private void cache(Setting setting) {
        if (setting == null) {
            return;
        }
        String groupPath = setting.getGroup().getPath();
        logger.debug("Caching Settings for "+groupPath+"::"+setting.getName());
        Map<String, String> groupSettings = settingsGroupCache.get(groupPath);
        if (groupSettings == null) {
            synchronized (settingsGroupCache) {
                groupSettings = settingsGroupCache.get(groupPath);
                if (groupSettings == null) {
                    groupSettings = new ConcurrentHashMap<String, String>();
                    settingsGroupCache.put(groupPath, groupSettings);
                }
            }
        }

        // ConcurrentHashMap rejects null values, so a null setting value is stored as an empty
        // string; an existing name is overwritten.
        groupSettings.put(setting.getName(), setting.getValue() == null ? "" : setting.getValue() );
    }

    /**
     * Fills a fresh map and swaps it in with one put, so settings deleted elsewhere vanish here
     * too and readers never see a half-filled group. A null result from the service leaves the
     * group cached but empty.
     */
    public void updateGroup (String groupPath) {
        logger.debug("refresh setting cache for path["+groupPath+"]");
        Collection<Setting> settings = findSettingsByGroup(groupPath);
        
        Map <String, String> settingsMap = new ConcurrentHashMap<String, String>();
        if (settings != null) {
            for (Setting s :settings) {
                settingsMap.put(s.getName(), s.getValue() == null ? "" : s.getValue() );
            }
        }

        settingsGroupCache.put(groupPath, settingsMap);
    }

    
    private Collection<Setting> findSettingsByGroup (String settingsPath) {
        ISettingsService settingsService = (ISettingsService) InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
        Collection<Setting>  settings = settingsService.findSettingsByGroup(settingsPath);        
        return settings;
    }
    
    /**
     * Fetches the cluster service on first use and keeps it; the constructor calls this before the
     * instance is published.
     */
    protected IClusterService getClusterService() {
        if (clusterService == null) {
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);   
        }
        return clusterService;
    }
    
}
