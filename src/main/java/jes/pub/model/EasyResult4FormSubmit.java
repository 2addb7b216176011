/*
 * Result bean for an Ext form submit, holding a success flag, a message and an arbitrary result
 * object.
 */
package jes.pub.model;

/**
 * Ext 表单提交结果：{"success":…,"msg":…,"result":…}。无参构造表示成功。
 */
public class EasyResult4FormSubmit {

    /**
     * Defaults to true so the no-argument constructor means success; msg and result stay null
     * until set, and result may hold any object.
     */
    private boolean success = true;

    private String msg;

    private Object result;

    public EasyResult4FormSubmit() {
    }

    public EasyResult4FormSubmit(boolean success) {
        this.success = success;
    }

    public EasyResult4FormSubmit(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
