/*
 * JPA entity for one PROGRAM_GENERIC row: a composite ProgramGenericPK key, a value of up to 2000
 * characters, and the owning Program, found through PROVIDER_ID and PROGRAM_ID. The association is
 * read-only, so the row's link to its program is set by the column values written elsewhere in the
 * mapping, not by setProgram.
 */
package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "PROGRAM_GENERIC")
public class ProgramGeneric extends BaseEntity {

  private static final long serialVersionUID = 4971714788457018982L;

  @EmbeddedId
  private ProgramGenericPK programGenericId;

  @Column(name = "VALUE", length = 2000)
  private String value;
 
  /**
   * The Program is loaded together with this entity every time, not on first access.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumns({
	  // insertable and updatable are false, so JPA never writes these two columns through this
	  // association.
	  @JoinColumn(name = "PROVIDER_ID", referencedColumnName = "PROVIDER_ID",insertable=false,updatable=false),
	  @JoinColumn(name = "PROGRAM_ID", referencedColumnName = "PROGRAM_ID",insertable=false,updatable=false)
  })
  private Program program;

  public ProgramGenericPK getProgramGenericId() {
    return programGenericId;
  }

  public void setProgramGenericId(ProgramGenericPK programGenericId) {
    this.programGenericId = programGenericId;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }


public Program getProgram() {
	return program;
}

public void setProgram(Program program) {
	this.program = program;
}

@Override
  public String toString() {
    // Embeds the Program's own string form, so printing this entity also prints its eagerly loaded
    // program.
    return "ProgramGeneric [programGenericId=" + programGenericId + ", value="
            + value + ", program=" + program + "]";
  }

}
