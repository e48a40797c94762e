package com.sysavio.neptune.configuration.entity;

/**
 * Supplies the customer product's version and title.
 */
public interface ICustomerProductInfo {
    /**
     * @return {@link String}
     */
    String getCustomerProductVersion();

    /**
     * @return {@link String}
     */
    String getCustomerProductTitle();

}
