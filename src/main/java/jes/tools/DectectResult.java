/*
 * Holds a check's score and message. The score is stored as a double, and its getter returns text
 * formatted by StringUtil to two decimal places.
 */
package jes.tools;

import jes.utils.StringUtil;

/**
 * 检测结果：percent 0 为好，100 为差。
 */
public class DectectResult {

    private double percent;

    private String msg;

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public String getPercent() {
        return StringUtil.doubleToString(percent, 2);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
