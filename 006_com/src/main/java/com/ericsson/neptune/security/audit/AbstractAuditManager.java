package com.ericsson.neptune.security.audit;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Writes audit records built by an {@link AbstractAuditor}, together with the user and the client
 * address of the request that made the change.
 */
public abstract class AbstractAuditManager {

    private static AbstractAuditManager instance;

    /**
     * @return the audit manager, which writes the records to the log
     */
    public static synchronized AbstractAuditManager getInstance() {
        if (instance == null) {
            instance = new LogAuditManager();
        }
        return instance;
    }

    /**
     * Writes the audit record; a null or empty record is ignored.
     *
     * @param audit the audit record
     * @param request the request that made the change, or null
     */
    public abstract void logAudit(Map<String, String> audit, HttpServletRequest request);

    /**
     * Writes audit records to the log.
     */
    private static class LogAuditManager extends AbstractAuditManager {

        private static final Logger LOGGER = Logger.getLogger(AbstractAuditManager.class);

        @Override
        public void logAudit(Map<String, String> audit, HttpServletRequest request) {
            if (audit == null || audit.isEmpty()) {
                return;
            }
            StringBuilder logInfo = new StringBuilder();
            logInfo.append("[Audit] [").append(audit.get(AbstractAuditor.OPERATION)).append("] ");
            logInfo.append(audit.get(AbstractAuditor.ENTITY_TYPE)).append(" '");
            logInfo.append(audit.get(AbstractAuditor.ENTITY_NAME)).append("'");
            if (request != null) {
                String clientIP = request.getHeader("X-Forwarded-For");
                logInfo.append(" by user ").append(request.getRemoteUser());
                logInfo.append(" IP address(es): ").append(request.getRemoteAddr());
                logInfo.append((clientIP != null && !clientIP.isEmpty()) ? (", " + clientIP) : "");
            }
            String changes = audit.get(AbstractAuditor.CHANGES);
            if (changes != null) {
                logInfo.append(" Changes: ").append(changes);
            }
            LOGGER.info(logInfo.toString());
        }
    }
}
