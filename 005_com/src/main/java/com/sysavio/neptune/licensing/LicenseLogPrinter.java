/*
 * Writes log4j messages about license feature and capacity keys, two lines per key: whether the
 * key is valid, then the value being added for it. Valid keys are reported at info and invalid
 * keys at warn, while the second line is logged at info in every method.
 */
package com.sysavio.neptune.licensing;

import com.sysavio.neptune.licensing.elim.CapacityKey;
import com.sysavio.neptune.licensing.elim.FeatureKey;

import org.apache.log4j.Logger;

public class LicenseLogPrinter {

    private static final Logger logger = Logger.getLogger(LicenseLogPrinter.class);

    /**
     * Feature keys are logged with the fixed value true; a null key throws NullPointerException at
     * getId.
     */
    public static void logValidFeatureKey(FeatureKey key){
        logger.info("License Feature key [" + key.getId() + "(" + key.getDesc() + ")"
                + "] is valid");
        logger.info("Adding Feature key " + key.getId() + ", value = true");
    }

    /**
     * The capacity is printed through String.valueOf, so the line shows whatever getCapacity
     * returns.
     */
    public static void logValidCapacityKey(CapacityKey key){
        logger.info("License Capacity key [" + key.getId() + "(" + key.getDesc() + ")"
                + "] is valid");
        logger.info("Adding capacity key " + key.getId() + ", value = "
                + String.valueOf(key.getCapacity()));
    }

    public static void logInvalidFeatureKey(FeatureKey key){
        logger.warn("License Feature key [" + key.getId() + "(" + key.getDesc() + ")"
                + "] is NOT valid");
        logger.info("Adding Feature key " + key.getId() + ", value = true");
    }

    /**
     * Same text as logValidCapacityKey apart from the warn-level first line.
     */
    public static void logInvalidCapacityKey(CapacityKey key){
        logger.warn("License Capacity key [" + key.getId() + "(" + key.getDesc() + ")"
                + "] is NOT valid");
        logger.info("Adding capacity key " + key.getId() + ", value = "
                + String.valueOf(key.getCapacity()));
    }
}
