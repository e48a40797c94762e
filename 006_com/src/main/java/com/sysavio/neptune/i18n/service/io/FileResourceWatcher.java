/*
 * Polls one or more folders for bundle files and reports creations, changes and deletions to a
 * FileEventHandler as synthetic watch events. start() takes a snapshot of each matching file's
 * last-modified time. A single background task then repeatedly rescans, compares the new snapshot
 * with the cached one, updates the cache and hands each event to the handler. The sleep between
 * scans grows by one interval per quiet scan and drops back after a change or once the cap is
 * passed. stop() cancels the task and shuts the executor down; start() and stop() are synchronized
 * and return early when already in that state.
 */
package com.sysavio.neptune.i18n.service.io;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.sysavio.neptune.i18n.service.bundle.ResourceBundleFileNameHelper;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class FileResourceWatcher {
	private Logger logger = Logger.getLogger(FileResourceWatcher.class);

	private ExecutorService threadPoolExecutor;

	private FileEventHandler resourceEventHandler;

	private List<String> watchPaths;

	/**
	 * Volatile so that isStarted() can read it without the lock that start() and stop() hold.
	 */
	private volatile boolean started;

	private Future<?> future;

	/**
	 * Last seen modification time per file, rebuilt by each start() so that files already present
	 * then raise no create events.
	 */
	private Map<Path, FileTime> cachedFilesModifiedTimeMap;

	private static final long DEFAULT_FOLDER_SCAN_INTERVAL_MILLSECS = 30000l;

	private static final int MAX_DELAY_SCAN_COUNTER = 10;

	/**
	 * Counts consecutive quiet scans and sets the sleep length as a multiple of the scan interval.
	 */
	private long noFileChangeCounter;

	private long folderScanIntervalMillSecs;

	private int maxDelayScanCounter;


	public FileResourceWatcher(List<String> paths) {
		this(paths, Executors.newSingleThreadExecutor(), new FileEventHandler(),
				DEFAULT_FOLDER_SCAN_INTERVAL_MILLSECS, MAX_DELAY_SCAN_COUNTER);
	}

	/**
	 * Lets a caller inject the executor, handler, interval and backoff cap. A null path list is
	 * rejected; an empty one leaves nothing to scan.
	 */
	FileResourceWatcher(List<String> paths, ExecutorService threapPoolExecutor, FileEventHandler eventHandler, long scanInterval,int maxDelayScanCount) {
		this.threadPoolExecutor = threapPoolExecutor;
		this.resourceEventHandler = eventHandler;
		if (paths == null) {
			throw new IllegalArgumentException("Watch paths can be null");
		}
		this.watchPaths = paths;
		this.folderScanIntervalMillSecs = scanInterval;
		this.maxDelayScanCounter = maxDelayScanCount;
	}

	private void initFilesModifiedTimeMapCache() {
		logger.debug("Scan file from watch paths ");
		cachedFilesModifiedTimeMap = getFileModifiedTimeMap();
	}

	private Map<Path, FileTime> getFileModifiedTimeMap() {
		Map<Path, FileTime> fileModifiedTimeMap = Maps.newHashMap();
		for (String pathString : watchPaths) {
			Path scanPath = Paths.get(pathString);
			fileModifiedTimeMap.putAll(getFilesModifiedTimeUnderPath(scanPath));
		}
		return fileModifiedTimeMap;
	}

	/**
	 * A missing or non-directory path yields an empty map, so files that appear there later show
	 * up as created. A file whose time cannot be read is left out of this scan.
	 */
	private Map<Path, FileTime> getFilesModifiedTimeUnderPath(Path scanPath) {
		logger.debug("Scan files from path:" + scanPath);
		Map<Path, FileTime> modifiedMap = Maps.newHashMap();
		if (!scanPath.toFile().isDirectory()) {
			return modifiedMap;
		}
		List<Path> pathList =  listFiles(scanPath);
		for (Path path : pathList) {
			try {
				modifiedMap.put(path, Files.getLastModifiedTime(path));
			} catch (IOException e) {
				logger.warn("Failed to get file's modified time:" + path, e);
			}
		}

		return modifiedMap;
	}

	/**
	 * Lists only direct children accepted by getFilter(). On an I/O or other error it logs and
	 * returns whatever was collected, possibly nothing.
	 */
	public List<Path> listFiles(Path scanPath) {
		List<Path> filesUnderPaths = Lists.newArrayList();
		try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(scanPath, getFilter())) {
			for (Path path : directoryStream) {
				logger.debug("Adding file " + path.toString() + " to list");
				filesUnderPaths.add(path);
			}
		} catch (IOException e) {
			logger.debug("Can't access file under folder :" + scanPath + " ", e);
		} catch(Exception ex) {
			logger.debug("Scan folder failed ", ex);
		}
		return filesUnderPaths;
	}

	/**
	 * Rejects directories, names ending in .swp, and names that
	 * ResourceBundleFileNameHelper.validateFileName refuses.
	 */
	private DirectoryStream.Filter<Path> getFilter() {
		return file -> {
			if (Files.isDirectory(file)) {
				logger.debug("file " + file.toString() + " is a folder");
				return false;
			}
			if (file.getFileName().toString().endsWith(".swp")) {
				logger.debug("file "+file.toString() + " is a swp file");
				return false;
			}
			return ResourceBundleFileNameHelper.validateFileName(file.getFileName().toString());
		};
	}

	/**
	 * Compares the fresh snapshot with the cache. Shared paths with a newer time give modify
	 * events, new paths give create events and vanished paths give delete events, in that order.
	 * Returns true when any event was produced.
	 */
	private boolean scanPathsForChange() throws IOException, InterruptedException {
		logger.debug("Scan file from watch paths ");
		Map<Path, FileTime> latestFileModifiedTimeMap = getFileModifiedTimeMap();
		List<WatchEvent<Path>> events = Lists.newArrayList();
		logger.debug("latestChangeMap size : " + latestFileModifiedTimeMap.size());
		logger.debug("cachedFilesModifiedTimeMap size : " + cachedFilesModifiedTimeMap.size());
		Set<Path> filesMightBeModified = Sets.intersection(latestFileModifiedTimeMap.keySet(),
				cachedFilesModifiedTimeMap.keySet());
		Set<Path> fileCreated = Sets.difference(latestFileModifiedTimeMap.keySet(),
				cachedFilesModifiedTimeMap.keySet());
		Set<Path> fileDeleted = Sets.difference(cachedFilesModifiedTimeMap.keySet(),
				latestFileModifiedTimeMap.keySet());
		for (Path p : filesMightBeModified) {
			if (isFileModified(latestFileModifiedTimeMap, p)) {
				logger.debug("detected file modified : " + p);
				events.add(new Event<>(StandardWatchEventKinds.ENTRY_MODIFY, p));
				cachedFilesModifiedTimeMap.put(p, latestFileModifiedTimeMap.get(p));
			}
		}

		for (Path p : fileCreated) {
			logger.debug("detected file created : " + p);
			events.add(new Event<>(StandardWatchEventKinds.ENTRY_CREATE, p));
			cachedFilesModifiedTimeMap.put(p, latestFileModifiedTimeMap.get(p));
		}

		// Removal waits until the loop ends because fileDeleted is a live view over the cache's
		// keys. Removing entries while iterating it would change the set being walked.
		List<Path> deletePaths = Lists.newArrayList();
		for (Path p : fileDeleted) {
			logger.debug("detected file delete : " + p);
			events.add(new Event<>(StandardWatchEventKinds.ENTRY_DELETE, p));
			deletePaths.add(p);
		}
		deletePaths.forEach(p -> {
			FileTime time = cachedFilesModifiedTimeMap.remove(p);
		});

		logger.debug(events.size() + " events generated ");
		// Each event is handled on its own, so one failure does not block the rest. The cache is
		// already updated, so a failed event is not retried.
		for (WatchEvent<?> event : events) {
			try{
				logger.debug("handling event type:" + event.kind() + " for path " + ((Path) (event.context())).toString());
				resourceEventHandler.handleEvent(event);
			} catch (Exception e) {
				logger.error("handle event " + event + " failed, continue to the next event", e);
			}
		}
		return !events.isEmpty();
	}

	private boolean isFileModified(Map<Path, FileTime> latestFileModifiedTimeMap, Path p) {
		// Only a strictly newer time counts. An equal or older time, such as a file restored with
		// its earlier timestamp, raises no event.
		return latestFileModifiedTimeMap.get(p).compareTo(cachedFilesModifiedTimeMap.get(p)) > 0;
	}


	public synchronized void start() {
		if (started) {
			return;
		}
		// stop() shut the executor down; a new one lets the watcher run again.
		if (threadPoolExecutor.isShutdown()) {
			threadPoolExecutor = Executors.newSingleThreadExecutor();
		}
		// The snapshot is taken before the task is submitted, so the first scan reports only
		// changes made after start.
		initFilesModifiedTimeMapCache();
		future = threadPoolExecutor.submit(
				() -> {
					while (true) {
						if (Thread.interrupted()) {
							break;
						}
						try {
							if (scanPathsForChange()) {
								resetFileChangeCounter();
							}
							increaseFileChangeCounter();
							Thread.sleep(getSleepTime());
						} catch (InterruptedException ex) {
							logger.error("folder watcher was interrupted.", ex);
							// Restoring the interrupt flag lets the check at the top of the loop
							// end the task. Without it, an interrupt during sleep would be
							// swallowed and the loop would go on.
							Thread.currentThread().interrupt();
						} catch (Exception exx) {
							logger.error("failed to scan folder:", exx);
						}
					}
				});
		logger.debug("folder watcher started");
		started = true;
	}

	/**
	 * Example with interval 30000 and cap 10: quiet scans sleep 30 s, 60 s, up to 330 s as the
	 * counter runs from 1 to 11. Then the counter exceeds the cap, resets, and the next sleep is
	 * 30 s again. A scan with events resets the counter first, so the sleep after it is 30 s.
	 */
	private void increaseFileChangeCounter() {
		if (this.noFileChangeCounter > this.maxDelayScanCounter) {
			resetFileChangeCounter();
		}
		this.noFileChangeCounter++;
	}

	private void resetFileChangeCounter() {
		this.noFileChangeCounter = 0;
	}

	private long getSleepTime() {
		// An interval of 0 makes every sleep zero, so the task rescans without pause.
		return this.noFileChangeCounter * this.folderScanIntervalMillSecs;
	}

	public synchronized void stop() {
		if (!started) {
			return;
		}
		// cancel(true) interrupts the worker. The executor is shut down; a later start() makes a
		// new one.
		future.cancel(true);
		threadPoolExecutor.shutdown();
		logger.debug("folder watcher stop");
		this.started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Minimal WatchEvent so that polled changes reach the same handler as events from a java.nio
	 * WatchService; each one starts with a count of 1.
	 */
	private static class Event<T> implements WatchEvent<T> {
		private final Kind<T> kind;
		private final T context;
		private int count;

		Event(Kind<T> type, T context) {
			this.kind = type;
			this.context = context;
			this.count = 1;
		}

		public Kind<T> kind() {
			return kind;
		}

		public T context() {
			return context;
		}

		public int count() {
			return count;
		}

		void increment() {
			count++;
		}
	}
}
