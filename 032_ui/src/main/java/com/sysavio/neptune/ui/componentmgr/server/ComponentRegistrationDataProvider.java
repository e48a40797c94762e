/*
 * Keeps a case-insensitive, in-memory view of component registrations, backed by an
 * IComponentSynchronizer service looked up by name. Callers use the static methods on the outer
 * class, which read from or write to a Guava LoadingCache held in a lazily initialized inner
 * holder class. The cache is seeded with the service's full registration list when the holder
 * first loads. After that, it is kept current by explicit puts and invalidations and by background
 * reloads that re-query the service. Every cache key is the component name in lower case.
 */
package com.sysavio.neptune.ui.componentmgr.server;

import com.ericsson.neptune.componentmgr.service.IComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ComponentRegistrationDataProvider {
	/**
	 * Upper bound on cached entries; Guava evicts entries once the count would exceed 16384.
	 */
	private static final int REGISTERED_COMPONENTS_MAX_SIZE = 16384;
	/**
	 * An entry becomes eligible for refresh 120 seconds after it was written, and the refresh runs
	 * on a later access.
	 */
	private static final int DEFAULT_REFRESH_INTERVAL_SECONDS = 120;

	private static final Logger LOG = Logger.getLogger(ComponentRegistrationDataProvider.class);

	private ComponentRegistrationDataProvider() {

	}

	/**
	 * Uses the holder's instance when present and otherwise retries the injection lookup. If both
	 * are null it throws, so callers never get a null service.
	 */
	private static IComponentSynchronizer getSyncService() {
		IComponentSynchronizer service = ComponentRegistrationDataHolder.componentSyncService;
		if (service == null) {
			service = ComponentRegistrationDataHolder.getComponentSyncService();
		}
		if (service == null) {
			throw new IllegalStateException("Failed to get instance of " + IComponentSynchronizer.class.getName());
		}
		return service;
	}

	public static List<ComponentType> getRegisteredComponents() {
		LoadingCache<String, ComponentType> cache = ComponentRegistrationDataHolder.registeredComponentsCache;
		// Takes a snapshot of the keys and reads only entries already present, so no loader call
		// is triggered. The result is a new mutable list in no defined order.
		Map<String, ComponentType> registeredComponentMap = cache.getAllPresent(cache.asMap().keySet());
		return Lists.newArrayList(registeredComponentMap.values());
	}

	/**
	 * Null components and components with null or empty names are ignored, because no key can be
	 * formed from them.
	 */
	public static void cache(ComponentType component) {
		if (component == null || Strings.isNullOrEmpty(component.getName())) {
			return;
		}
		ComponentRegistrationDataHolder.registeredComponentsCache.put(component.getName().toLowerCase(), component);
		LOG.debug(new StringBuilder().append("Cached registered component ")
				.append(component.getName())
				.toString());
	}

	public static void invalidateAllCache() {
		ComponentRegistrationDataHolder.registeredComponentsCache.invalidateAll();
	}

	/**
	 * On success, re-reads the whole registration list and caches the first entry whose name
	 * matches case-insensitively. If no entry matches, the cache is left unchanged. On failure,
	 * the lower-cased key is dropped so stale data is not served. Returns the service's result.
	 */
	public static boolean forceUpdateRegistration(String componentName) {
		boolean isSuccess = getSyncService().updateRegistration(componentName);
		if (isSuccess) {
			Optional<ComponentType> optionalComponent = ComponentRegistrationDataHolder.lookupComponentByNameIgnoreCase
					.apply(componentName, getSyncService().getComponentRegistrationData());

			if (optionalComponent.isPresent()) {
				cache(optionalComponent.get());
			}
			LOG.debug(new StringBuilder().append("Update registration for component successfully: ")
					.append(componentName)
					.toString());
		} else {
			ComponentRegistrationDataHolder.registeredComponentsCache.invalidate(componentName.toLowerCase());
			LOG.debug(new StringBuilder().append("Failed to update registration for component: ")
					.append(componentName)
					.toString());
		}
		return isSuccess;
	}

	/**
	 * Deletes on the service first, then evicts the lower-cased key. A null name fails at
	 * toLowerCase after the service call.
	 */
	public static void remove(String componentName) {
		getSyncService().deleteComponentRegistrationData(Collections.singletonList(componentName));
		ComponentRegistrationDataHolder.registeredComponentsCache.invalidate(componentName.toLowerCase());
	}

	/**
	 * Null names still go to the service, but they are filtered out before invalidation, since
	 * they cannot be lower-cased.
	 */
	public static void remove(Set<String> components) {
		getSyncService().deleteComponentRegistrationData(Lists.newArrayList(components));
		// cache keys are stored in lower case
		ComponentRegistrationDataHolder.registeredComponentsCache.invalidateAll(components.stream()
				.filter(Objects::nonNull)
				.map(String::toLowerCase)
				.collect(Collectors.toList()));
	}

	/**
	 * Its static fields are created on first access, in declaration order, so the service lookup
	 * and the cache seeding happen only once something touches this class.
	 */
	private static class ComponentRegistrationDataHolder {

		private static IComponentSynchronizer componentSyncService = getComponentSyncService();

		private static LoadingCache<String, ComponentType> registeredComponentsCache = createRegisteredComponentsCache();

		/**
		 * Runs cache reloads and the deferred updateRegistration calls off the caller's thread.
		 */
		private static ExecutorService executor = Executors.newCachedThreadPool();

		/**
		 * Applies requireNonNull to the name for each element, so a null name with an empty list
		 * yields an empty Optional, but throws once any element is checked.
		 */
		private static BiFunction<String, List<ComponentType>, Optional<ComponentType>> lookupComponentByNameIgnoreCase =
				(String componentName, List<ComponentType> components) -> components.stream()
						.filter(c -> Objects.requireNonNull(componentName).equalsIgnoreCase(c.getName()))
						.findFirst();

		/**
		 * Assigns the field as a side effect. If injection throws, it logs and returns whatever
		 * the field already held, possibly null.
		 */
		private static IComponentSynchronizer getComponentSyncService() {
			try {
				componentSyncService = InjectionUtil.injectInstance("cms/ComponentSynchronizer/local", IComponentSynchronizer.class);

			} catch (Exception e) {
				LOG.error(e);
			}
			return componentSyncService;
		}

		private static LoadingCache<String, ComponentType> createRegisteredComponentsCache() {
			LoadingCache<String, ComponentType> cache = CacheBuilder.newBuilder()
					.maximumSize(REGISTERED_COMPONENTS_MAX_SIZE)
					.refreshAfterWrite(DEFAULT_REFRESH_INTERVAL_SECONDS, TimeUnit.SECONDS)
					.build(new CacheLoader<String, ComponentType>() {
						@Override
						public ComponentType load(String componentName) throws Exception {
							return loadComponentSafely(componentName, null);
						}

						@Override
						public ListenableFuture<ComponentType> reload(final String componentName, final ComponentType prevValue) {
							// Runs the reload asynchronously so that a refresh does not block the
							// reader, which keeps seeing the old value until the task completes.
							ListenableFutureTask<ComponentType> task = ListenableFutureTask.create(() -> loadComponentSafely(componentName, prevValue));
							executor.execute(task);
							return task;
						}
					});
			// Initialize cache from service
			if (getComponentSyncService() == null) {
				LOG.error(new StringBuilder().append("Failed to lookup class from EJB: ")
						.append(IComponentSynchronizer.class.getName())
						.toString());
			} else {
				List<ComponentType> components = getComponentSyncService().getComponentRegistrationData();
				// Drops entries with null or empty names. Names that differ only in case collide,
				// and the first one wins: "Foo" and then "FOO" leave only "Foo" under the key
				// "foo".
				Map<String, ComponentType> componentMap = components.stream()
						.filter(c -> Objects.nonNull(c) && !Strings.isNullOrEmpty(c.getName()))
						.collect(Collectors.toMap(c -> c.getName().toLowerCase(), Function.identity(), (prev, latter) -> prev));
				cache.putAll(componentMap);
			}
			return cache;
		}

		private static ComponentType loadComponentSafely(String componentName, ComponentType prevValue) {
			LOG.debug(new StringBuilder().append("load component").append(componentName).append("from service").toString());
			// Failing here makes the load or reload fail, so the cache surfaces an exception
			// instead of storing null.
			if (Objects.isNull(getComponentSyncService())) {
				LOG.error(new StringBuilder().append("Failed to lookup class from EJB: ")
						.append(IComponentSynchronizer.class.getName())
						.toString());
				throw new NullPointerException(new StringBuilder()
						.append("Failed to get instance of ")
						.append(IComponentSynchronizer.class.getName()).toString());
			}
			Optional<ComponentType> component = lookupComponentByNameIgnoreCase
					.apply(componentName, getComponentSyncService().getComponentRegistrationData());
			if (component.isPresent()) {
				return component.get();
			}

			// Only a reload carries a previous value. In that case the stale value is returned so
			// readers keep a result, while the entry is dropped and a registration update is
			// queued.
			if (Objects.nonNull(prevValue)) {
				// Invalidate cache so that next time, we can try to load again
				registeredComponentsCache.invalidate(componentName);
				// Update component registration data
				executor.execute(() -> getComponentSyncService().updateRegistration(componentName));

				return prevValue;
			}
			// This is reached on a first load with no match. Guava does not cache the failure, so
			// a later access triggers the load again.
			throw new IllegalArgumentException(new StringBuilder().append("Failed to load component ")
					.append(componentName).toString());
		}


	}
}
