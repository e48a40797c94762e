package com.ericsson.neptune.i18n;

import static com.sysavio.neptune.test.NeptuneTestServer.url;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysavio.neptune.test.NeptuneTestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

/**
 * The locale cookie (the single-sign-on login page sets it from its locale parameter) picks the language the
 * portal's remote services answer in.
 */
class LocaleFilterTest {

    /** A setting label in French Canadian, in the settings bundles of the install directory. */
    private static final Path BUNDLE = Paths.get("/opt/sysavio/cms/conf/i18n/neptunesettings/settings_fr_CA.properties");

    @BeforeAll
    static void start() throws Exception {
        NeptuneTestServer.start();
        Files.write(BUNDLE, "com.ericsson.cms.email.mail_smtp_host.DisplayName=Serveur SMTP\n"
                .getBytes(StandardCharsets.ISO_8859_1));
    }

    @AfterAll
    static void restore() throws Exception {
        Files.delete(BUNDLE);
    }

    @Test
    void localeCookieSetsTheLanguageOfTheServices() throws Exception {
        WebDriver driver = NeptuneTestServer.browser();
        try {
            // a cookie picks only a language that the folder watcher has offered
            long end = System.currentTimeMillis() + 400_000L;
            do {
                Thread.sleep(2000);
                driver.get(url("/portal/"));
            } while (!driver.getPageSource().contains("\"fr_CA\":") && System.currentTimeMillis() < end);
            driver.manage().deleteAllCookies();
            useLocale(driver, "fr_CA");
            driver.get(url("/portal/"));
            NeptuneTestServer.authenticate(driver, "admin", "admin");
            assertTrue(settingLabels(driver).contains("Serveur SMTP"), "Serveur SMTP");

            useLocale(driver, "en_US");
            assertTrue(settingLabels(driver).contains("SMTP Host"), "SMTP Host");

            // a locale without bundles does not replace the session's locale
            useLocale(driver, "fr_CA");
            assertTrue(settingLabels(driver).contains("Serveur SMTP"), "Serveur SMTP");
            useLocale(driver, "de_DE");
            assertTrue(settingLabels(driver).contains("Serveur SMTP"), "Serveur SMTP");
        } finally {
            driver.quit();
        }
    }

    private static void useLocale(WebDriver driver, String locale) {
        driver.manage().deleteCookieNamed("locale");
        driver.manage().addCookie(new Cookie("locale", locale, "/"));
    }

    /**
     * @return the settings service's answer for the definitions of the settings found by "SMTP", called from the page
     */
    private static String settingLabels(WebDriver driver) {
        String payload = "7|0|6|" + url("/portal/") + "|0|"
                + "com.sysavio.neptune.ui.realm.client.settings.service.ISettingsUIService|findSettingDefinitions|"
                + "java.lang.String/2004016611|SMTP|1|2|3|4|1|5|6|";
        String answer = (String) ((JavascriptExecutor) driver).executeAsyncScript(
                "var done = arguments[arguments.length - 1];"
                + "fetch(arguments[0], {method: 'POST', body: arguments[1], headers: {"
                + "'Content-Type': 'text/x-gwt-rpc; charset=utf-8', 'X-GWT-Permutation': 'test'}})"
                + ".then(function (r) { return r.text(); }).then(done, function (e) { done(String(e)); });",
                url("/portal/service/realm/ISettingsUIService"), payload);
        assertTrue(answer.startsWith("//OK"), answer);
        return answer;
    }
}
