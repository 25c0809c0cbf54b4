/*
 * Keeps one Quartz scheduler for the application and registers cron-triggered print jobs on it.
 * init creates and starts the default scheduler on the first call and returns the same instance
 * afterwards, while getCurrentInstance returns null until init has run. Each job is stored under
 * its name in one fixed group and carries that name in its job data, so ScheduledJob can find its
 * configuration.
 */
package hu.briletix.pdfterminator.scheduler;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class JobScheduler {
    private final static Logger logger = Logger.getLogger(JobScheduler.class.getName());

    private static JobScheduler instance;
    private Scheduler scheduler;

    public static JobScheduler init() throws SchedulerException {
        if (instance == null) {
            instance = new JobScheduler();
            instance.scheduler = StdSchedulerFactory.getDefaultScheduler();
            instance.scheduler.start();
        }
        return instance;
    }

    public static JobScheduler getCurrentInstance() {
        return instance;
    }

    private final String groupName = "process/print";

    public void addJob(String jobName, String cronExpression) throws SchedulerException {
        logger.debug(String.format("Adding scheduled job: \"%s\" (cron:%s)", jobName, cronExpression));
        // Adding a name that is already registered replaces the old job, so one name never has two
        // schedules.
        if (scheduler.getJobDetail(JobKey.jobKey(jobName, groupName)) != null) {
            removeJob(jobName);
        }
        JobDetail jobDetail =
                JobBuilder.newJob(ScheduledJob.class).withIdentity(jobName, groupName)
                        .usingJobData(ScheduledJob.JOB_DATA_NAMES.PRINT_JOB_NAME.name(), jobName)
                        .build();
        // startNow only sets the earliest start time; the first run happens at the next moment the
        // cron expression matches.
        Trigger trigger = TriggerBuilder.newTrigger()
                .startNow()
                .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression))
                .build();

        scheduler.scheduleJob(jobDetail, trigger);

    }

    public void removeJob(String jobName) throws SchedulerException {
        logger.debug(String.format("Removing scheduled job: \"%s\"", jobName));
        // Quartz removes the job's triggers along with it, and a name that is not registered is
        // simply ignored.
        scheduler.deleteJob(JobKey.jobKey(jobName, groupName));
    }


    public void shutdown() throws SchedulerException {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

}
