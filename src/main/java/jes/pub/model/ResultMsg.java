/*
 * Operation result that pairs a success flag with a message. There is no no-argument constructor,
 * so both values must be given at creation, though the setters can change either one later.
 */
package jes.pub.model;

/**
 * 操作结果：{"success":…,"message":…}。
 */
public class ResultMsg {

    private boolean success;

    private String message;

    public ResultMsg(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
