/*
 * Creates and looks up password-reset tokens and mails reset links. A token is a random UUID used
 * as a key in a Hazelcast map whose value is the User; the entry expires after a number of minutes
 * taken from the environment settings. doSendEmail reads SMTP settings as JSON and builds a
 * message whose body holds the base URL and a newly generated token, then sends it. The Hazelcast
 * instance and settings provider are created on first use unless set beforehand through the
 * setters.
 */
package com.sysavio.neptune.server.service;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.ericsson.neptune.configuration.settings.client.CachedNeptuneSettingProvider;
import com.ericsson.neptune.configuration.settings.client.ISettingsProvider;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.neptune.realm.persist.User;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.validator.EmailValidator;
import org.apache.log4j.Logger;

public class ResetPasswordService {

    private static final Logger LOGGER = Logger.getLogger(ResetPasswordService.class);
    private static final String SETTING_EMAIL_GROUP = "com.ericsson.cms.email"; 
    private static final String SETTING_EMAIL_SMTP_HOST = "mail_smtp_host"; 
    private static final String SETTING_EMAIL_SMTP_PORT = "mail_smtp_port"; 
    private static final String SETTING_EMAIL_FROM = "mail_from"; 
    private static final String SETTING_EMAIL_FROM_NAME = "mail_from_name"; 
    private static final String SETTING_ENVIRONMENT_GROUP = "com.ericsson.cms.neptune.environment.settings"; 
    /**
     * Name of the distributed map, so a token stored through one cluster member can be read
     * through another.
     */
    private static final String RESET_PASSWORD_TOKEN_STORE = "cms-neptune-reset-password-token-store";
    private static final String TOKEN_TTL = "reset_password_token_ttl";
    /**
     * Lifetime in minutes used when the environment settings have no reset_password_token_ttl
     * entry; it is parsed the same way as a configured value.
     */
    private static final String DEFAULT_TOKEN_TTL = "30";
    private ISettingsProvider settingsProvider;
    private HazelcastInstance hazelcastInstance;
    private ObjectMapper objectMapper = new ObjectMapper();
    
    private HazelcastInstance getHazelcastInstance() {
        if (hazelcastInstance == null) {
            IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
            hazelcastInstance = hzcs.getInstance(); 
        }
        return hazelcastInstance;
    }
    
    private ISettingsProvider getSettingsProvider() {
        if (settingsProvider == null) {
            settingsProvider = new CachedNeptuneSettingProvider();
        }
        return settingsProvider;
    }
    
    public void doSendEmail(User user, String baseUrl) throws MessagingException {
        // build the mail properties from the email settings
        Properties props = new Properties();
        String emailSetting = getSettingsProvider().getPropertiesAsJSON(SETTING_EMAIL_GROUP);
        
        // A missing email group ends the send before any parsing; the servlet turns this
        // MessagingException into "error".
        if (StringUtils.isEmpty(emailSetting)) {
            LOGGER.debug("Error: Empty neptune setting - " + SETTING_EMAIL_GROUP);
            throw new MessagingException("Empty neptune setting - " + SETTING_EMAIL_GROUP);
        }
        Map map = null;
        try {
            map = objectMapper.readValue(emailSetting, Map.class);
            props.put("mail.smtp.host", map.get(SETTING_EMAIL_SMTP_HOST));
            // The port falls back to 25 when the value is absent or not a number, so "abc" gives
            // 25 and "587" gives 587. Host and sender go in as read, and Properties.put throws on
            // a null value.
            props.put("mail.smtp.port", NumberUtils.toInt((String) map.get(SETTING_EMAIL_SMTP_PORT), 25));
            props.put("mail.from", map.get(SETTING_EMAIL_FROM));
        } catch (JsonProcessingException e) {
            LOGGER.error("Error while convert email setting json : " + emailSetting , e);
            throw new MessagingException("Error while convert email setting json", e);
        }
         
        // then send the message
        Transport.send(buildEmail(user, baseUrl, Session.getInstance(props), map));
        LOGGER.debug("One message has been delived.");
    }
    
    private Message buildEmail(User user, String baseUrl, Session session, Map<String, String> emailSettingMap) throws MessagingException {
        // The bundle is named after this class's package plus ".mail", giving
        // com.sysavio.neptune.server.service.mail.
        String bundleName = getClass().getPackage().getName() + ".mail";
        // the locale is applied by the ResourceBundleLocaleModifier aspect
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
        // The body pattern receives the base URL as {0} and the token as {1}. Generating the token
        // stores it in the map even if the send fails afterwards.
        String subject = bundle.getString("mail.resetPassword.subject");
        String body = bundle.getString("mail.resetPassword.body");

        // Compose an email body
        body = MessageFormat.format(body, baseUrl, generateResetPasswordToken(user));
        LOGGER.debug("Email to user[" + user.getEmail() + "] composed");
         
        Message message = new MimeMessage(session);
        try {
            // If the UTF-8 display name is rejected, setFrom() uses the session default, which is
            // the mail.from property set in doSendEmail.
            message.setFrom(new InternetAddress(emailSettingMap.get(SETTING_EMAIL_FROM),
                    emailSettingMap.get(SETTING_EMAIL_FROM_NAME), StandardCharsets.UTF_8.name()));
        } catch (UnsupportedEncodingException e) {
            message.setFrom();
        }
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(user.getEmail()));
        message.setSubject(subject);
        message.setText(body);
        return message;
    }
        
    /**
     * Any failure, such as missing settings or invalid JSON, gives an empty map, so token
     * generation falls back to the default lifetime.
     */
    public Map<String, Object> getEnvironmentSetting() {
        try {
            String environmentSetting = getSettingsProvider().getPropertiesAsJSON(SETTING_ENVIRONMENT_GROUP);
            return objectMapper.readValue(environmentSetting, Map.class);
        } catch (Exception e) {
            LOGGER.warn("Neptune Configuration Setting error", e);
            return Collections.emptyMap();
        }
    }
    
    public String generateResetPasswordToken(User user) {
        String token = UUID.randomUUID().toString();
        // The settings are read twice when the entry exists. A value of " 45 " is trimmed and
        // gives 45 minutes; a non-numeric value makes parseInt throw before anything is stored.
        String ttlString = getEnvironmentSetting().get(TOKEN_TTL) == null
                ? DEFAULT_TOKEN_TTL : (String) getEnvironmentSetting().get(TOKEN_TTL);
        
        LOGGER.info("Token generated for user: " + user.getUserName());
        // Hazelcast removes the entry once the lifetime passes, and after that
        // getUserFromHazelcast returns null for this token.
        getHazelcastInstance().getMap(RESET_PASSWORD_TOKEN_STORE).
            put(token, user, Integer.parseInt(StringUtils.trimToEmpty(ttlString)), TimeUnit.MINUTES);
        
        return token;
    }
   
    public boolean isEmailFormat(String account) {
        return EmailValidator.getInstance().isValid(account);
    }
    
    public User getUserFromHazelcast(String token) {
        // A null or empty token returns null without reaching the cluster.
        return StringUtils.isEmpty(token) ? null : (User) getHazelcastInstance().getMap(RESET_PASSWORD_TOKEN_STORE).get(token);
    }
   
    /**
     * Lets a provider be supplied in place of the one created on first use.
     */
    public void setSettingsProvider(ISettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }
    
    public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
        this.hazelcastInstance = hazelcastInstance;
    }
}
