/*
 * Exports EPG data to an ETV file through the installed ETV receiver plugin, as one step of a
 * Camel route. innerProcess loads the task named by the exchange and checks that an ETV publisher
 * format is active. It then lets executeEtvReceiverPlugin run the plugin into the configured
 * export file, and puts that File in the message body. The task field carries the current task
 * between these two methods and is cleared afterwards. Any failure is turned into an
 * ExportToXMLException by processException, and H2 objects are cleaned up whether the export
 * succeeds or fails.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.ExportTaskHelper;
import com.ericsson.cms.epgmgmt.service.EpgDbStoreFactory;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.CancellationException;

import org.apache.camel.Exchange;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class ExportToXMLProcessor extends AbstractPluginProcessor
{

    private static Logger logger = LoggerFactory.getLogger (ExportToXMLProcessor.class);

    private static Logger auditLogger = LoggerFactory.getLogger ("com.ericsson.cms.epgmgmt.AuditLogger");

    private EpgDbStoreFactory dbStoreFactory;

    private ITaskManager taskManager;

    private IEPGMetadataManager metadataManager;

    private ConfigPropertiesService configPropertiesService;

    private ExportTaskHelper exportTaskHelper;

    /**
     * Holds the task only for the duration of one innerProcess call; executeEtvReceiverPlugin
     * reads it, so it must be set first.
     */
    private Task task;

    @Override
    public void innerProcess (Exchange exchange) throws Exception
    {
        try
        {
            setProgress (5);            
            task = taskManager.getTask (RouteBuilderUtils.getTaskId (exchange));
            Validate.notNull (task, "Cannot find the publisher");
            // Only confirms that an ETV receiver plugin is activated; the result is then replaced
            // by the task's own format.
            EpgFormat format = metadataManager.getActivatedETVPublisherEpgFormat ();
            Assert.notNull (format, "No ETV receiver plugin installed.");
            format = metadataManager.getEpgFormat (task);
            // A missing format is accepted only for ETV tasks; for example, a null format with
            // format name "etv" passes (case is ignored), while a null format with any other name
            // throws.
            if (format == null && !task.getFormatName ().equalsIgnoreCase ("ETV"))
            {
                throw new EPGPluginException ("Loading plug-in failed.");
            }
            String msg = "Export ETV through ETV Receiver Plug-in";
            logger.info (msg);
            auditLogger.info (msg);
            activityLogger.log (PluginLogSeverity.INFORMATION, PluginLogComponent.EXPORT_TO_XML, msg, task.getPartner ().getId (), PartnerTypeEnum.Receiver.toString ());
            executeEtvReceiverPlugin (exchange);
            // The body is the same configured file name handed to the plugin, so later route steps
            // receive the file the plugin wrote.
            exchange.getIn ().setBody (new File (configPropertiesService.getExportedETVFileName ()));
            setProgress (100);
        }
        catch (Exception e)
        {
            // processException always throws, so progress never reaches 100 on failure and the
            // exception leaves the method after the finally block.
            processException (e);
        }
        finally
        {
            task = null;
            try
            {
                // Runs on success and failure alike; an SQLException here is only logged, so it
                // never replaces an exception already thrown by the export.
                dbStoreFactory.create ().cleanupAllH2Objects ();
            }
            catch (SQLException e)
            {
                logger.error ("Clean h2 database failed", e);
            }
        }
    }

    private void executeEtvReceiverPlugin (Exchange exchange)
    {
        // Relies on the task field set by innerProcess; extractTaskInfo turns it into the plugin's
        // task description.
        ExportTaskInfo exportTaskInfo = exportTaskHelper.extractTaskInfo (task);
        getPluginExecutor ().executePluginForPublisher (exchange, configPropertiesService.getExportedETVFileName (), exportTaskInfo);
    }

    /**
     * Handles exception processing, throwing an ExportToXMLException
     */
    private void processException (Exception e)
    {

        // Logs, audits and queues an error email entry before mapping the exception, so every
        // failure is reported the same way whatever its type.
        logger.error ("Executing EpgExportGuideData.exportGuideData() - create XML failed: " + e.getMessage (), e);
        String errMsg = "Failed to export EPG data to XML";

        auditLogger.error (errMsg);

        MessageEntryUtil.addMessage (new MessageEntry (EmailAlertLevelEnum.ERROR, "", errMsg, PluginLogComponent.EXPORT_TO_XML));
        ExportToXMLException ex = null;
        if (e instanceof EPGPluginException)
        {
            // Plugin failures keep only the root exception's message rather than the wrapped
            // exception.
            ex = new ExportToXMLException (ExceptionUtility.getRootExceptionMsg (e));
        }
        else
        {
            Throwable rootCause = ExceptionUtils.getRootCause (e);
            // Both the root cause and e itself are checked, since ExceptionUtils.getRootCause
            // returns null when e has no cause; an interruption is reported as a
            // CancellationException cause.
            if (rootCause instanceof InterruptedException || e instanceof InterruptedException)
            {
                ex = new ExportToXMLException (errMsg, new CancellationException ());
            }
            else
            {
                // An ExportToXMLException is rethrown as is, to avoid wrapping it twice.
                ex = (e instanceof ExportToXMLException) ? (ExportToXMLException) e : new ExportToXMLException (errMsg, e);
            }
        }
        throw ex;

    }

    /**
     * For Spring injecting
     * 
     * @param taskManager
     *            the taskManager to set
     */
    @Autowired
    public void setTaskManager (ITaskManager taskManager)
    {
        this.taskManager = taskManager;
    }

    /**
     * For Spring injecting
     * 
     * @param metadataManager
     *            the metadataManager to set
     */
    @Autowired
    public void setMetadataManager (IEPGMetadataManager metadataManager)
    {
        this.metadataManager = metadataManager;
    }

    /**
     * For Spring injecting
     * 
     * @param configPropertiesService
     *            the configPropertiesService to set
     */
    @Autowired
    public void setConfigPropertiesService (ConfigPropertiesService configPropertiesService)
    {
        this.configPropertiesService = configPropertiesService;
    }

    /**
     * For Spring injecting
     * 
     * @param dbStoreFactory
     *            the dbStoreFactory to set
     */
    @Autowired
    public void setDbStoreFactory (EpgDbStoreFactory dbStoreFactory)
    {
        this.dbStoreFactory = dbStoreFactory;
    }

    /**
     * Spring injects the helper that builds ExportTaskInfo from the task.
     */
    @Autowired
    public void setExportTaskHelper (ExportTaskHelper exportTaskHelper)
    {
        this.exportTaskHelper = exportTaskHelper;
    }
}
