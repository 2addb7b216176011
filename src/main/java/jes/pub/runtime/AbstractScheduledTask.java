/*
 * Base for scheduled tasks: a subclass supplies execute(), and the remaining state is the schedule
 * settings and the run bookkeeping. A new task starts with daily frequency, offset 0 and status
 * WAITING, with all of its string fields null.
 */
package jes.pub.runtime;

import jes.tools.frequence.FrequenceType;

/**
 * 定时任务：SchedulerTaskRunner 在任务到期时调用 execute()，并记录运行状态。
 */
public abstract class AbstractScheduledTask {

    /**
     * setStatus accepts any value in any order; nothing in this class enforces a sequence of
     * transitions.
     */
    public enum Status {
        WAITING, RUNNING, SUCCESS, FAILED
    }

    private String taskId;
    /**
     * Defaults to DAY, so a task whose frequency is never set reports a daily frequency.
     */
    private FrequenceType frequenceType = FrequenceType.DAY;
    private int offsetDay;
    private String startTime;
    private String lastRunDate;
    private Status status = Status.WAITING;
    private String info;

    /** 执行一次任务。 */
    public abstract void execute();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public FrequenceType getFrequenceType() {
        return frequenceType;
    }

    public void setFrequenceType(FrequenceType frequenceType) {
        this.frequenceType = frequenceType;
    }

    public int getOffsetDay() {
        return offsetDay;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getLastRunDate() {
        return lastRunDate;
    }

    public void setLastRunDate(String lastRunDate) {
        this.lastRunDate = lastRunDate;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
