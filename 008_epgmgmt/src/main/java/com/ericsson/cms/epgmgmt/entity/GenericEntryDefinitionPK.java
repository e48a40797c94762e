package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Composite key embedded in GenericEntryDefinition. All three columns are non-nullable, so each
 * part must be set before persisting.
 */
@Embeddable
public class GenericEntryDefinitionPK implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * The named query refers to this field by name, so a rename must be made there too.
   */
  @Column(name = "PROVIDER_ID", nullable = false)
  private Long provideId;
  @Column(name = "DEFINITION_ID", nullable = false)
  private String definitionId;
  @Column(name = "DEFINITION_TYPE", nullable = false)
  private String definitionType;

  /**
   * JPA needs the no-argument constructor to build the key when loading rows.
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


}
