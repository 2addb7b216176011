package jes.pub.runtime;

/**
 * 自动任务：由 SchedulerTaskRunner 按 jes_auto_task.TASK_RUNNER 找到的 Spring bean，以 TASK_CONFIG 为参数执行。
 */
public abstract class Runnable {
    public abstract void run(String taskConfig);
}
