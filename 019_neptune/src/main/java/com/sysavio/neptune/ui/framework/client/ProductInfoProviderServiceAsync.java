package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of {@link ProductInfoProviderService}.
 *
 */
public interface ProductInfoProviderServiceAsync {

    /**
     * This method is used to retrieve the {@link UIProductInfo} instance.
     *
     * @param callback
     *            the callback AsyncCallback
     */
    void getProductInfo(final AsyncCallback<UIProductInfo> callback);
}
