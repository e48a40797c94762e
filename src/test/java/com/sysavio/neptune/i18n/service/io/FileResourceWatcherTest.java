package com.sysavio.neptune.i18n.service.io;

import static com.sysavio.neptune.test.NeptuneTestServer.url;

import com.sysavio.neptune.i18n.service.I18nResourceService;
import com.sysavio.neptune.test.NeptuneTestServer;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/**
 * A message bundle added to, changed in or removed from the install directory's i18n folder is picked up by
 * the running server's folder watcher, which scans at growing intervals of 30 s and more.
 */
class FileResourceWatcherTest {

    private static final Path BUNDLE = Paths.get("/opt/sysavio/cms/conf/i18n/admin_it_IT.properties");
    /** A bundle whose base name holds an underscore itself. */
    private static final Path UNDERSCORED = Paths.get("/opt/sysavio/cms/conf/i18n/watched_admin_sv_SE.properties");

    @Test
    void addedChangedAndRemovedBundleIsPickedUp() throws Exception {
        NeptuneTestServer.start();
        try {
            write("watched.text=uno");
            Files.write(UNDERSCORED, "watched.text=ett\n".getBytes(StandardCharsets.ISO_8859_1));
            // the watcher loaded the new bundles: their languages are offered on the host page
            await(() -> hostPage(null).contains("\"it_IT\":") && hostPage(null).contains("\"sv_SE\":"), 400);
            write("watched.text=due");
            await(() -> hostPage("it_IT").contains("\"watched.text\":\"due\""), 150);
        } finally {
            Files.deleteIfExists(BUNDLE);
            Files.deleteIfExists(UNDERSCORED);
        }
        I18nResourceService service = InjectionUtil.injectInstance(
                "cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService",
                I18nResourceService.class);
        await(() -> "gone".equals(service.getMessageBundleInstance().getMessageValue("watched.text", "admin", "gone",
                Locale.ITALY)), 400);
        await(() -> !hostPage(null).contains("\"it_IT\":"), 10);
    }

    private static void write(String text) throws Exception {
        Files.write(BUNDLE, (text + "\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void await(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not picked up within " + seconds + " s");
            }
            Thread.sleep(2000);
        }
    }

    /**
     * @return the portal's host page for a new session in the locale (null: the default locale)
     */
    private static String hostPage(String locale) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url("/portal/")).openConnection();
        if (locale != null) {
            connection.setRequestProperty("Cookie", "locale=" + locale);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
