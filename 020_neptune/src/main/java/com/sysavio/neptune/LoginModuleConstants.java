package com.sysavio.neptune;

/**
 * Names shared between login modules; CONFIG_OAUTH_SSO_INTEGRATION is read as an option key by
 * NeptuneLoginModule.
 */
public class LoginModuleConstants {

   /**
    * External key value identifying users of the OAuth SSO login module.
    */
   public static final String LOGIN_MODULE_OAUTH_SSO_EXTERNAL_KEY = "_SSO_OAuth";

   /**
    * Attribute name within the options to the SSO login module which specifies whether the NeptuneLoginModule is configured
    * as part of an OAuth2 security domain.
    */
   public static final String CONFIG_OAUTH_SSO_INTEGRATION = "oAuthIntegration";
}
