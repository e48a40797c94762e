package com.sysavio.neptune.usermgmt.external.ldap.conf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * How directory users are listed: the searches, the user fields a listing can be sorted by, and
 * the interval in seconds after which a stored external user is synchronized again (0 for
 * never).
 */
@XmlType(name = "providerConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProviderConfiguration {

    @XmlElement(required = true)
    protected SearchQueries searchQueries;

    @XmlElement
    protected long synchronizationInterval;

    @XmlElement
    protected List<String> sortFieldName;

    public SearchQueries getSearchQueries() {
        return searchQueries;
    }

    public void setSearchQueries(SearchQueries searchQueries) {
        this.searchQueries = searchQueries;
    }

    public long getSynchronizationInterval() {
        return synchronizationInterval;
    }

    public void setSynchronizationInterval(long synchronizationInterval) {
        this.synchronizationInterval = synchronizationInterval;
    }

    /**
     * @return the names of the user fields a listing can be sorted by; the list can be added to
     */
    public List<String> getSortFieldName() {
        if (sortFieldName == null) {
            sortFieldName = new ArrayList<String>();
        }
        return sortFieldName;
    }
}
