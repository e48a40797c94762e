package com.sysavio.neptune.ui.framework.client.impl;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.component.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads services from the components of the application: every component lists the services of
 * the requested type that it offers to the current user.
 */
public class ServiceLoaderImpl implements ServiceLoader {
    private final List<Component> components;

    /**
     * @param components the components asked for services, in this order
     */
    public ServiceLoaderImpl(List<Component> components) {
        this.components = components;
    }

    @Override
    public <E extends Service> List<E> loadServices(Class<E> klass) {
        List<E> services = new ArrayList<E>();
        for (Component component : components) {
            List<E> componentServices = component.listServices(klass, NeptuneApplication.getApplication().getSecurity());
            if (componentServices != null) {
                services.addAll(componentServices);
            }
        }
        return services;
    }
}
