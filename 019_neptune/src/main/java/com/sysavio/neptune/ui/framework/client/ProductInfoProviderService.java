package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Interface of the service that provides product information.<br/>
 * Product information takes form of the {@link UIProductInfo} object.
 * <br/>
 */
@RemoteServiceRelativePath("service/framework/productInfoProviderService")
public interface ProductInfoProviderService extends RemoteService {
    /**
     * Returns client-bound product information such as title, subtitle,
     * version and license state.
     */
    UIProductInfo getProductInfo() throws NeptuneException;

}
