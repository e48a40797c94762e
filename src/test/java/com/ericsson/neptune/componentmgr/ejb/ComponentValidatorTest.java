/*
 * Saves components through the component manager and reads the validation messages of each
 * refusal. One test varies a single field at a time, so exactly one message is expected each time.
 * The other shows that duplicates are found ignoring case, and that a component may be saved again
 * under its own name.
 */
package com.ericsson.neptune.componentmgr.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.test.NeptuneTestServer;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.ValidationException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules ComponentValidator applies when the component manager saves a registration.
 */
class ComponentValidatorTest {

    private static IComponentManager manager;

    @BeforeAll
    static void start() throws Exception {
        NeptuneTestServer.start();
        manager = InjectionUtil.injectInstance("cms/ComponentManager/local", IComponentManager.class);
    }

    @Test
    void refusesMissingTooLongAndMalformedNamesAndUrls() {
        // A fresh URL each run keeps the URL uniqueness rule from adding a second message to the
        // name cases.
        String url = "http://app:9/valid" + System.nanoTime();
        assertRefused("", url, "Component name is required.");
        // 101 characters, one past the 100 allowed.
        assertRefused(String.join("", Collections.nCopies(101, "n")), url, "Component name must be at most 100 characters long.");
        assertRefused("with space", url, "Component name may contain only letters, digits, underscores and hyphens.");
        assertRefused("valid", " ", "Component URL is required.");
        assertRefused("valid", "http://app/" + String.join("", Collections.nCopies(190, "u")),
                "Component URL must be at most 200 characters long.");
        assertRefused("valid", "app:9/component", "Component URL is not a valid URL.");
        // This URL passes the URL check but fails the URI one, which rejects the space, so the
        // validator checks both forms.
        assertRefused("valid", "http://app:9/with space", "Component URL is not a valid URI.");
    }

    @Test
    void nameAndUrlAreUniqueIgnoringCaseExceptForTheComponentItself() throws Exception {
        String name = "Unique" + System.nanoTime();
        String url = "http://app:9/" + name;
        Component component = manager.create(new Component(name, url));
        try {
            ValidationException refused = assertThrows(ValidationException.class,
                    () -> manager.create(new Component(name.toLowerCase(), url.toUpperCase())));
            // Both clashes come back in one exception, with the name message before the URL
            // message.
            assertEquals(Arrays.asList("Component \"" + name + "\" already has this name.",
                    "Component \"" + name + "\" already has this URL."), refused.getValidationMessages());

            component.setBaseURL(url + "/moved");
            // Updating keeps the same name, which does not clash with the component's own row.
            manager.update(component);
            assertEquals(url + "/moved", manager.getComponent(name).getBaseURL());
        } finally {
            manager.deleteComponent(component.getId());
        }
    }

    /**
     * Expects the save to be refused with exactly this one message.
     */
    private static void assertRefused(String name, String url, String message) {
        ValidationException refused = assertThrows(ValidationException.class,
                () -> manager.create(new Component(name, url)));
        assertEquals(Arrays.asList(message), refused.getValidationMessages());
    }
}
