/*
 * Sends password-reset emails and keeps the reset tokens they carry in a shared cluster map.
 * doSendEmail reads the email setting group as JSON to build SMTP properties. buildEmail then
 * loads the subject and body from a resource bundle, calls generateResetPasswordToken and formats
 * the link. Each token maps to its user in a Hazelcast map with a time-to-live taken from the
 * environment settings, so getUserFromHazelcast can resolve the token only until it expires. The
 * settings provider and Hazelcast instance are created lazily on first use unless they are
 * injected beforehand through the setters.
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

	private static final String RESET_PASSWORD_TOKEN_STORE = "cms-neptune-reset-password-token-store";

	private static final String TOKEN_TTL = "reset_password_token_ttl";

	/**
	 * The value is in minutes. It applies when the environment settings have no
	 * reset_password_token_ttl entry, which includes the case where they cannot be read and an
	 * empty map comes back.
	 */
	private static final String DEFAULT_TOKEN_TTL = "30"; // default 30mins

	private ISettingsProvider settingsProvider;

	private HazelcastInstance hazelcastInstance;

	private ObjectMapper objectMapper;

	public ResetPasswordService() {
		objectMapper = new ObjectMapper();
	}

	/**
	 * Looks up the cluster service once and caches its instance. An instance passed to
	 * setHazelcastInstance before the first call is used instead.
	 */
	private HazelcastInstance getHazelcastInstance() {
		if (hazelcastInstance == null) {
			IClusterService clusterService = (IClusterService) Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
			this.hazelcastInstance = clusterService.getInstance();
		}
		return this.hazelcastInstance;
	}
	
	private ISettingsProvider getSettingsProvider() {
		if (settingsProvider == null) {
			settingsProvider = new CachedNeptuneSettingProvider();
		}
		return settingsProvider;
	}

	public void doSendEmail(User user, String baseUrl) throws MessagingException {

		Properties props = new Properties();

		// Get the email settings
		String settingPropertyName = SETTING_EMAIL_GROUP;
		String emailSetting = getSettingsProvider().getPropertiesAsJSON(settingPropertyName);
		// A null or empty JSON string stops the send with a MessagingException before any session
		// is built.
		if (StringUtils.isEmpty(emailSetting)) {
			LOGGER.debug("Error: Empty neptune setting - " + SETTING_EMAIL_GROUP);
			throw new MessagingException("Empty neptune setting - " + SETTING_EMAIL_GROUP);
		}
		@SuppressWarnings("unchecked")
		Map<String, String> emailSettingMap = null;

		try {
			emailSettingMap = (Map<String, String>) objectMapper.readValue(emailSetting, Map.class);
			props.put("mail.smtp.host", emailSettingMap.get(SETTING_EMAIL_SMTP_HOST));
			// A missing or non-numeric port falls back to 25, so "587" gives 587 while null or
			// "abc" gives 25.
			props.put("mail.smtp.port", NumberUtils.toInt((String) emailSettingMap.get(SETTING_EMAIL_SMTP_PORT), 25));
			// The session also reads this property when the sender address in buildEmail cannot be
			// encoded, so it has to be set before the session is created.
			props.put("mail.from", emailSettingMap.get(SETTING_EMAIL_FROM));
		} catch (JsonProcessingException jpe) {
			LOGGER.error("Error while convert email setting json : " + emailSetting, jpe);
			throw new MessagingException("Error while convert email setting json", jpe);
		}

		// Get the default Session object
		Session session = Session.getInstance(props);

		// Create a default MimeMessage object with the user info
		Message message = buildEmail(user, baseUrl, session, emailSettingMap);

		// Finally, Send message
		Transport.send(message);
		// Reached only if Transport.send returned without throwing, so a failed delivery reaches
		// the caller as a MessagingException.
		LOGGER.debug("One message has been delived.");
	}

	/**
	 * Every call generates and stores a new token, so each email sent adds one more live token for
	 * the user.
	 */
	private Message buildEmail(User user, String baseUrl, Session session, Map<String, String> emailSettingMap) throws MessagingException {

		// Load the mail resource bundle
		String baseName = getClass().getPackage().getName() + ".mail";

		// Looks for a bundle named mail in this class's package, resolved for the default locale.
		ResourceBundle bundle = ResourceBundle.getBundle(baseName);

		String subject = bundle.getString("mail.resetPassword.subject");
		String emailContent = bundle.getString("mail.resetPassword.body");

		String token = generateResetPasswordToken(user);

		// Placeholder {0} in the body receives the base URL and {1} the token. MessageFormat also
		// treats single quotes in the body as quoting.
		emailContent = MessageFormat.format(emailContent, baseUrl, token);

		LOGGER.debug("Email to user[" + user.getEmail() + "] has been built.");

		Message message = new MimeMessage(session);

		try {
			message.setFrom(new InternetAddress(emailSettingMap.get(SETTING_EMAIL_FROM), emailSettingMap.get(SETTING_EMAIL_FROM_NAME), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// With no argument, the sender falls back to the session's mail.from property set in
			// doSendEmail, and only the display name is lost.
			message.setFrom();
		}

		// An invalid user address throws AddressException, a subclass of MessagingException,
		// before the message is returned.
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(user.getEmail()));

		message.setSubject(subject);
		// The mail is plain text, so the subject and body are sent unescaped.
		message.setText(emailContent);

		return message;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getEnvironmentSetting() {
		try {
			String environmentSettingString = getSettingsProvider().getPropertiesAsJSON(SETTING_ENVIRONMENT_GROUP);
			// Any failure, including a missing setting or unparseable JSON, is logged and yields
			// an empty map rather than an exception.
			return (Map<String, Object>) objectMapper.readValue(environmentSettingString, Map.class);
		} catch (Exception e) {
			LOGGER.warn("Neptune Configuration Setting error", e);
			return Collections.emptyMap();
		}
	}

	public String generateResetPasswordToken(User user){
		String token = UUID.randomUUID().toString();
		// Reads the environment settings twice. An absent key selects the 30-minute default.
		String ttl = getEnvironmentSetting().get(TOKEN_TTL) == null ? DEFAULT_TOKEN_TTL : (String)getEnvironmentSetting().get(TOKEN_TTL);
		LOGGER.info("Token generated for user: " + user.getUserName());
		LOGGER.debug("token stored for user:" + user.getUserName());
		// The entry expires after ttl minutes; for example, " 15 " trims to 15. A non-numeric
		// value throws NumberFormatException, and no token is stored.
		getHazelcastInstance().getMap(RESET_PASSWORD_TOKEN_STORE).put(token, user, Integer.parseInt(StringUtils.trimToEmpty(ttl)), TimeUnit.MINUTES);
		return token;
	}
	
	public boolean isEmailFormat(String account){
		return EmailValidator.getInstance().isValid(account);
	}
	
	public User getUserFromHazelcast(String token){
		// Empty or null tokens return null without contacting the cluster. Unknown or expired
		// tokens also return null, and a found entry stays in the map after this lookup.
		User user = StringUtils.isEmpty(token) ? null : (User)getHazelcastInstance().getMap(RESET_PASSWORD_TOKEN_STORE).get(token);
		return user;
	}

	/**
	 * Setter for the settings provider
	 * 
	 * @param settingsProvider
	 */
	public void setSettingsProvider(ISettingsProvider settingsProvider) {
		this.settingsProvider = settingsProvider;
	}

	/**
	 * Setter for the Hazelcast instance
	 * 
	 * @param hazelcastInstance
	 */
	public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
		this.hazelcastInstance = hazelcastInstance;
	}

}
