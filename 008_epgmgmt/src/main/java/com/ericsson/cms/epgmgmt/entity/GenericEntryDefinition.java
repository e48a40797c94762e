/*
 * JPA entity for one row of GENERIC_ENTRY_DEFINITION, identified by the composite
 * GenericEntryDefinitionPK and carrying a definition value and a language. Its named query returns
 * every definition of one provider whose type is in a given list; callers bind PROVIDER_ID to a
 * Long and Definition_Type_List to a collection of type strings.
 */
package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@NamedQueries({
    // The path definitionId.provideId names the embedded key's field as it is spelled, so renaming
    // that field also requires changing this query text.
    @NamedQuery(name = "GenericEntryDefinition.findAllByTypes", query = "SELECT ged FROM GenericEntryDefinition ged WHERE ged.definitionId.provideId=:PROVIDER_ID and ged.definitionId.definitionType in (:Definition_Type_List)")
})
@Entity
@Table(name = "GENERIC_ENTRY_DEFINITION")
public class GenericEntryDefinition extends BaseEntity {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private GenericEntryDefinitionPK definitionId;
    @Column(name = "DEFINITION_VALUE")
    private String definitionValue;
    @Column(name = "LANGUAGE")
    private String language;

    public String getDefinitionValue() {
        return definitionValue;
    }

    // The parameter name differs from the field, but the value is stored as definitionValue.
    public void setDefinitionValue(String description) {
        this.definitionValue = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

	public GenericEntryDefinitionPK getDefinitionId() {
		return definitionId;
	}

	public void setDefinitionId(GenericEntryDefinitionPK definitionId) {
		this.definitionId = definitionId;
	}

	@Override
	public String toString() {
		return "GenericEntryDefinition [definitionId=" + definitionId
				+ ", definitionValue=" + definitionValue + ", language="
				+ language + "]";
	}
}
