/*
 * Holds a schedule type and an offset. getInstance checks both values and returns this same
 * object, because loop is the only type it accepts.
 */
package jes.pub.runtime.djob;

/**
 * 作业调度配置，如 {"type":"loop","offset":1}。
 */
public class Scheduler {

    private String type;
    private int offset;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * 按 type 取具体的调度器；只认 "loop"（offset 须为正整数），否则抛出 IllegalArgumentException。
     */
    public Scheduler getInstance() {
        if (!"loop".equals(type)) {
            throw new IllegalArgumentException("未知的调度类型:" + type);
        }
        // Example: an offset of 0 or -3 fails, and an offset of 1 passes.
        if (offset < 1) {
            throw new IllegalArgumentException("调度间隔须为正整数:" + offset);
        }
        return this;
    }
}
