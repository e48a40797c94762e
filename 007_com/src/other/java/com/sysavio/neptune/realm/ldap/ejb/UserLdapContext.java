package com.sysavio.neptune.realm.ldap.ejb;

import com.sysavio.neptune.realm.ldap.conf.LdapConfiguration;
import com.sysavio.neptune.realm.ldap.service.IEntityService;
import com.sysavio.neptune.realm.ldap.service.IUserLdapContext;

import java.io.InputStream;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.jboss.ejb3.annotation.Service;

/**
 * The other methods depend on start() having run. Before that, openContext throws
 * NullPointerException and getEntityService returns null.
 */
@Service(objectName=IUserLdapContext.OBJECT_NAME)
public class UserLdapContext implements IUserLdapContext {
  /**
   * The default path of the LDAP configuration resource within the JAR file.
   */
  private static final String LDAP_CONFIG_RESOURCE_PATH = "/META-INF/ldap.cfg.xml";

  /**
   * Specifies the LDAP configuration stored within the resource.
   */
  protected LdapConfiguration configuration;

  /**
   * Specifies the context factory to use for generating LDAP contexts.
   */
  protected LdapContextFactory contextFactory;

  /**
   * Specifies the entity service to use for creating role and user instances.
   */
  protected IEntityService entityService;

  /**
   * @inheritDoc
   */
  @Override
  public void start() throws Exception
  {
    try {
      // Determine the package name under which the JAXB classes reside.
      String packageName = this.getClass().getPackage().getName();
      // Derives the sibling "conf" package: "com.sysavio.neptune.realm.ldap.ejb" becomes
      // "com.sysavio.neptune.realm.ldap.conf". Moving this class to another package breaks the
      // JAXB lookup.
      packageName = packageName.substring(0, packageName.lastIndexOf(".")) + ".conf";

      // Attempt to load the neptune JAXB conf elements.
      JAXBContext jaxbContext = JAXBContext.newInstance(packageName);

      // Load and parse the LDAP configuration document for storage.
      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

      // Load the resource from the classpath.
      InputStream stream = this.getClass().getResourceAsStream(LDAP_CONFIG_RESOURCE_PATH);
      // A missing resource fails start() outright instead of leaving the service unconfigured.
      if (stream == null)
        throw new RuntimeException("Failed to load LDAP configuration resource from path: " + LDAP_CONFIG_RESOURCE_PATH);

      // Extract the root element.
      JAXBElement<LdapConfiguration> object;
      try {
        object = (JAXBElement<LdapConfiguration>) unmarshaller.unmarshal(stream);
      }
      finally {
        stream.close();
      }
      // The root must unmarshal as a JAXBElement wrapping LdapConfiguration. Any other root fails
      // with ClassCastException.
      configuration = object.getValue();

      // The factory and entity service share one loaded configuration. If loading fails, both stay
      // null.
      contextFactory = LdapContextFactory.newInstance(configuration.getConnection());
      entityService = new EntityService(configuration.getEntities());
    }
    catch(JAXBException e) {
      // JAXB errors are rethrown unchecked, so start() fails with the resource path in the
      // message.
      throw new RuntimeException("Failed to unmarshall the LDAP configuration from path: " + LDAP_CONFIG_RESOURCE_PATH, e);
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public LdapContext openContext() throws NamingException
  {
    return contextFactory.newLdapContext();
  }

  /**
   * @inheritDoc
   */
  @Override
  public LdapContext openContext(Map<String, String> environmentOverride) throws NamingException
  {
    return contextFactory.newLdapContext(environmentOverride);
  }

  /**
   * @inheritDoc
   */
  @Override
  public IEntityService getEntityService()
  {
    return entityService;
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean isExternalUserModelEnabled()
  {
    // Returns false until a configuration has been loaded.
    return configuration != null ? configuration.isEnabled() : false;
  }
}
