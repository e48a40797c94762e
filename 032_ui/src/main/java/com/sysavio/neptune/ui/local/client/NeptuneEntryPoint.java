package com.sysavio.neptune.ui.local.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.UmbrellaException;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.ui.componentmgr.client.ComponentManagerComponent;
import com.sysavio.neptune.ui.realm.client.RealmComponent;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.event.ShowAboutEvent;
import com.sysavio.neptune.widgettoolkit.client.application.event.ShowAboutHandler;
import com.sysavio.neptune.widgettoolkit.client.component.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the portal: gives the application its components, puts it on the page and
 * initializes it. Exceptions nothing caught go to the application's error handlers; the About
 * screen shows the product's title, subtitle and version.
 */
public class NeptuneEntryPoint implements EntryPoint {

    @Override
    public void onModuleLoad() {
        final NeptuneApplication application = NeptuneApplication.getApplication();

        GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
            @Override
            public void onUncaughtException(Throwable e) {
                // Exceptions thrown by event handlers arrive wrapped; the handlers are registered
                // for the exception itself.
                Throwable caught = e;
                while (caught instanceof UmbrellaException && ((UmbrellaException) caught).getCauses().size() == 1) {
                    caught = ((UmbrellaException) caught).getCauses().iterator().next();
                }
                if (!application.handleThrowable(caught)) {
                    GWT.log("Uncaught exception", caught);
                }
            }
        });

        // The header's About button: the product's title, subtitle and version.
        application.addShowAboutHandler(new ShowAboutHandler() {
            @Override
            public void onShowAbout(ShowAboutEvent event) {
                NeptuneApplication about = event.getApplication();
                DialogBox dialog = new DialogBox(true, true);
                dialog.setText(about.getApplicationTitle());
                VerticalPanel panel = new VerticalPanel();
                panel.add(new Label(about.getApplicationSubtitle()));
                panel.add(new Label(about.getApplicationVersion()));
                dialog.setWidget(panel);
                dialog.setGlassEnabled(true);
                dialog.center();
            }
        });

        List<Component> components = new ArrayList<Component>();
        components.add(new RealmComponent());
        components.add(new ComponentManagerComponent());
        application.setComponents(components);

        RootPanel.get().add(application);
        application.initialize();
    }
}
