/*
 * Turns file watch events into resource bundle actions. The event's file name is parsed into a
 * base name and locale. A creation then calls FileResourceBundle.getBundleByParameter for that
 * pair. A modification or deletion calls FileResourceBundleControl to flag that bundle for reload
 * at its next visit. Overflow events and names the parser cannot read are dropped.
 */
package com.sysavio.neptune.i18n.service.io;

import com.sysavio.neptune.i18n.service.bundle.FileResourceBundle;
import com.sysavio.neptune.i18n.service.bundle.FileResourceBundleControl;
import com.sysavio.neptune.i18n.service.bundle.ResourceBundleFileNameHelper;

import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.util.Locale;

import org.apache.log4j.Logger;

public class FileEventHandler {
	private Logger logger = Logger.getLogger(FileEventHandler.class);

	public FileEventHandler() {

	}

	public void handleEvent(final WatchEvent<?> event) {
		Path fileName = (Path) event.context();
		ResourceBundleFileNameHelper fileNameHelper = ResourceBundleFileNameHelper.parseFileName(fileName.toString());
		WatchEvent.Kind<?> kind = event.kind();
		// A null helper means the name did not parse as a bundle file, so neither bundle class is
		// touched.
		if (kind == StandardWatchEventKinds.OVERFLOW || fileNameHelper == null) {
			return;
		}

		if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
			logger.debug("file creation event received, file info:" + fileName.toString());
			notifyResourceBundleCreate(fileNameHelper.getBaseName(), fileNameHelper.getLocale());
		}

		// Deletion takes the same path as modification, so a removed file also flags its bundle
		// for reload.
		if (kind == StandardWatchEventKinds.ENTRY_MODIFY || kind == StandardWatchEventKinds.ENTRY_DELETE) {
			logger.debug("file modified event received, file info:" + fileName.toString());
			notifyResourceBundleModify(fileNameHelper.getBaseName(), fileNameHelper.getLocale());
		}
	}

	private void notifyResourceBundleCreate(String baseName, Locale locale) {
		FileResourceBundle.getBundleByParameter(baseName, locale);

	}

	private void notifyResourceBundleModify(String baseName, Locale locale) {
		FileResourceBundleControl.getInstance().reloadBundleAtNextVisit(baseName, locale);
	}
}
