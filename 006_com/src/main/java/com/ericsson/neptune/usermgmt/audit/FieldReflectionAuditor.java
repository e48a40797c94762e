/*
 * Builds an audit record of the bean properties that differ between an old and a new entity,
 * reading each name in propertyNames through PropertyUtils and comparing the values with
 * isChanged. Subclasses add their own entries in auditAdditionalField. The collected changes are
 * serialized with the injected ObjectMapper as {entityType: {property: newValue}}. Both setters
 * must be called before auditEntity: without property names it returns null at once, and the
 * mapper is needed as soon as any change is found.
 */
package com.ericsson.neptune.usermgmt.audit;

import com.ericsson.neptune.security.audit.AbstractAuditor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class is to cover the common feature of field auditor.
 */
public abstract class FieldReflectionAuditor<T> extends AbstractAuditor<T> {
    private static Logger logger = Logger.getLogger(FieldReflectionAuditor.class);

    private List<String> propertyNames;
    private ObjectMapper objectMapper;

    protected String auditEntity(T oldEntity, T newEntity) {

        // Returning here also skips auditAdditionalField, so subclass fields are not audited
        // without a property list.
        if (propertyNames == null || propertyNames.isEmpty()) {
            return null;
        }

        Map<String, Object> changes = new HashMap<String, Object>(20);

        for (String property : propertyNames) {

            if (StringUtils.isBlank(property)) {
                continue;
            }

            // A property that cannot be read is logged and skipped, so the remaining properties
            // are still compared.
            try {
                auditProperty(oldEntity, newEntity, changes, property);
            } catch (Exception e) {
                logger.warn("cannot get property[" + property + "] from " + newEntity, e);
            }
        }

        auditAdditionalField(oldEntity, newEntity, changes);

        if (changes.size() > 0) {

            Map<String, Object> result = new HashMap<String, Object>(1);
            result.put(getEntityType(), changes);

            try {
                return objectMapper.writeValueAsString(result);
            } catch (Exception e) {
                logger.warn("cannot get audit log", e);
            }
        }

        return null;
    }

    private void auditProperty(T oldEntity, T newEntity, Map<String, Object> changes, String property)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, Exception {
        Object newValue = PropertyUtils.getProperty(newEntity, property);

        // A null old entity means creation, so every listed property is recorded with its new
        // value.
        if (oldEntity == null) {
            changes.put(property, newValue);
        } else {
            Object oldValue = PropertyUtils.getProperty(oldEntity, property);
            if (isChanged(oldValue, newValue)) {
                changes.put(property, newValue);
            }
        }
    }

    private boolean isChanged(Object oldValue, Object newValue) {

        // Collections count as unchanged when they have the same size and the new one contains
        // every old element, so order is ignored: old [x, y] and new [y, x] give sizes 2 and 2 and
        // containsAll true, so no change.
        if (oldValue != null && newValue != null && newValue instanceof Collection) {

            Collection oldCol = (Collection) oldValue;
            Collection newCol = (Collection) newValue;

            return oldCol.size() != newCol.size() || !newCol.containsAll(oldCol);

        } else {
            // ObjectUtils.equals treats two nulls as equal and null against a value as a change.
            return !ObjectUtils.equals(oldValue, newValue);
        }
    }

    protected abstract void auditAdditionalField(T oldEntity, T newEntity, Map<String, Object> changes);

    public void setPropertyNames(List<String> propertyNames) {
        this.propertyNames = propertyNames;
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

}
