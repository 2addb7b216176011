/*
 * One automatic task row held as ten strings with plain accessors. Flags such as enableFlag and
 * runLock are text rather than booleans, so the values that mean enabled or locked are decided by
 * the code that reads and writes them.
 */
package jes.pub.entity;

/**
 * JES_AUTO_TASK 自动任务
 */
public class AutoTask {
    /**
     * Not generated or checked here; it stays null until set.
     */
    private String taskId;
    private String taskName;
    private String taskDesc;
    private String taskType;
    private String taskRunner;
    /**
     * Opaque text; this class neither parses nor validates it.
     */
    private String taskConfig;
    private String taskInstance;
    private String enableFlag;
    /**
     * Plain text with no link to any server object in this class.
     */
    private String serverName;
    /**
     * Stored as given; this class does not compare or change it.
     */
    private String runLock;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskRunner() {
        return taskRunner;
    }

    public void setTaskRunner(String taskRunner) {
        this.taskRunner = taskRunner;
    }

    public String getTaskConfig() {
        return taskConfig;
    }

    public void setTaskConfig(String taskConfig) {
        this.taskConfig = taskConfig;
    }

    public String getTaskInstance() {
        return taskInstance;
    }

    public void setTaskInstance(String taskInstance) {
        this.taskInstance = taskInstance;
    }

    public String getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(String enableFlag) {
        this.enableFlag = enableFlag;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRunLock() {
        return runLock;
    }

    public void setRunLock(String runLock) {
        this.runLock = runLock;
    }
}
