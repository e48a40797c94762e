/*
 * Runs stored tasks as Quartz jobs. A Camel startup callback calls start, which loads the Quartz
 * properties, starts a scheduler and schedules every task from the task manager. Each task becomes
 * a durable job in the EPG group named from its id. The job's data map carries the task and the
 * executor for SimpleJob to use. Recurring triggers come from '|'-separated cron expressions.
 * One-off runs use a separate "OnceJob_" job with a single-fire trigger. The scheduler field is
 * the shared state: every scheduling, query and stop call goes through it, so start must succeed
 * before them.
 */
package com.ericsson.cms.epgmgmt.camel.quartz;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.ScheduleException;
import com.ericsson.cms.epgmgmt.service.TaskJobScheduler;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.camel.CamelContext;
import org.apache.camel.StartupListener;
import org.apache.commons.lang.StringUtils;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public class TaskJobQuartzScheduler implements TaskJobScheduler, StartupListener {
    /**
     * Shared by recurring and once jobs; stop and the query methods rebuild job keys from this
     * group and the job name, so both must match what the builders used.
     */
    public static final String EPG_QUARTZ_GROUP = "EPG";

    /**
     * Milliseconds (ten seconds) added to the current time when getInitialTime picks a start time.
     */
    private static final long DEFAULT_DELAY = 10000L;

    private ITaskManager taskManager;
    /**
     * Null until start succeeds and again after stop; isRunning reports exactly this, and
     * scheduling calls dereference it.
     */
    private Scheduler scheduler = null;
    private final Logger logger = LoggerFactory.getLogger(TaskJobQuartzScheduler.class);

    private ITaskJobExecutor taskExecutor;

    private IJobManager jobManager;

    /**
     * Can be injected through setSchedulerFactory; otherwise start creates a StdSchedulerFactory
     * on first use and keeps it.
     */
    private StdSchedulerFactory schedulerFactory;

    @Override
    public void scheduleAllTask() {
        // Each result is ignored, so disabled, manual or unparseable tasks are skipped silently,
        // apart from the log entries in scheduleTask.
        for (Task task : this.taskManager.getTasks()) {
            this.scheduleTask(task);
        }
    }

    @Override
    public boolean scheduleTask(Task task) {
        logger.debug("Scheduling for Task{} of partner[{}]", task.getTaskIdPhase(), task.getPartner().getName());

        if (!task.isEnabled()) {
            logger.info("Skipped the disabled Task{}.", task.getTaskIdPhase());
            return false;
        }

        // Frequency tasks stop here, so recurring triggers scheduled through this method come only
        // from cron expressions.
        if (task.getTriggerType() == TaskTriggerTypeEnum.FREQUENCY) {

            logger.warn("Task trigger type {} is not supported!", task.getTriggerType().toString());
            return false;
        }

        Collection<Trigger> triggers = createTriggers(task);

        // MANUAL tasks and SCHEDULE tasks whose cron values are blank or all invalid give an empty
        // collection, and no job is stored.
        if (triggers.isEmpty()) {
            return false;
        }

        JobDetail jobDetail = createJobDetail(task);

        try {
            // The job must be stored before its triggers, because each trigger names its job and
            // Quartz rejects a trigger whose job does not exist; replace=true swaps in the new
            // task data while keeping the job's existing triggers.
            this.scheduler.addJob(jobDetail, true);

            for (Trigger trigger : triggers) {
                // If a trigger with the same name already exists in the group, Quartz throws here;
                // the method then returns false, but the job stored above and any triggers added
                // before it stay. stopScheduleTask deletes the job together with its triggers,
                // which frees those names.
                this.scheduler.scheduleJob(trigger);
            }

            return true;

        } catch (SchedulerException e) {
            logger.error("Scheduling task error:", e);

            return false;
        }

    }

    @Override
    public boolean scheduleOnceTask(Task task, Date startDate, Map<String, Object> params) {
        logger.debug("Scheduling for task{} of partner[{}] once", task.getTaskIdPhase(), task.getPartner().getName());

        if (!task.isEnabled()) {
            logger.info("Skipped the disabled Task{}", task.getTaskIdPhase());
            return false;
        }

        // Repeat count 0 and interval 0 give a trigger that fires exactly once, at startDate.
        Trigger trigger = createOnceTrigger(task, startDate);
        JobDetail jobDetail = createOnceJobDetail(task, params);

        try {
            // The once job has its own name, so it can sit beside the task's recurring job without
            // replacing it.
            this.scheduler.addJob(jobDetail, true);
            this.scheduler.scheduleJob(trigger);

            return true;

        } catch (SchedulerException e) {

            logger.error("Scheduling Task error:", e);
            return false;

        }
    }

    private JobDetail createJobDetail(Task task) {
        JobDetail job = buildJobDetail(getJobName(task.getId()));

        JobDataMap dataMap = job.getJobDataMap();

        // These two entries are how the job reaches the task and the executor when Quartz runs it.
        dataMap.put("TASK", task);
        dataMap.put("ITaskJobExecutor", this.taskExecutor);

        return job;
    }

    private JobDetail createOnceJobDetail(Task task, Map<String, Object> params) {
        JobDetail job = buildJobDetail(getOnceJobName(task.getId()));

        JobDataMap dataMap = job.getJobDataMap();

        dataMap.put("TASK", task);
        dataMap.put("ITaskJobExecutor", this.taskExecutor);

        // Added last, so a caller's "TASK" or "ITaskJobExecutor" entry overwrites the defaults put
        // above.
        dataMap.putAll(params);

        return job;
    }

    private JobDetail buildJobDetail(String jobName) {

        // Durable jobs stay stored with no triggers, which addJob requires for a job added alone,
        // and which keeps the once job after its single trigger has fired.
        return JobBuilder.newJob(SimpleJob.class).withIdentity(jobName, EPG_QUARTZ_GROUP)
            .storeDurably().build();
    }

    private static String getJobName(long taskId) {
        // For example, task id 42 gives "Job_42", and getOnceJobName gives "OnceJob_42".
        return "Job_" + taskId;
    }

    private static String getOnceJobName(long taskId) {
        return "OnceJob_" + taskId;
    }

    private Collection<Trigger> createTriggers(Task task) {

        Collection<Trigger> triggers = null;

        switch (task.getTriggerType()) {

            case MANUAL:

                logger.info("Skipped the manual Task{}", task.getTaskIdPhase());
                triggers = Collections.emptyList();

                break;

            case FREQUENCY:
                triggers = createFrequencyTrigger(task);

                break;

            case SCHEDULE:
                triggers = createCronTriggers(task);

                break;

            default:
                break;
        }

        return triggers;
    }

    private Collection<Trigger> createFrequencyTrigger(Task task) {

        Collection<Trigger> triggers = new ArrayList<>();

        String triggerName = getTriggerName(task);

        String triggerGroup = getTriggerGroup(task.getPartner());

        String jobName = getJobName(task.getId());

        Date startTime = getInitialTime(task);

        int intervalInSeconds = 1;

        try {

            intervalInSeconds = Ints.checkedCast(TimeUnit.SECONDS.toSeconds(Long.parseLong(task.getTriggerValue())));

        } catch (NumberFormatException e) {
            logger.warn(
                String.format("Skipped the trigger of Task%s because the trigger value is not numeric :%s",
                    task.getTaskIdPhase(), task.getTriggerValue()), e);
        }

        triggers.add(buildSimpleTrigger(triggerName, triggerGroup, jobName, startTime, null, -1, intervalInSeconds));

        return triggers;
    }

    private static Trigger buildSimpleTrigger(String triggerName, String triggerGroup, String jobName, Date startTime,
        Date endTime, int repeatCount, int intervalInSeconds) {

        // In Quartz, repeatCount -1 repeats without limit, 0 fires once, and a null end time
        // leaves the trigger open-ended.
        Trigger trigger =
            TriggerBuilder
                .newTrigger()
                .withIdentity(triggerName, triggerGroup)
                .forJob(jobName, EPG_QUARTZ_GROUP)
                .startAt(startTime)
                .endAt(endTime)
                .withSchedule(
                    SimpleScheduleBuilder.simpleSchedule().withRepeatCount(repeatCount)
                        .withIntervalInSeconds(intervalInSeconds)).build();

        return trigger;
    }

    private Collection<Trigger> createCronTriggers(Task task) {

        // A blank value would yield no expressions, so the task is skipped and scheduleTask stores
        // no job.
        if (StringUtils.isBlank(task.getTriggerValue())) {
            logger.warn("Skipped the trigger of the Task{} because the trigger value is blank", task.getTaskIdPhase());

            return Collections.emptyList();
        }

        Collection<Trigger> triggers = new ArrayList<>();

        String triggerName = getTriggerName(task);

        String triggerGroup = getTriggerGroup(task.getPartner());

        String jobName = getJobName(task.getId());

        // Several cron expressions are separated by '|'
        String[] cronExps = StringUtils.split(task.getTriggerValue(), '|');

        // The index suffix keeps names unique within the partner's group: "0 0 6 * * ?|0 0 18 * *
        // ?" yields triggers named <triggerName>_0 and <triggerName>_1, both bound to Job_<id>.
        for (int i = 0; i < cronExps.length; i++) {
            String cronExp = cronExps[i];

            try {

                triggers.add(new CronTriggerImpl(triggerName + "_" + i, triggerGroup, jobName, EPG_QUARTZ_GROUP,
                    cronExp));

            } catch (ParseException e) {
                // Only the bad expression is dropped; the index still advances, so later triggers
                // keep their position numbers.
                logger.warn(String.format("Skipped the trigger of Task%s because of parsing error:%s",
                    task.getTaskIdPhase(), cronExp), e);
            }

        }

        return triggers;
    }

    private Trigger createOnceTrigger(Task task, Date startDate) {

        String triggerName = getOnceTriggerName(task);

        String triggerGroup = getTriggerGroup(task.getPartner());

        String jobName = getOnceJobName(task.getId());

        return buildSimpleTrigger(triggerName, triggerGroup, jobName, startDate, null, 0, 0);
    }

    private String getTriggerGroup(Partner partner) {
        // Every task of one partner shares this group, built from partner type, id and name.
        return "TriggerGroup_" + partner.getPartnerType().toString() + "_" + partner.getId() + "_" + partner.getName();
    }

    private String getTriggerName(Task task) {
        return "Trigger_" + task.getType().toString() + "_" + task.getId() + "_" + task.getName();
    }

    private String getOnceTriggerName(Task task) {
        return "OnceTrigger_" + task.getType().toString() + "_" + task.getId() + "_" + task.getName();
    }

    private Date getInitialTime(Task task) {
        // A value of 0 is treated as the task never having run.
        long recentRunning = this.jobManager.findRecentStartTime(task.getId());

        long now = new Date().getTime() + DEFAULT_DELAY;

        long frequency = TimeUnit.SECONDS.toMillis(Long.parseLong(task.getTriggerValue()));

        // Starts at the last start plus one interval, but never earlier than now plus the delay.
        // Example: last start 100,000 ms and interval 60 s give 160,000; if now plus the delay is
        // 150,000 the start is 160,000, and if it is 200,000 the start is 200,000.
        if (recentRunning == 0L || recentRunning + frequency < now) {

            return new Date(now);
        }

        return new Date(recentRunning + frequency);

    }

    @Override
    public void stopScheduleTask(long taskId) throws ScheduleException {

        try {
            // deleteJob also removes the job's triggers and returns false when the job is absent,
            // so stopping a task with no once job, or no jobs at all, raises no error.
            this.scheduler.deleteJob(new JobKey(getJobName(taskId), EPG_QUARTZ_GROUP));
            this.scheduler.deleteJob(new JobKey(getOnceJobName(taskId), EPG_QUARTZ_GROUP));

            logger.debug("Stopping schedule for task[\"{}\"]", taskId);

        } catch (SchedulerException e) {

            throw new ScheduleException(e);
        }

    }

    @Override
    public boolean isScheduling(long taskId) throws ScheduleException {
        try {

            // Only the recurring job is checked; a pending once job alone does not count as
            // scheduling.
            List<? extends Trigger> triggers =
                this.scheduler.getTriggersOfJob(new JobKey(getJobName(taskId), EPG_QUARTZ_GROUP));

            return !CollectionUtils.isEmpty(triggers);

        } catch (SchedulerException e) {
            throw new ScheduleException(e);
        }

    }

    @Override
    public long getNextExecutionTime(long taskId) {
        long result = Long.MAX_VALUE;

        try {

            List<? extends Trigger> triggers =
                this.scheduler.getTriggersOfJob(new JobKey(getJobName(taskId), EPG_QUARTZ_GROUP));

            for (Trigger trigger : triggers) {
                // Keeps the earliest next fire time across all cron triggers of the job.
                result = Math.min(result, trigger.getNextFireTime().getTime());
            }

        } catch (SchedulerException e) {
            logger.error("Get next execution time error:", e);
        }

        // Returns 0 both when the job has no triggers and when the lookup failed.
        return result == Long.MAX_VALUE ? 0L : result;
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Autowired
    public void setTaskExecutor(ITaskJobExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    @Autowired
    public void setJobManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }

    @Override
    public void start() {

        // An injected factory is kept; a new one is made only when none is set.
        if (this.schedulerFactory == null) {
            this.schedulerFactory = new StdSchedulerFactory();
        }

        // stop() clears this field, so a start() after stop() creates and starts a new scheduler.
        if (this.scheduler != null) {
            logger.warn("The scheduler has started.");
            return;
        }

        try {
            Properties quartzProperties = new Properties();
            // The name has no leading slash, so the resource is resolved in this class's package.
            try (InputStream in = getClass().getResourceAsStream("epgtask_quartz.properties")) {
                quartzProperties.load(in);
            }

            // The factory must be initialized with these properties before getScheduler, or it
            // builds the scheduler from its default configuration.
            this.schedulerFactory.initialize(quartzProperties);

            scheduler = this.schedulerFactory.getScheduler();
            scheduler.start();

            // Tasks are scheduled only after the scheduler has started; if starting throws, no
            // task is scheduled and the field stays as it was.
            this.scheduleAllTask();

        } catch (SchedulerException e) {
            logger.error("Error happened while starting the EPG Task Scheduler", e);

        } catch (IOException e) {
            logger.error("Error happened while loading the epgtask_quartz.properties", e);
        }
    }

    @PreDestroy
    @Override
    public void stop() {

        try {

            if (this.scheduler != null) {
                // Quartz's shutdown() does not wait for running jobs; clearing the field makes
                // isRunning false and lets start build a new scheduler.
                this.scheduler.shutdown();
                this.scheduler = null;
            }

        } catch (SchedulerException e) {
            logger.error("Error happened while shutting down the EPG Task Scheduler", e);
        }

    }

    @Override
    public boolean isRunning() {

        return this.scheduler != null;
    }

    @Override
    public void onCamelContextStarted(CamelContext context, boolean alreadyStarted) throws Exception {

        // With alreadyStarted false this callback does nothing, so the scheduler starts only
        // through this branch or a direct call to start.
        if (alreadyStarted) {
            this.start();
        }

    }

    /**
     * Takes effect only if set before start; once start has used a factory, that factory is kept
     * for later restarts unless replaced here.
     */
    public void setSchedulerFactory(StdSchedulerFactory schedulerFactory) {
        this.schedulerFactory = schedulerFactory;
    }
}
