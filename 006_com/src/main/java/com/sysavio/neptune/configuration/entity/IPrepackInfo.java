package com.sysavio.neptune.configuration.entity;

/**
 * Supplies the prepack's version and title.
 */
public interface IPrepackInfo {
    /**
     * @return {@link String}
     */
    String getPrepackVersion();

    /**
     * @return {@link String}
     */
    String getPrepackTitle();

}
