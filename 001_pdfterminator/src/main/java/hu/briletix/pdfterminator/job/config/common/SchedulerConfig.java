package hu.briletix.pdfterminator.job.config.common;

import java.io.Serializable;

/**
 * When a job is processed and printed by the scheduler: a Quartz cron expression.
 */
public class SchedulerConfig implements Serializable {
    private Boolean enabled = false;
    /**
     * Quartz format, which starts with a seconds field: "0 0 6 * * ?" runs every day at 06:00.
     */
    private String cronExpression;

    public Boolean getEnabled() {
        // XStream skips initialisers, so an element missing from the XML reads as disabled
        return enabled != null && enabled;
    }

    public void setEnabled(Boolean enabled) {
        // Null may be stored; getEnabled reads it as false.
        this.enabled = enabled;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }
}
