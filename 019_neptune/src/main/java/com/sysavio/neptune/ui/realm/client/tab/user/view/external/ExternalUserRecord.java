package com.sysavio.neptune.ui.realm.client.tab.user.view.external;

import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table record for external user.
 */
public final class ExternalUserRecord implements Record<String> {

    /**
     * The external user.
     */
    private final UiUser externalUser;

    /**
     * Constructs a new instance.
     *
     * @param user The external user
     */
    public ExternalUserRecord(final UiUser user) {
        externalUser = user;
    }

    @Override
    public String getKey() {
        // Records are keyed by the external key rather than the user name, so two users sharing an
        // external key also share one table key.
        return externalUser.getExternalKey();
    }

    public UiUser getExternalUser() {
        return externalUser;
    }

}
