package com.sysavio.neptune.realm.search;

import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * Runs paged, sorted JPQL searches over one entity type. The where clause is given as JPQL text
 * with named parameters (e.g. "WHERE (hidden='0')"), written against the given alias.
 *
 * @param <T> the entity class
 */
public class EntitySearchService<T> {

    /** Sort fields are property paths such as "name" or "module.name". */
    private static final Pattern FIELD_PATTERN = Pattern.compile("\\w+(\\.\\w+)*");

    private final Class<T> entityClass;
    private final String idFieldName;

    /**
     * @param entityClass the entity class
     * @param idFieldName the name of the id property, the order when no sort field is given and
     *        the second order otherwise, so pages do not overlap
     */
    public EntitySearchService(Class<T> entityClass, String idFieldName) {
        this.entityClass = entityClass;
        this.idFieldName = idFieldName;
    }

    /**
     * @return the page of entities the metadata asks for, with the total number of matches
     */
    public SearchResult<T> getSearchResult(EntityManager entityManager, String alias, String whereClause,
            Map<String, Object> parameters, SearchMetadata metadata) {
        List<T> records = getEntityList(entityManager, alias, whereClause, parameters, metadata);
        int count = getEntityCount(entityManager, alias, whereClause, parameters);
        return new SearchResult<T>(records, count);
    }

    /**
     * @return the entities matching the where clause, sorted and paged as the metadata says
     */
    public List<T> getEntityList(EntityManager entityManager, String alias, String whereClause,
            Map<String, Object> parameters, SearchMetadata metadata) {
        StringBuilder jpql = new StringBuilder();
        jpql.append("SELECT ").append(alias).append(" FROM ").append(getEntityName()).append(" ").append(alias);
        appendWhereClause(jpql, whereClause);

        String sortField = (metadata != null) ? metadata.getSortField() : null;
        boolean ascending = metadata == null || metadata.getSortOrder() == null
                || SearchMetadata.SortOrder.Ascending.equals(metadata.getSortOrder());
        String direction = ascending ? " ASC" : " DESC";
        jpql.append(" ORDER BY ");
        if (sortField != null && !sortField.equals(idFieldName)) {
            if (!FIELD_PATTERN.matcher(sortField).matches()) {
                throw new IllegalArgumentException("Invalid sort field: " + sortField);
            }
            jpql.append(alias).append(".").append(sortField).append(direction).append(", ");
        }
        jpql.append(alias).append(".").append(idFieldName).append(direction);

        TypedQuery<T> query = entityManager.createQuery(jpql.toString(), entityClass);
        setParameters(query, parameters);
        if (metadata != null && metadata.getStartRecord() != null) {
            query.setFirstResult(metadata.getStartRecord());
        }
        if (metadata != null && metadata.getMaximumRecordCount() != null) {
            query.setMaxResults(metadata.getMaximumRecordCount());
        }
        return query.getResultList();
    }

    /**
     * @return the number of entities matching the where clause
     */
    public int getEntityCount(EntityManager entityManager, String alias, String whereClause,
            Map<String, Object> parameters) {
        StringBuilder jpql = new StringBuilder();
        jpql.append("SELECT COUNT(").append(alias).append(") FROM ").append(getEntityName()).append(" ").append(alias);
        appendWhereClause(jpql, whereClause);

        Query query = entityManager.createQuery(jpql.toString());
        setParameters(query, parameters);
        return ((Number) query.getSingleResult()).intValue();
    }

    private String getEntityName() {
        return entityClass.getSimpleName();
    }

    private void appendWhereClause(StringBuilder jpql, String whereClause) {
        if (whereClause != null && !whereClause.trim().isEmpty()) {
            jpql.append(" ").append(whereClause);
        }
    }

    private void setParameters(Query query, Map<String, Object> parameters) {
        if (parameters != null) {
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                query.setParameter(parameter.getKey(), parameter.getValue());
            }
        }
    }
}
