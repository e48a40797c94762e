/*
 * JPA entity for one SCHEDULE_GENERIC row: a composite ScheduleGenericPK key, a value of up to
 * 2000 characters, and the owning Schedule, found through PROVIDER_ID and SCHEDULE_ID. The
 * association is read-only, so the row's link to its schedule is set by the column values written
 * elsewhere in the mapping, not by setSchedule.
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

/**
 * The persistent class for the SCHEDULE_GENERIC database table.
 */
@Entity
@Table(name = "SCHEDULE_GENERIC")
public class ScheduleGeneric extends BaseEntity {
  private static final long serialVersionUID = 2479584303807110136L;

  @EmbeddedId
  private ScheduleGenericPK id;

  @Column(name = "VALUE", length = 2000)
  private String value;
 
  /**
   * The Schedule is fetched eagerly, so every load of this entity also loads its schedule.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumns({
	  // Marked not insertable and not updatable, so changing the schedule field never changes
	  // these stored columns.
	  @JoinColumn(name = "PROVIDER_ID", referencedColumnName = "PROVIDER_ID",insertable=false,updatable=false),
	  @JoinColumn(name = "SCHEDULE_ID", referencedColumnName = "SCHEDULE_ID",insertable=false,updatable=false)
  })
  private Schedule schedule;
  
  public ScheduleGenericPK getId() {
    return id;
  }
  public void setId(ScheduleGenericPK scheduleGenericId) {
    this.id = scheduleGenericId;
  }
  public String getValue() {
    return value;
  }
  public void setValue(String value) {
    this.value = value;
  }
  public Schedule getSchedule() {
    return schedule;
  }
  public void setSchedule(Schedule schedule) {
    this.schedule = schedule;
  }
@Override
public String toString() {
	// The output includes the Schedule's toString, so the whole schedule is printed with this
	// entity.
	return "ScheduleGeneric [id=" + id + ", value=" + value + ", schedule="
			+ schedule + "]";
}
  
}
