/*
 * Checks a component before it is created or updated and gathers every problem into one
 * ValidationException. The name and base URL checks each stop at their first failure but run
 * independently, so both can report at once. The uniqueness check compares against every stored
 * component, case-insensitively. Each problem adds a message key to two parallel lists, one plain
 * and one localized, and the exception is thrown only when the plain list is non-empty.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.usermgmt.ejb.ValidatorLocalizedUtil;
import com.sysavio.neptune.validation.ValidationException;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ComponentValidator {
    /**
     * Used only to list existing components for the uniqueness check.
     */
    private final IComponentManager componentManager;

    /**
     * Length limits in characters, passed as the message argument when exceeded.
     */
    private static final int NAME_MAX_LENGTH = 100;
    private static final int URL_MAX_LENGTH = 200;

    public ComponentValidator(IComponentManager componentManager) {
        this.componentManager = componentManager;
    }

    public void validateComponent(Component component) throws ValidationException {
        List<String> validationMessages = new ArrayList<>();
        List<String> localizedMessages = new ArrayList<>();

        validateName(component, validationMessages, localizedMessages);
        validateBaseURL(component, validationMessages, localizedMessages);
        ensureUniqueness(component, validationMessages, localizedMessages);

        if (!validationMessages.isEmpty()) {
            throw new ValidationException(validationMessages, localizedMessages);
        }
    }

    private void validateName(Component component, List<String> messages, List<String> localizedMessages) {
        String name = component.getName();
        // Allows letters, digits, underscore and hyphen only. For example "my-comp_1" passes and
        // "my comp" fails; the empty case is caught by the blank check first.
        String pattern = "^[a-zA-Z0-9_-]*$";

        if (isBlank(name)) {
            ValidatorLocalizedUtil.cacheExceptionMessages("componentRequired", messages, localizedMessages);
            return;
        }

        // Length is checked before the pattern, so a 101-character name reports only the length
        // message.
        if (name.length() > NAME_MAX_LENGTH) {
            ValidatorLocalizedUtil.cacheExceptionMessages("componentNameExceed", messages, localizedMessages,
                    new Object[]{NAME_MAX_LENGTH});
            return;
        }

        if (!name.matches(pattern)) {
            ValidatorLocalizedUtil.cacheExceptionMessages("componentNameError", messages, localizedMessages);
            return;
        }
    }

    private void validateBaseURL(Component component, List<String> messages, List<String> localizedMessages) {
        String baseURL = component.getBaseURL();

        if (isBlank(baseURL)) {
            ValidatorLocalizedUtil.cacheExceptionMessages("componentUrlRequired", messages, localizedMessages);
            return;
        }

        if (baseURL.length() > URL_MAX_LENGTH) {
            ValidatorLocalizedUtil.cacheExceptionMessages("componentUrlExceed", messages, localizedMessages,
                    new Object[]{URL_MAX_LENGTH});
            return;
        }

        URL url = null;

        try {
            // new URL rejects an unknown or missing protocol, and toURI then rejects stricter
            // syntax errors, such as a space in the path, that URL accepts.
            url = new URL(baseURL);
        } catch (MalformedURLException e) {
            ValidatorLocalizedUtil.cacheExceptionMessages("componentUrlMalformed", messages, localizedMessages);
            return;
        }

        try {
            url.toURI();
        } catch (URISyntaxException e) {
            ValidatorLocalizedUtil.cacheExceptionMessages("componentUrlFormatError", messages, localizedMessages);
            return;
        }
    }

    /**
     * Skips an existing entry equal to the component, as on update. One entry can add both the
     * name and URL messages, and the comparisons ignore case.
     */
    private void ensureUniqueness(Component component, List<String> messages, List<String> localizedMessages) {
        final String name = component.getName();
        final String baseURL = component.getBaseURL();

        List<Component> existingComponents = componentManager.getComponents();

        for (Component existingComponent : existingComponents) {
            // Both messages quote the existing component's name, even for a URL clash.
            String[] args = {"\"" + existingComponent.getName() + "\""};
            if (existingComponent.getName().equalsIgnoreCase(name) && !existingComponent.equals(component)) {
                ValidatorLocalizedUtil.cacheExceptionMessages("componentNameExists", messages, localizedMessages, args);
            }
            if (existingComponent.getBaseURL().equalsIgnoreCase(baseURL) && !existingComponent.equals(component)) {
                ValidatorLocalizedUtil.cacheExceptionMessages("componentUrlExists", messages, localizedMessages, args);
            }
        }
    }

    private boolean isBlank(String s) {
        // A string of only whitespace counts as blank.
        return ((s == null) || (s.trim().isEmpty()));
    }

}
