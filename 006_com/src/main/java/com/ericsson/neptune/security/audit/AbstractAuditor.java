package com.ericsson.neptune.security.audit;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the audit record of a change to an entity: created (no old entity), updated or deleted
 * (no new entity). Subclasses describe the changed fields.
 *
 * @param <T> the audited entity class
 */
public abstract class AbstractAuditor<T> {

    public static final String ENTITY_TYPE = "entityType";
    public static final String ENTITY_NAME = "entityName";
    public static final String OPERATION = "operation";
    public static final String CHANGES = "changes";

    public static final String OPERATION_CREATE = "Create";
    public static final String OPERATION_UPDATE = "Update";
    public static final String OPERATION_DELETE = "Delete";

    /**
     * @param oldEntity the entity before the change, null if it was created
     * @param newEntity the entity after the change, null if it was deleted
     * @return the audit record (entity type, entity name, operation and, unless deleted, the
     *         changed fields as JSON), or null if there is nothing to audit
     */
    public Map<String, String> audit(T oldEntity, T newEntity) {
        if (oldEntity == null && newEntity == null) {
            return null;
        }

        Map<String, String> record = new HashMap<String, String>();
        record.put(ENTITY_TYPE, getEntityType());
        if (newEntity == null) {
            record.put(OPERATION, OPERATION_DELETE);
            record.put(ENTITY_NAME, getEntityName(oldEntity));
        } else {
            String changes = auditEntity(oldEntity, newEntity);
            // An update that changed no audited field leaves no record.
            if (oldEntity != null && changes == null) {
                return null;
            }
            record.put(OPERATION, oldEntity == null ? OPERATION_CREATE : OPERATION_UPDATE);
            record.put(ENTITY_NAME, getEntityName(newEntity));
            record.put(CHANGES, changes);
        }
        return record;
    }

    /**
     * @param oldEntity the entity before the change, null if it was created
     * @param newEntity the entity after the change, never null
     * @return the changed fields as JSON, or null if none changed
     */
    protected abstract String auditEntity(T oldEntity, T newEntity);

    /**
     * @return the name of the entity type, e.g. "User"
     */
    protected abstract String getEntityType();

    /**
     * @return the name identifying the entity in the audit record
     */
    protected abstract String getEntityName(T entity);

    /**
     * @return true if the values differ; null and the empty string count as the same value
     */
    protected boolean hasStringValueChanged(String value1, String value2) {
        String v1 = (value1 == null) ? "" : value1;
        String v2 = (value2 == null) ? "" : value2;
        return !v1.equals(v2);
    }

    /**
     * @return true if the values differ; two nulls are the same value
     */
    protected boolean hasIntegerValueChanged(Integer value1, Integer value2) {
        if (value1 == null) {
            return value2 != null;
        }
        return !value1.equals(value2);
    }
}
