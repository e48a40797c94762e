package com.sysavio.neptune.configuration.entity;

/**
 * Supplies product version, title, server time pattern and licence state.
 */
public interface IProductInfo {
    /**
     * @return {@link String}
     */
    String getProductVersion();

    /**
     * @return {@link String}
     */
    String getProductTitle();

    /**
     * @return {@link String}
     */
    String getProductSubtitle();

    /**
     * @return {@link String}
     */
    String getServerTimeDisplayPattern();

    /**
     * @return {@link Boolean}
     */
    Boolean isLicenseValid();

}
