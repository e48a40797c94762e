/*
 * Drains six queues of guide-data rows into one XML export file, using a pool of per-type consumer
 * tasks that each write their rows to their own temporary part file. call() creates the part files
 * in a fixed order, runs the tasks and waits for them all, then mergeGuideData writes an XML
 * header, concatenates the parts in that same order and closes the root elements. The part files
 * are deleted once the merge has succeeded and again in call()'s finally block, so they are
 * removed on failure too. shutdownNow can be called from another thread to stop the pool that
 * call() created.
 */
package com.ericsson.cms.epgmgmt.export.worker.consumer;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.EtvFormatUtil;
import com.ericsson.cms.epgmgmt.export.ExportETVTypeEnum;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDMEDIA;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.export.worker.future.ConsumerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.future.ExportResult;
import com.ericsson.cms.epgmgmt.utility.io.InputStreamEnumerator;
import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuideDataConsumer
		implements Callable<ExportResult> {

	private static final Logger LOGGER = LoggerFactory.getLogger(GuideDataConsumer.class);

	/**
	 * One queue per row type; each is handed to exactly one consumer task, which removes rows from
	 * it.
	 */
	private final BlockingQueue<RowTypeSGDHEADEND> headendQueue;
	private final BlockingQueue<RowTypeSGDLINEUP> lineupQueue;
	private final BlockingQueue<RowTypeSGDSTATION> stationQueue;
	private final BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue;
	private final BlockingQueue<RowTypeSGDPROGRAM> programQueue;
	private final BlockingQueue<RowTypeSGDMEDIA> imageQueue;
	private boolean outputGraphic;
	private final ExportETVTypeEnum etvFormat;
	/**
	 * Destination of the merged document; it is overwritten, not appended to.
	 */
	private final File tmpFile;

	/**
	 * Created on each call() and only read by shutdownNow, so it is null until call() starts.
	 */
	private ThreadPoolExecutor consumerThreadPool;

	/**
	 * Starts as false and is set true only after every task has finished and the merge has
	 * succeeded.
	 */
	private final ConsumerExportResult result = new ConsumerExportResult(false);

	private static final String EXPORT_ETV_CONSUMER_FILE_PREFIX = "exportEtvConsumer";
	private static final String EXPORT_ETV_CONSUMER_FILE_SUFFIX = ".xml";

	public GuideDataConsumer(BlockingQueue<RowTypeSGDHEADEND> headendQueue, BlockingQueue<RowTypeSGDLINEUP> lineupQueue,
			BlockingQueue<RowTypeSGDSTATION> stationQueue, BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue,
			BlockingQueue<RowTypeSGDPROGRAM> programQueue, BlockingQueue<RowTypeSGDMEDIA> imageQueue,
			boolean outputGraphic, ExportETVTypeEnum etvFormat, File tmpFile) {
		super();
		this.headendQueue = headendQueue;
		this.lineupQueue = lineupQueue;
		this.stationQueue = stationQueue;
		this.scheduleQueue = scheduleQueue;
		this.programQueue = programQueue;
		this.imageQueue = imageQueue;
		this.outputGraphic = outputGraphic;
		this.etvFormat = etvFormat;
		this.tmpFile = tmpFile;
	}

	@Override
	public ExportResult call()
			throws ExportToXMLException {

		LOGGER.info("Hello there, again!");
		// Five threads for up to six tasks: when graphics are exported, one task waits in the
		// queue until another finishes.
		consumerThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
		consumerThreadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
		final List<File> tmpFilesHolder = new ArrayList<>();
		try {
			Collection<Callable<ConsumerExportResult>> consumerTasks = new ArrayList<>();
			// Creates each part file and records it in the holder in the same step, so the finally
			// block can delete every file created before a failure. createTempFile throws an
			// unchecked exception, which the catch below turns into a failed result.
			Function<List<File>, File> createNewFileToHolderFunction = new Function<List<File>, File>() {
				@Override
				public File apply(List<File> tmpFilesHolder) {
					File tempFile = createTempFile();
					tmpFilesHolder.add(tempFile);
					return tempFile;
				}
			};
			// The order in which tasks are added fixes the file order: headend, lineup, station,
			// then schedule (not for ETV_MIX), program and image (only when outputGraphic is set).
			// The merge depends on this order.
			consumerTasks.add(new HeadendConsumer(headendQueue, createNewFileToHolderFunction.apply(tmpFilesHolder)));
			consumerTasks.add(new LineupConsumer(lineupQueue, createNewFileToHolderFunction.apply(tmpFilesHolder)));
			consumerTasks.add(new StationConsumer(stationQueue, createNewFileToHolderFunction.apply(tmpFilesHolder)));
			if (!EtvFormatUtil.isETVMIX(etvFormat)) {
				consumerTasks
						.add(new ScheduleConsumer(scheduleQueue, createNewFileToHolderFunction.apply(tmpFilesHolder)));
			}
			consumerTasks.add(new ProgramConsumer(programQueue, createNewFileToHolderFunction.apply(tmpFilesHolder)));
			if (outputGraphic) {
				consumerTasks.add(new ImageConsumer(imageQueue, createNewFileToHolderFunction.apply(tmpFilesHolder)));
			}

			// A task submitted to a shut-down pool is rejected by AbortPolicy, and invokeAll then
			// cancels its futures and throws. This check returns a failed result without
			// submitting.
			if (consumerThreadPool.isShutdown()) {
				this.result.setResult(false);
				return this.result;
			}

			// Blocks until every task has completed, failed or been cancelled.
			List<Future<ConsumerExportResult>> consumerResults = consumerThreadPool.invokeAll(consumerTasks);

			for (Future<ConsumerExportResult> future : consumerResults) {
				// get() rethrows a task's failure as ExecutionException, or CancellationException
				// after shutdownNow, ending the loop in the catch block without merging.
				ConsumerExportResult taskResult = future.get();
				LOGGER.debug("{} - Is all records produced by {} producer are processed? {}", new Object[] {
						PluginLogComponent.EXPORT_TO_XML, taskResult.getConsumerName(), taskResult.isResult() });
			}

			mergeGuideData(tmpFilesHolder);
			this.result.setResult(true);
		} catch (Exception ex) {
			// Every failure, including interruption while waiting, is recorded in the result
			// instead of being thrown, so call() returns normally.
			this.result.handleException(ex);
		} finally {
			consumerThreadPool.shutdown();
			// Safe to repeat after a successful merge, because deleteQuietly does not throw for
			// files that no longer exist.
			deleteTempInputGuideFile(tmpFilesHolder.toArray(new File[] {}));
		}

		return this.result;
	}

	private void mergeGuideData(List<File> files)
			throws IOException {
		LOGGER.debug("mergeGuideData() - start");

		InputStream gdInputFile = null;
		OutputStream gdOutputFile = null;
		try {
			gdOutputFile = new FileOutputStream(tmpFile);
			fillHeader(gdOutputFile);

			// merge XML files into temp file
			gdInputFile = getInputGuideFile(files);
			// The header is written before the parts are copied, so the parts end up inside the
			// SlicerGuideData element.
			IOUtils.copy(gdInputFile, gdOutputFile);

			// Closes the two elements that fillHeader opened.
			gdOutputFile.write("</SlicerGuideData>\n</GuideData>".getBytes());
			// The part files are deleted here after the copy and footer succeed; call() also
			// removes them when the export fails.
			deleteTempInputGuideFile(files.toArray(new File[] {}));
		} finally {
			// Closing the sequence stream also closes whichever part-file stream is still open.
			IOUtils.closeQuietly(gdInputFile);
			IOUtils.closeQuietly(gdOutputFile);
		}

		LOGGER.debug("mergeGuideData() - end");
	}

	/**
	 * Used for both cleanup paths; a null entry or a missing file is skipped without an error.
	 */
	private void deleteTempInputGuideFile(File[] files) {
		for (File f : files) {
			FileUtils.deleteQuietly(f);
		}
	}

	private void fillHeader(OutputStream gdOutputFile)
			throws IOException {

		gdOutputFile.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes());
		gdOutputFile.write(

				("<GuideData xmlns:fn=\"http://www.w3.org/2005/02/xpath-functions\" "
						+ "xmlns:xdt=\"http://www.w3.org/2005/xpath-datatypes\" "
						+ "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
						+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ").getBytes());

		// Supplies the format-specific attributes of the root element; only ETV_20 and ETV_MIX
		// have entries, and ETV_20's second put replaces the empty string. ETV_MIX adds no
		// attributes.
		Map<ExportETVTypeEnum, String> stgGuideHeaderMap = Maps.newEnumMap(ExportETVTypeEnum.class);
		stgGuideHeaderMap.put(ExportETVTypeEnum.ETV_20, "");
		stgGuideHeaderMap.put(ExportETVTypeEnum.ETV_20,
				"xsi:noNamespaceSchemaLocation=\"ETV_EPG_2_1.xsd\" Spec_Version=\"2.1\"");
		stgGuideHeaderMap.put(ExportETVTypeEnum.ETV_MIX, ""); 
		gdOutputFile.write(stgGuideHeaderMap.get(etvFormat).getBytes());

		gdOutputFile.write(">\n<SlicerGuideData>\n".getBytes());
	}

	/**
	 * The enumerator supplies the part files one after another, so the copy reads them as one
	 * continuous stream in list order.
	 */
	private InputStream getInputGuideFile(List<File> files) {
		InputStreamEnumerator ipSteamEnum = new InputStreamEnumerator(getInputGideFileList(files),
				new ExceptionHandler());
		return new SequenceInputStream(ipSteamEnum);
	}

	/**
	 * Produces the absolute paths of all files in their original order. Example: with 6 non-MIX
	 * files, the first loop adds indexes 0–2, index 3 is added next, and the last loop adds 4–5;
	 * with 4 ETV_MIX files, the last loop starts at 3. Needs at least 3 files, which call() always
	 * creates.
	 */
	private List<String> getInputGideFileList(List<File> files) {
		List<String> fileNames = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			String fileName = files.get(i).getAbsolutePath();
			fileNames.add(fileName);
		}

		if (!EtvFormatUtil.isETVMIX(etvFormat)) {
			fileNames.add(files.get(3).getAbsolutePath());
		}

		// ETV_MIX has no schedule file, so the remaining files start one index earlier
		for (int i = fileNames.size(); i < files.size(); i++) {
			String fileName = files.get(i).getAbsolutePath();
			fileNames.add(fileName);
		}
		return fileNames;
	}

	private File createTempFile() {
		try {
			return File.createTempFile(EXPORT_ETV_CONSUMER_FILE_PREFIX, EXPORT_ETV_CONSUMER_FILE_SUFFIX);
		} catch (IOException e) {
			// Wrapped because Function.apply cannot declare the checked IOException.
			throw new ExportToXMLException(e);
		}
	}

	/**
	 * Has no effect before call() has created the pool or once the pool has been shut down.
	 */
	public void shutdownNow() {
		if ((this.consumerThreadPool == null) || (this.consumerThreadPool.isShutdown())) {
			LOGGER.debug("GuideDataConsumer:shutdown() - consumerExecutor has already been shut down.");
		} else {
			// The pool interrupts running tasks and returns those that never started. Because
			// invokeAll waits on every future, these must be cancelled, or call() would block
			// forever on tasks that will never run.
			for (Runnable queued : this.consumerThreadPool.shutdownNow()) {
				if (queued instanceof Future) {
					((Future<?>) queued).cancel(true);
				}
			}
		}
	}
}
