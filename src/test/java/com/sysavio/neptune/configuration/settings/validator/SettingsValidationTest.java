/*
 * Checks, on a running test server, the validators that a save of settings runs. A refused save
 * throws SettingValidationException, and refusal turns its messages into the text the Settings
 * screen would show, so tests compare plain strings. save turns alternating name and value
 * arguments into the map that saveSettings takes. Tests that change a real setting put back a
 * known value in a finally block. The last test also opens the portal in a browser to see the
 * header alert raised by a stored value that no longer validates.
 */
package com.sysavio.neptune.configuration.settings.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.test.NeptuneTestServer;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.SettingValidationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.Alert;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The validators a save of settings runs, and the inconsistent-groups flag of stored values that
 * no longer pass them.
 */
class SettingsValidationTest {

    /**
     * Setting group paths as the settings service keeps them; they are passed unchanged to save,
     * refusal and getProperties.
     */
    static final String ENVIRONMENT = "com.ericsson.cms.neptune.environment.settings";
    static final String ASSETS = "com.ericsson.cms.neptune.assets";
    static final String LEGAL = "com.ericsson.cms.neptune.legal";

    /**
     * Runs once for the class, so every test shares one server, and the wait for administrator
     * permissions comes before any settings call.
     */
    @BeforeAll
    static void start() throws Exception {
        NeptuneTestServer.start();
        NeptuneTestServer.awaitAdministratorPermissions();
    }

    /**
     * Looks the service up anew on each call instead of holding it in a field.
     */
    static ISettingsService settingsService() {
        return InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
    }

    /**
     * nameValues holds names and values in turn, so save(G, "a", "1", "b", "2") saves {a=1, b=2};
     * the count must be even, because nameValues[i + 1] is read for every name.
     */
    static void save(String group, String... nameValues) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < nameValues.length; i += 2) {
            values.put(nameValues[i], nameValues[i + 1]);
        }
        settingsService().saveSettings(group, values);
    }

    /**
     * @return the messages of the refused save, formatted as the Settings screen shows them
     */
    static List<String> refusal(String group, String... nameValues) {
        // assertThrows fails the test if the save goes through, so a value the validators accept
        // is reported here instead of being stored without notice.
        SettingValidationException e = assertThrows(SettingValidationException.class, () -> save(group, nameValues));
        List<String> messages = new ArrayList<String>();
        // Only the first message of each result, and the first localized string of each parameter,
        // are used.
        for (ValidationResult error : e.getValidationErrors()) {
            ValidationMessage message = error.getMessages().get(0);
            List<String> params = new ArrayList<String>();
            for (List<LocalizedString> param : message.getParams()) {
                params.add(param.get(0).getValue());
            }
            // MessageFormat fills {0}, {1} and so on in order, so a pattern "{0} must not be
            // greater than {1}" with "Reset Password Link Lifetime" and "1440" reads as the first
            // expected refusal below.
            messages.add(MessageFormat.format(message.getMessage(), params.toArray()));
        }
        return messages;
    }

    @Test
    void integerSettingsTakeWholeNumbersWithinTheirBoundsInclusive() throws Exception {
        // Both bounds save, so the range is inclusive: 1 and 1440 pass, while 0 and 1441 are
        // refused. A decimal and an empty value each get their own message.
        try {
            save(ENVIRONMENT, "reset_password_token_ttl", "1440");
            save(ENVIRONMENT, "reset_password_token_ttl", "1");
            assertEquals(List.of("Reset Password Link Lifetime must not be greater than 1440"),
                    refusal(ENVIRONMENT, "reset_password_token_ttl", "1441"));
            assertEquals(List.of("Reset Password Link Lifetime must not be less than 1"),
                    refusal(ENVIRONMENT, "reset_password_token_ttl", "0"));
            assertEquals(List.of("Reset Password Link Lifetime must be a whole number."),
                    refusal(ENVIRONMENT, "reset_password_token_ttl", "1.5"));
            assertEquals(List.of("Reset Password Link Lifetime is required."),
                    refusal(ENVIRONMENT, "reset_password_token_ttl", ""));
        } finally {
            // Leaves the lifetime at 30 even when an assertion fails midway, since the accepted
            // value 1 would otherwise stay stored.
            save(ENVIRONMENT, "reset_password_token_ttl", "30");
        }
    }

    @Test
    void aPathSettingTakesOnlyAnExistingDirectory(@TempDir Path directory) throws Exception {
        // One message covers both a missing path and a regular file, so the check requires a
        // directory and not just an existing path.
        String refused = "Uploaded Assets Folder: a valid, existing directory is required.";
        try {
            // The temporary directory exists, but its child "missing" does not.
            assertEquals(List.of(refused), refusal(ASSETS, "uploadedAssets", directory.resolve("missing").toString()));
            Path file = Files.createFile(directory.resolve("file"));
            assertEquals(List.of(refused), refusal(ASSETS, "uploadedAssets", file.toString()));
            save(ASSETS, "uploadedAssets", directory.toString());
            // Reads back the accepted path through getProperties to show that it was stored as
            // given.
            assertEquals(directory.toString(), settingsService().getProperties(ASSETS).get("uploadedAssets"));
        } finally {
            // Puts back /tmp, because JUnit deletes the temporary directory once the test ends,
            // which would leave a stored path that no longer validates.
            save(ASSETS, "uploadedAssets", "/tmp");
        }
    }

    @Test
    void eachEntryOfAComplexSettingIsValidated() throws Exception {
        // Entries of the list setting are addressed by flattened names: the list index, then the
        // field of that entry.
        String entry = "legalSetting.legalDisclaimers[0].";
        // Each refusal has one bad field in entry 0, and the other field holds text, so exactly
        // one message is expected.
        assertEquals(List.of("Language is required."), refusal(LEGAL, "legalSetting.showLegalDisclaimers", "true",
                entry + "legalDisclaimerLanguage", "", entry + "legalDisclaimerText", "Texte"));
        // A language that is present but has the wrong form, here "French", gets a message of its
        // own.
        assertEquals(List.of("Language has an invalid format."), refusal(LEGAL, "legalSetting.showLegalDisclaimers",
                "true", entry + "legalDisclaimerLanguage", "French", entry + "legalDisclaimerText", "Texte"));
        // Neither refused save stored showLegalDisclaimers=true, so a refusal keeps the whole save
        // out, not only the bad entry.
        assertEquals("false", settingsService().getProperties(LEGAL).get("legalSetting.showLegalDisclaimers"));
    }

    @Test
    void aBooleanSettingTakesOnlyTrueOrFalse() throws Exception {
        // Any word other than true or false is refused; "maybe" gets the boolean message.
        assertEquals(List.of("Display Environment Name must be true or false."),
                refusal(ENVIRONMENT, "dispalyEnvironmentName", "maybe"));
    }

    @Test
    void aStoredPathThatDisappearsFlagsItsGroupInTheHeader(@TempDir Path directory) throws Exception {
        // Created inside the JUnit directory so that it can be deleted after the save.
        Path assets = Files.createDirectory(directory.resolve("assets"));
        WebDriver driver = NeptuneTestServer.browser();
        try {
            // The save passes while the directory exists, and deleting it afterwards leaves a
            // stored value that no longer validates.
            save(ASSETS, "uploadedAssets", assets.toString());
            Files.delete(assets);
            // as the Settings screen does when the group is opened
            assertEquals(1, settingsService().validateSettingGroup(ASSETS).size());
            driver.get(NeptuneTestServer.url("/portal/"));
            NeptuneTestServer.authenticate(driver, "admin", "admin");
            // Loads the portal again after logging in, and the alert is then awaited on that load.
            driver.navigate().refresh();
            // until waits up to 30 seconds and throws a TimeoutException if no alert appears.
            Alert alert = new WebDriverWait(driver, Duration.ofSeconds(30)).until(ExpectedConditions.alertIsPresent());
            assertEquals("Some setting groups hold invalid values. Please check them on the Settings page.",
                    alert.getText());
            alert.accept();
        } finally {
            // Closes the browser and saves an existing directory again, so that the group
            // validates for later tests.
            driver.quit();
            save(ASSETS, "uploadedAssets", "/tmp");
        }
    }
}
