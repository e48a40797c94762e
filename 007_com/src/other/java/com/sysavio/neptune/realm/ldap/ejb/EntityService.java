package com.sysavio.neptune.realm.ldap.ejb;

import com.sysavio.neptune.realm.ldap.conf.Entity;
import com.sysavio.neptune.realm.ldap.conf.EntityCollection;
import com.sysavio.neptune.realm.ldap.conf.EntityProperty;
import com.sysavio.neptune.realm.ldap.service.IEntityService;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

/**
 * Serves as the default service to map generic LDAP SearchResult instances to internal User and Role objects.
 */
public class EntityService implements IEntityService {
  protected EntityCollection entityCollection;

  /**
   * Constructor
   * @param configuration - Specifies the collection of individual object to attribute mapping configurations.
   */
  public EntityService(EntityCollection configuration)
  {
    this.entityCollection = configuration;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Entity getEntityConfiguration(Class<?> type) {
    // Matches on the simple class name only, so User.class looks for an entity named "User". The
    // first match wins. Returns null when there is no collection, no entity list or no matching
    // name.
    Entity result = null;
    String name = type.getSimpleName();

    if (entityCollection != null
     && entityCollection.getEntity() != null)
    {
      for(Entity entity : entityCollection.getEntity()) {
        if (name.equals(entity.getName())) {
          result = entity;
          break;
        }
      }
    }

    return result;
  }

  /**
   * @inheritDoc
   */
  @Override
  public User createUser(LdapContext ldapContext, SearchResult searchResult) throws NamingException {
    // The context is not used here. Mapping relies only on the attributes carried by the search
    // result.
    User result = createUser(searchResult);
    return result;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Role createRole(LdapContext ldapContext, SearchResult searchResult) throws NamingException {
    Role result = createRole(searchResult);
    return result;
  }

  /**
   * Create a User instance based on the entity configuration for the User class and information
   * gathered from the search result.
   * @param searchResult - The search result to use as input.
   * @return - Returns a User instance or a null value if the search result was null.
   * @throws NamingException
   */
  private User createUser(SearchResult searchResult) throws NamingException
  {
    // A null search result yields a null user rather than an exception.
    if (searchResult == null)
      return null;

    // The User entity must be configured, because buildPropertyMap dereferences it.
    Entity configuration = getEntityConfiguration(User.class);
    Map<String, EntityProperty> propertyMap =  buildPropertyMap(configuration);
    Attributes attributes = searchResult.getAttributes();

    // Apply the values of the respective properties.
    User user = new User();
    // The external key is the full DN of the entry, whatever the property mappings say.
    user.setExternalKey(searchResult.getNameInNamespace());
    user.setDepartment(getStringValue("department", propertyMap, attributes));
    user.setEmail(getStringValue("email", propertyMap, attributes));
    user.setEmployeeId(getStringValue("employeeId", propertyMap, attributes));
    user.setExtension(getStringValue("extension", propertyMap, attributes));
    user.setFirstName(getStringValue("firstName", propertyMap, attributes));
    user.setLastName(getStringValue("lastName", propertyMap, attributes));
    user.setLocation(getStringValue("location", propertyMap, attributes));
    user.setPhone(getStringValue("phone", propertyMap, attributes));

    // Since the external user's user name could potentially differ between the internal
    // LDAP attribute name and a directory containing domain information, we leave it
    // up to the configuration to indicate what the real user name should be for the
    // user internal to Neptune.
    user.setUserName(getStringValue("userName", propertyMap, attributes));

    // Indicate the user's state.
    String active = getStringValue("active", propertyMap, attributes);
    // The "active" property must be defined in the mapping, since it is dereferenced here. Its
    // format holds the attribute value that marks a user as active.
    String format = propertyMap.get("active").getFormat();
    // With format "TRUE", an attribute value "TRUE" gives active and "FALSE" gives inactive. A
    // missing attribute or an unset format always gives active.
    boolean state = active == null || format == null || active.equals(format);
    user.setActive(state);

    return user;
  }

  /**
   * Create a Role instance based on the entity configuration for the Role class and information
   * gathered from the search result.
   * @param searchResult - The search result to use as input.
   * @return - Returns a Role instance.
   * @throws NamingException
   */
  private Role createRole(SearchResult searchResult) throws NamingException
  {
    Entity configuration = getEntityConfiguration(Role.class);
    Map<String, EntityProperty> propertyMap = buildPropertyMap(configuration);
    Attributes attributes = searchResult.getAttributes();

    // Apply the values of the respective properties.
    Role role = new Role();
    role.setExternalKey(searchResult.getNameInNamespace());
    role.setDescription(getStringValue("description", propertyMap, attributes));
    role.setName(getStringValue("name", propertyMap, attributes));

    // Go through the various methods of extracting a user count.
    String usersAttrName = propertyMap.get("users").getValue();
    // The "users" property must be defined, since it is dereferenced. The count is only set when
    // it maps to a non-blank attribute name. Each attribute value counts as one user, so a member
    // attribute with 3 values gives 3.
    if (usersAttrName != null && usersAttrName.trim().length() > 0) {
      List<Object> values = getValues("users", propertyMap, attributes);
      role.setUserCount(values.size());
    }

    return role;
  }

  /**
   * Retrieves the external value referred to by the provided property name.
   * @param propertyName - The name of the property to retrieve.
   * @param properties - The collection of property definitions from which to work.
   * @param attributes - The attributes of the search result to use as input.
   * @return - Returns the external value of the property or null if no value could be found.
   * @throws NamingException
   */
  private Object getValue(String propertyName, Map<String, EntityProperty> properties, Attributes attributes) throws NamingException
  {
    Object result = null;

    // Gather the configuration and determine what name the LDAP attribute goes by.
    EntityProperty property = properties.get(propertyName);
    // Every property name requested must exist in the map, or this throws. A property with no
    // attribute name yields null.
    String attributeName = property.getValue();
    if (attributeName == null)
      return result;

    // Attempt to locate the attribute within the LDAP search result.
    Attribute attribute = attributes.get(attributeName.trim());
    // Only the first value of a multi-valued attribute is returned.
    if (attribute != null)
      result = attribute.get();

    return result;
  }

  /**
   * Retrieves the multiple external values referred to by the provided property name.
   * @param propertyName - The name of the property to retrieve.
   * @param properties - The collection of property definitions from which to work.
   * @param attributes - The attributes of the search result to use as input.
   * @return - Returns the external values of the property or an empty list if no value could be found.
   * @throws NamingException
   */
  private List<Object> getValues(String propertyName, Map<String, EntityProperty> properties, Attributes attributes) throws NamingException
  {
    List<Object> values = new ArrayList<Object>();

    // Gather the configuration and determine what name the LDAP attribute goes by.
    EntityProperty property = properties.get(propertyName);
    String attributeName = property.getValue();

    // Attempt to locate the attribute within the LDAP search result.
    Attribute attribute = attributes.get(attributeName.trim());
    if (attribute != null)
    {
      // Gather all the values within the attribute.
      NamingEnumeration<?> valueEnumeration = attribute.getAll();
      // Values are kept in enumeration order. A missing attribute gives an empty list, never null.
      while (valueEnumeration.hasMore()) {
        Object value = valueEnumeration.next();
        values.add(value);
      }
    }

    return values;
  }

  /**
   * Retrieves the value of the external property referred to by the provided property name.
   * @param propertyName - The name of the property to retrieve.
   * @param properties - The collection of property definitions from which to work.
   * @param attributes - The attributes of the search result to use as input.
   * @return - Returns the string value of the property or null if no value could be found.
   * @throws NamingException
   */
  private String getStringValue(String propertyName, Map<String, EntityProperty> properties, Attributes attributes) throws NamingException
  {
    Object value = getValue(propertyName, properties, attributes);
    String result = value != null ? value.toString() : null;
    return result;
  }

  private List<String> getStringValues(String propertyName, Map<String, EntityProperty> properties, Attributes attributes) throws NamingException
  {
    List<Object> values = getValues(propertyName, properties, attributes);
    List<String> stringValues = new ArrayList<String>(values.size());

    for(Object value : values) {
      String stringValue = value != null ? value.toString() : null;
      stringValues.add(stringValue);
    }

    return stringValues;
  }

  /**
   * Transforms the collection of configuration property definitions to a map against which
   * method callers can quickly look up property definitions by name.
   */
  private Map<String, EntityProperty> buildPropertyMap(Entity entity)
  {
    Map<String, EntityProperty> properties = new HashMap<String, EntityProperty>();

    for(EntityProperty property : entity.getProperties().getProperty()) {
      // If two properties share a name, the later definition replaces the earlier one.
      properties.put(property.getName(), property);
    }

    return properties;
  }
}
