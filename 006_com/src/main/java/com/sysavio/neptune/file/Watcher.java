package com.sysavio.neptune.file;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 *
 * A {@link Watcher} consists of a directory and a {@link FileFilter} aim to
 * listen file changes and to execute callback methods {@link #onFileChanged}
 * and {@link #onFolderContentsChanged}.
 *
 */
public class Watcher {

    /**
     * Output is logged under the FolderMonitor category, not Watcher.
     */
    protected Logger logger = Logger.getLogger(FolderMonitor.class);

    private Path directory;

    private FileFilter filter;

    /**
     * Quiet period: a cached file counts as finished once its last modification is at least this
     * old.
     */
    private long interval = TimeUnit.SECONDS.toMillis(10);

    /**
     * Keyed by relative file name, so a later event for the same name replaces an earlier one. For
     * example, CREATE then MODIFY leaves only MODIFY, and the file is reported as modified.
     */
    private Map<Path, WatchEvent<?>> unFinishedFiles = new HashMap<Path, WatchEvent<?>>();

    public Watcher(Path directory, FileFilter filter) {
        this.directory = directory;
        this.filter = filter;
    }

    public Watcher(String directory, FileFilter filter) {
        this.directory = new File(directory).toPath();
        this.filter = filter;
    }

    /**
     *
     * @return the monitored folder by current watcher.
     */
    public Path getDirectory() {
        return directory;
    }

    /**
     *
     * @return the {@link FileFilter} which is used to filter out unnecessary
     * files in {@link #getDirectory()}.
     */
    public FileFilter getFilter() {
        return filter;
    }

    /**
     * Callback method when file has been created, modified completely or deleted.
     *
     * <p>
     * Normally use {@link Event#getCreatedFiles()} or
     * {@link Event#getModifiedFiles()} to get the pointed files.
     * </p>
     */
    public void onFileChanged(FolderMonitor.Event event) {

    }

    /**
     * Callback method when all the files in {@link #getDirectory()} have been
     * processed.
     */
    public void onFolderContentsChanged(Path directory) {

    }

    /**
     * Callback method when events of the directory may have been lost.
     */
    public void onError(WatchEvent<?> even, Path directory) {
        // FolderMonitor routes OVERFLOW events here. By default they are only logged.
        logger.error(String.format("FolderMonitor[%s] context[%s] occur error", directory.toString(), even.context()));
    }

    /**
     * Un-Finished file event internal cache
     */
    public void cacheUnFinishedFile(List<WatchEvent<?>> fileEvents) {
        for (WatchEvent<?> event : fileEvents) {
            unFinishedFiles.put((Path) event.context(), event);
        }
    }

    /**
     * Get the event , in which the file has been processed completely.
     */
    private List<WatchEvent<?>> getFinishedFiles() {
        List<WatchEvent<?>> finishedFiles = new ArrayList<WatchEvent<?>>(this.unFinishedFiles.size());
        Iterator<WatchEvent<?>> it = this.unFinishedFiles.values().iterator();
        long now = System.currentTimeMillis();
        while (it.hasNext()) {
            WatchEvent<?> event = it.next();
            // A deleted file has nothing left to age, so it is released on the first check.
            if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                it.remove();
                finishedFiles.add(event);
                continue;
            }
            File file = getFile(event.context());
            long fileLastModifiedTime = file.lastModified();
            //a file that does not exist reports 0 as its modification time and stays cached
            if (fileLastModifiedTime != 0l) {
                // With a 10 s interval, a file last modified 4 s ago stays cached, and one
                // modified 12 s ago is released.
                if (now - file.lastModified() >= interval) {
                    it.remove();
                    finishedFiles.add(event);
                }
            }

        }
        return finishedFiles;
    }

    /**
     * Resolves the file name against the monitored directory.
     */
    private File getFile(Object fileName) {
        // Event contexts are bare names, so they must be resolved against the directory before any
        // file system check.
        return Paths.get(this.directory.toString(), fileName.toString()).toFile();
    }

    /**
     * check if the un-finished files have been finished.
     */
    public void checkFileStatus() {
        List<WatchEvent<?>> finishedFiles = getFinishedFiles();
        if (finishedFiles.size() == 0) {
            return;
        }
        List<File> createdFiles = new ArrayList<File>(finishedFiles.size());
        List<File> deletedFiles = new ArrayList<File>(finishedFiles.size());
        List<File> modifiedFiles = new ArrayList<File>(finishedFiles.size());
        for (WatchEvent<?> event : finishedFiles) {
            File file = getFile(event.context());
            // OVERFLOW is never cached, so only these three kinds can appear.
            if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                createdFiles.add(file);
            } else if (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {
                modifiedFiles.add(file);
            } else if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE){
                deletedFiles.add(file);
            }
        }
        if (createdFiles.size() > 0 || modifiedFiles.size() > 0 || deletedFiles.size() > 0){
            onFileChanged(new FolderMonitor.Event(createdFiles, deletedFiles, modifiedFiles, directory));
            // Fires only when this batch leaves the cache empty, so a file still being written
            // delays it.
            if(this.unFinishedFiles.size() == 0){
                onFolderContentsChanged(directory);
            }
        } 
    }
    
    /**
     * Set interval to check file event
     */
    public void setInterval(int seconds){
        // Values of zero or below leave the current interval unchanged.
        if (seconds > 0){
            interval = TimeUnit.SECONDS.toMillis(seconds);
        }
    }
}
