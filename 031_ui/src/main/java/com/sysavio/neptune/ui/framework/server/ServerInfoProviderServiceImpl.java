package com.sysavio.neptune.ui.framework.server;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.ui.framework.client.ServerInfo;
import com.sysavio.neptune.ui.framework.client.ServerInfoProviderService;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Remote service providing the server values the UI components are initialized with: the
 * configuration properties the client reads, such as the global date and time formats.
 */
public class ServerInfoProviderServiceImpl implements ServerInfoProviderService, NeptuneRemoteService {

    private static final Logger logger = Logger.getLogger(ServerInfoProviderServiceImpl.class);

    /**
     * The configuration groups whose properties are handed to the client.
     */
    private static final String[] PROPERTY_GROUPS = { GlobalDateFormatUtil.DATE_TIME_PATH };

    public String getRelativePath() {
        return "service/serverInfoProviderService";
    }

    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    public ServerInfo getInfo() {
        ServerInfo info = new ServerInfo();
        IConfigurationService configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
        for (String group : PROPERTY_GROUPS) {
            // A group that cannot be read is reported to the client, and the other groups are
            // still returned.
            try {
                Map<String, String> properties = configurationService.getProperties(group);
                if (properties != null) {
                    info.getInfoMap().putAll(properties);
                }
            } catch (RuntimeException e) {
                logger.error("Failed to read configuration group " + group, e);
                info.getErrorMsgs().add("Failed to read configuration group " + group + ": " + e.getLocalizedMessage());
            }
        }
        return info;
    }
}
