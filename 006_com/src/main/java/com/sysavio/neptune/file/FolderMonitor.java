package com.sysavio.neptune.file;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 *
 * FolderMonitor is an watchService listen to changes in its registered
 * directories. The changes consist of activities such as the creation,
 * deletion, or modification of files within one of its registered directories.
 * Monitor normally starts through thread.start(), once start , it will poll the
 * event every {@link #interval} milliseconds. It will close when call close()
 * manually or an error occurs.
 *
 */
public class FolderMonitor extends Thread implements Closeable {

    private static Logger logger = Logger.getLogger(FolderMonitor.class);

    /**
     * OVERFLOW is delivered by the watch service whether or not it is listed here.
     */
    private static final WatchEvent.Kind<?>[] EVENTS_ALL = {StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.OVERFLOW, StandardWatchEventKinds.ENTRY_DELETE};

    private List<Watcher> watchers;

    private WatchService watchService;

    private boolean isClosed = false;

    /**
     * Maps each key from register() back to its watcher, so events reach the watcher that owns the
     * directory.
     */
    private Map<WatchKey, Watcher> watchKeyMap;

    private long interval = TimeUnit.SECONDS.toMillis(10);

    public FolderMonitor(Watcher watcher) {
        watchers = new ArrayList<Watcher>(1);
        watchers.add(watcher);
    }

    public FolderMonitor(List<Watcher> watchers) {
        this.watchers = watchers;
    }

    /**
     * Register the interested directories to watchService.
     *
     * @return true if register to watchService successfully , otherwise return
     * false.
     */
    private boolean register() {
        // A path that is not a directory is logged and skipped without failing, so this can return
        // true with nothing registered. watch() then only runs the periodic checks until closed.
        watchKeyMap = new HashMap<WatchKey, Watcher>(watchers.size());
        try {
            watchService = FileSystems.getDefault().newWatchService();
            for (Watcher watcher : watchers) {
                if ((watcher.getDirectory()).toFile().isDirectory()) {
                    WatchKey key = watcher.getDirectory().register(watchService, EVENTS_ALL);
                    watchKeyMap.put(key, watcher);
                } else {
                    logger.error(String.format("%s is not a valid directory", watcher.getDirectory().toString()));
                }
            }
        } catch (IOException ex) {
            logger.error("register directory to watchService failed", ex);
            // Releases a service that may already exist. Returning false keeps run() from entering
            // watch().
            close();
            return false;
        }
        return true;
    }

    @Override
    public void close() {
        this.isClosed = true;
        try {
            if (watchService != null) {
                watchService.close();
            }
        } catch (IOException ex) {
            logger.error("folder monitor closing on error", ex);
        }
    }

    @Override
    public void run() {
        if (register()) {
            watch();
        }
    }

    private void watch() {
        // Starting at 0 makes the first pass run checkFileStatus immediately.
        long lastCheckFinishedFilesTime = 0;
        while (!isClosed) {
            try {
                // Blocks for at most one interval and returns null on timeout, so the
                // finished-file check below still runs when nothing changes.
                WatchKey watchKey = this.watchService.poll(interval, TimeUnit.MILLISECONDS);
                if (watchKey != null) {
                    //A change was reported, but a file being copied into this directory
                    //may not be complete yet, so wait a moment before reading the events.
                    TimeUnit.SECONDS.sleep(1);
                }
                if (watchKey != null) {
                    Watcher watcher = watchKeyMap.get(watchKey);
                    List<WatchEvent<?>> watchEvents = watchKey.pollEvents();
                    List<WatchEvent<?>> events = new ArrayList<WatchEvent<?>>(watchEvents.size());
                    watchEvents.forEach(event -> {
                        if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                            //events may have been lost, let the watcher handle it
                            watcher.onError(event, watcher.getDirectory());
                        } else {
                            // The context is a path relative to the watched directory, so the
                            // filter receives a relative File, not one resolved against the
                            // directory.
                            File file = ((Path) event.context()).toFile();
                            if (watcher.getFilter() == null || watcher.getFilter().accept(file)) {
                                events.add(event);
                            }
                        }
                    });
                    watcher.cacheUnFinishedFile(events);
                    // Without reset the key is never queued again and this directory reports no
                    // further events.
                    watchKey.reset();
                }

                //try to check if any un-finished file was completed transfered to this directory.
                if ((System.currentTimeMillis() - lastCheckFinishedFilesTime) >= interval) {
                    lastCheckFinishedFilesTime = System.currentTimeMillis();
                    for (Watcher watcher : watchers) {
                        watcher.checkFileStatus();
                    }
                }

            } catch (InterruptedException | ClosedWatchServiceException ex) {
                logger.error("folder monitor exiting on error", ex);
                break;
            } catch (Exception ex) {
                logger.error("folder monitor processing on error", ex);
            }
        }
        close();
    }

    /**
     * Values of zero or below are ignored. This sets the poll timeout and check cadence only,
     * separately from each Watcher's own interval.
     */
    public FolderMonitor setInterval(int seconds) {
        if (seconds > 0) {
            interval = TimeUnit.SECONDS.toMillis(seconds);
        }
        return this;
    }

    /**
     * Event represents file changes within one of watcher's registered
     * directory. Indicating what type of operate in the near period, and what
     * files have been modified.
     *
     */
    public static class Event {

        private List<File> createdFiles;

        private List<File> deletedFiles;

        private List<File> modifiedFiles;

        private Path directory;

        public Event(List<File> createdFiles, List<File> deletedFiles, List<File> modifiedFiles, Path directory) {
            this.createdFiles = createdFiles;
            this.deletedFiles = deletedFiles;
            this.modifiedFiles = modifiedFiles;
            this.directory = directory;
        }

        public List<File> getCreatedFiles() {
            return createdFiles;
        }

        public List<File> getDeletedFiles() {
            return deletedFiles;
        }

        public List<File> getModifiedFiles() {
            return modifiedFiles;
        }

        public Path getDirectory() {
            return directory;
        }

    }
}
