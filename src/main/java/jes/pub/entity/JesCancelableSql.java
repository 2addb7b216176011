/*
 * Holds one cancelable SQL row as sixteen strings with plain accessors and is the base of
 * CancelableSql, whose four-argument constructor fills ssKey, sqlDesc, exeSql, ssId and
 * createUser. The other fields, such as tid, the times, execState, errorMsg and serverName, stay
 * null until set elsewhere.
 */
package jes.pub.entity;

/**
 * JES_CANCELABLE_SQL 可取消SQL
 */
public class JesCancelableSql {
    /**
     * Not generated by this class or by its subclass constructor.
     */
    private String tid;
    private String ssKey;
    /**
     * Raw SQL text stored unchanged; nothing here checks it.
     */
    private String exeSql;
    private String sqlDesc;
    private String ssId;
    /**
     * Not set by the CancelableSql constructor, so it is null until a caller sets it.
     */
    private String createTime;
    /**
     * The four-argument CancelableSql constructor fills this; the no-argument constructor leaves
     * it null.
     */
    private String createUser;
    private String startTime;
    private String endTime;
    /**
     * Text like the other time fields; nothing here compares it.
     */
    private String handlerHeart;
    /**
     * Plain text with no fixed set of values enforced here.
     */
    private String execState;
    /**
     * Unbounded text; no length limit is applied in this class.
     */
    private String errorMsg;
    private String serverName;
    private String v1;
    private String v2;
    private String v3;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getSsKey() {
        return ssKey;
    }

    public void setSsKey(String ssKey) {
        this.ssKey = ssKey;
    }

    public String getExeSql() {
        return exeSql;
    }

    public void setExeSql(String exeSql) {
        this.exeSql = exeSql;
    }

    public String getSqlDesc() {
        return sqlDesc;
    }

    public void setSqlDesc(String sqlDesc) {
        this.sqlDesc = sqlDesc;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getHandlerHeart() {
        return handlerHeart;
    }

    public void setHandlerHeart(String handlerHeart) {
        this.handlerHeart = handlerHeart;
    }

    public String getExecState() {
        return execState;
    }

    public void setExecState(String execState) {
        this.execState = execState;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }
}
