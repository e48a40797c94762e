/*
 * Callback that receives the new license properties after the license file changes.
 */
package com.sysavio.neptune.licensing;

import java.util.Properties;

@FunctionalInterface
public interface ILicenseChangeListener
{
    public void handleLicenseFileChange( Properties newLicenseProperties );
}
