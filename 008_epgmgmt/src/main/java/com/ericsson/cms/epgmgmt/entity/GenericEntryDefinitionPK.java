/*
 * Embeddable composite primary key made of provider id, definition id and definition type, all
 * mapped to non-null columns. JPA creates it through the public no-arg constructor. The other
 * constructor fills all three fields at once. equals and hashCode use the same three fields, so
 * two keys with equal values identify the same entity.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class GenericEntryDefinitionPK implements Serializable {
  private static final long serialVersionUID = 1L;

  @Column(name = "PROVIDER_ID", nullable = false)
  private Long provideId;
  @Column(name = "DEFINITION_ID", nullable = false)
  private String definitionId;
  @Column(name = "DEFINITION_TYPE", nullable = false)
  private String definitionType;

  /**
   * JPA needs this no-arg constructor to build the key when it reads a row.
   */
  public GenericEntryDefinitionPK() {

  }

  public GenericEntryDefinitionPK(Long provideId, String definitionId,
          String definitionType) {
      super();
      this.provideId = provideId;
      this.definitionId = definitionId;
      this.definitionType = definitionType;
  }

  public Long getProvideId() {
      return provideId;
  }

  public void setProvideId(Long provideId) {
      this.provideId = provideId;
  }

  public String getDefinitionId() {
      return definitionId;
  }

  public void setDefinitionId(String definitionId) {
      this.definitionId = definitionId;
  }

  public String getDefinitionType() {
      return definitionType;
  }

  public void setDefinitionType(String definitionType) {
      this.definitionType = definitionType;
  }

  @Override
  public String toString() {
      return "GenericEntryDefinitionPK [provideId=" + provideId
              + ", definitionId=" + definitionId + ", definitionType="
              + definitionType + "]";
  }

  @Override
  public boolean equals(Object obj) {
      if (this == obj) {
          return true;
      }
      // instanceof is false for null, so equals(null) returns false; subclass instances pass this
      // check.
      if (!(obj instanceof GenericEntryDefinitionPK)) {
          return false;
      }
      GenericEntryDefinitionPK other = (GenericEntryDefinitionPK) obj;
      return sameValue(provideId, other.provideId)
              && sameValue(definitionId, other.definitionId)
              && sameValue(definitionType, other.definitionType);
  }

  @Override
  public int hashCode() {
      // Each field adds 0 when it is null. With all three null the result is 1, then 31, then 961,
      // then 29791.
      int result = 1;
      result = 31 * result + (provideId == null ? 0 : provideId.hashCode());
      result = 31 * result + (definitionId == null ? 0 : definitionId.hashCode());
      result = 31 * result + (definitionType == null ? 0 : definitionType.hashCode());
      return result;
  }

  /**
   * Null-safe comparison: two nulls count as equal, and null never equals a non-null value.
   */
  private static boolean sameValue(Object a, Object b) {
      return a == null ? b == null : a.equals(b);
  }


}
