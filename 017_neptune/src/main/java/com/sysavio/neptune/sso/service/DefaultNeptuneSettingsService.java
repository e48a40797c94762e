/*
 * Serves setting strings fetched over HTTP from a settings endpoint and caches each path's body,
 * refreshing it once it is older than the threshold. Callers use getSettingString, which takes the
 * lock before doGetSetting fetches, then reads the result from the synchronized cache. When the
 * lock is busy, a path that is already cached is served from the cache without waiting, and an
 * uncached path waits for the lock. Both setters must be called before the first lookup.
 */
package com.sysavio.neptune.sso.service;

import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.sysavio.neptune.configuration.settings.service.INeptuneSettingsService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultNeptuneSettingsService implements INeptuneSettingsService
{
    private static final String DEFAULT_CMS_SERVICES_SETTINGS_URL = "/cms/services/settings";
    
    private static Logger logger = Logger.getLogger(DefaultNeptuneSettingsService.class);

    /**
     * Milliseconds, so 300000 means a cached value is reused for five minutes.
     */
    private static final long DEFAULT_RELOAD_THRESHOLD = 300000;

    private CommonHttpClient httpClient;

    private String settingsServiceUrl = DEFAULT_CMS_SERVICES_SETTINGS_URL;

    /**
     * Per-path time of the last successful fetch, with -1 meaning never fetched; it is a plain
     * HashMap, so it is only read or written inside doGetSetting, which runs under the lock.
     */
    private Map<String, Long> lastUpdate;
    /**
     * Synchronized because getSettingString reads it without holding the lock.
     */
    private Map<String, String> settingsCache;
    private Lock lock;
    private long refreshThreshold = DEFAULT_RELOAD_THRESHOLD;

    
    public DefaultNeptuneSettingsService()
    {
        lastUpdate = new HashMap<String, Long>();
        settingsCache = Collections.synchronizedMap(new HashMap<String, String>());
        lock = new ReentrantLock();
    }

    @Override
    public String getSettingString(String path)
    {
        boolean locked = lock.tryLock();
        if (!locked && !settingsCache.containsKey(path))
        {
            lock.lock();
            locked = true;
        }
        if (locked)
        {
            try
            {
                doGetSetting(path);
            }
            finally
            {
                lock.unlock();
            }
        }

        String result = settingsCache.get(path);
        // Yields "" when no fetch for this path has ever succeeded.
        return result != null ? result : "";
    }

    private void doGetSetting(String path)
    {
        // Entries go in with -1 so the check below treats a new path as never fetched.
        if (!lastUpdate.containsKey(path))
        {
            lastUpdate.put(path, new Long(-1));
        }

        long last = lastUpdate.get(path);
        if (last <= 0)
        {//not yet get from server
            //go ahead
        }
        else if (System.currentTimeMillis() - last < refreshThreshold)
        {
            return;
        }
        logger.debug("Getting neptune settings");

        String url = this.settingsServiceUrl + "/" + path;
        // If the request or the validation throws, neither map is touched, so the next call for
        // this path tries again.
        ResponseEntity response = httpClient.sendHttpRequest(url, null, HttpMethod.GET, null);
        httpClient.validateResponse(response);
        settingsCache.put(path, response.getBody());
        lastUpdate.put(path, System.currentTimeMillis());
    }

    public void setSettingsServiceUrl(String settingsServiceUrl)
    {
        this.settingsServiceUrl = settingsServiceUrl;
    }

    @Autowired
    public void setHttpClient(CommonHttpClient httpClient)
    {
        this.httpClient = httpClient;
    }
}
