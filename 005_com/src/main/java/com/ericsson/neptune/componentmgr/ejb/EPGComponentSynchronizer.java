/*
 * Supplies the fixed name, base URL and deployment path of the "epg" component, with licensing
 * read from the license manager. ComponentSynchronizer uses it to decide whether to register this
 * component, warn about a missing deployment package, or remove it from the store. The license is
 * read again on each call, and a license lookup error counts as unlicensed.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.ICompactComponentSynchronizer;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.realm.persist.Component;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;

@Local(ICompactComponentSynchronizer.class)
@Stateless
public class EPGComponentSynchronizer implements ICompactComponentSynchronizer {
    private static final Logger logger = Logger.getLogger(EPGComponentSynchronizer.class);

    private static final String EPG_COMPONENT_NAME = "epg";
    private static final String EPG_BASE_URL = "https://app:8443/epg/services/components";
    /**
     * Checked on the local file system only.
     */
    private static final String EPG_PACKAGE_NAME = "/opt/sysavio/jboss/standalone/deployments/epg.war";

    @EJB
    private ILicenseManager licenseManager;

    @Override
    public String getComponentName() {
        return EPG_COMPONENT_NAME;
    }

    @Override
    public boolean isLicensed() {
        // Stays false when the license lookup throws.
        Boolean isEPGLicensed = Boolean.FALSE;
        try {
            // Any property value that the helper does not read as true, including null, gives
            // false.
            isEPGLicensed = BooleanUtils.toBoolean(licenseManager.getProperty(
                    "EPGManagerLicense"));
        } catch (InvalidLicenseException e) {
            logger.error("Failed to get EPG License Value: " + e.getLocalizedMessage(), e);
        }

        return isEPGLicensed;
    }

    @Override
    public Boolean isNewCompactComponent(List<String> componentNames) {
        // Exact, case-sensitive name match; the license is queried only when the name is absent.
        return (!componentNames.contains(EPG_COMPONENT_NAME) && isLicensed());
    }

    @Override
    public Component createComponentRegistrationData() {
        // A new, unsaved component with no id, so saving it creates a row.
        return new Component(EPG_COMPONENT_NAME, EPG_BASE_URL);
    }

    @Override
    public void checkDeployedPackage() {
        // Only logs a warning; nothing is deployed or removed.
        if (isLicensed() && !hasDeployPackage()) {
            logger.warn("Detected valid license for EPG componnent, but deployment package["
                    + EPG_PACKAGE_NAME + "] not found!!!");
        }
    }

    private boolean hasDeployPackage() {
        return Files.exists(Paths.get(EPG_PACKAGE_NAME));
    }
}
