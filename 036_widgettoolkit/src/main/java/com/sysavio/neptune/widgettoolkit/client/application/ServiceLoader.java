/*
 * Loads the Service instances of a requested class as a list.
 */
package com.sysavio.neptune.widgettoolkit.client.application;

import java.util.List;

public interface ServiceLoader {

	public <E extends Service> List<E> loadServices(Class<E> klass);
	
}
