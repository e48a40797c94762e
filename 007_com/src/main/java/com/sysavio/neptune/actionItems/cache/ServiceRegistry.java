package com.sysavio.neptune.actionItems.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Singleton that registers services by name and class.
 * </p>
 */
public class ServiceRegistry {

	/**
	 * ConcurrentHashMap rejects null names or services. Iteration needs no lock but may miss
	 * concurrent changes.
	 */
	private Map<String, Service> map;

	private static final ServiceRegistry registry = new ServiceRegistry();

	private ServiceRegistry() {
		map = new ConcurrentHashMap<String, Service>();
	}

	/**
	 * Register the service.
	 * 
	 * @param name
	 * @param service
	 */
	public void register(String name, Service service) {
		// Registering an existing name silently replaces the previous service.
		map.put(name, service);
	}

	/**
	 * Unregister the service registered against the given service name.
	 * 
	 * @param name
	 */
	public void unregister(final String name) {
		map.remove(name);
	}

	/**
	 * Unregister the given singleton service instance.
	 * 
	 * @param service
	 */
	public void unregister(Service service) {
		// Compares by identity and removes every name the instance is registered under.
		Iterator<Service> i = map.values().iterator();
		while (i.hasNext()) {
			Service s = i.next();
			if (s == service) {
				i.remove();
			}
		}
	}

	/**
	 * Return the registered service against the given service name.
	 * 
	 * @param name
	 * @return null if not found
	 */
	public Service lookup(String name) {
		return (Service) map.get(name);
	}

	/**
	 * Return the registered service that can be cast to the given Class.
	 * 
	 * @param clazz
	 * @return null if not found
	 */
	@SuppressWarnings("unchecked")
	public <T> T lookup(Class<T> clazz) {
		// When several services match, the one returned depends on unspecified map iteration
		// order.
		for (Service service : map.values()) {
			if (clazz.isAssignableFrom(service.getClass())) {
				return clazz.cast(service);
			}
		}
		return null;
	}

	/**
	 * The singleton instance for this VM.
	 * 
	 * @return the singleton instance
	 */
	public static ServiceRegistry getDefault() {
		return registry;
	}

	/**
	 * Return a new instance of this ServiceRegistry.
	 * 
	 * @return a new service registry
	 */
	public static ServiceRegistry createRegistry() {
		// Independent registry that shares nothing with getDefault().
		return new ServiceRegistry();
	}
}
