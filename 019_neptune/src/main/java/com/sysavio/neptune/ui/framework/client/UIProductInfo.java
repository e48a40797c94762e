package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Client-bound product information: title, subtitle, version, the pattern used to show the server
 * time and the license state.
 *
 */
public class UIProductInfo implements IsSerializable {

    private String productTitle;

    private String productSubTitle;

    private String productVersion;

    private String serverTimeDisplayPattern;

    private boolean licenseValid;

    /**
     * Constructs an empty {@code UIProductInfo}; needed for GWT serialization.
     */
    public UIProductInfo() {
    }

    /**
     * Constructs {@code UIProductInfo}.
     * @param productTitle The product title.
     * @param productSubTitle The product subtitle.
     * @param productVersion The product version.
     * @param serverTimeDisplayPattern The date pattern used to show the server time.
     * @param licenseValid Whether a valid license was found.
     */
    public UIProductInfo(String productTitle, String productSubTitle, String productVersion,
            String serverTimeDisplayPattern, boolean licenseValid) {
        this.productTitle = productTitle;
        this.productSubTitle = productSubTitle;
        this.productVersion = productVersion;
        this.serverTimeDisplayPattern = serverTimeDisplayPattern;
        this.licenseValid = licenseValid;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductSubTitle() {
        return productSubTitle;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getServerTimeDisplayPattern() {
        return serverTimeDisplayPattern;
    }

    public boolean isLicenseValid() {
        return licenseValid;
    }
}
