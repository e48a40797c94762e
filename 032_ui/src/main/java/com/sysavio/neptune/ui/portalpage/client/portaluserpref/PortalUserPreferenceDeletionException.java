/*
 * Exception type the preference service declares for deleting one preference or all of a
 * component's preferences; it adds no state to NeptuneException.
 */
package com.sysavio.neptune.ui.portalpage.client.portaluserpref;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Thrown when stored portal layout preferences cannot be deleted.
 */
public class PortalUserPreferenceDeletionException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    public PortalUserPreferenceDeletionException() {
        super();
    }

    public PortalUserPreferenceDeletionException(String message) {
        super(message);
    }
}
