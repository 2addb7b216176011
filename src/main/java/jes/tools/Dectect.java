/*
 * Base type for data checks: a subclass names itself and runs a test that returns a result. Getter
 * auto-detection is turned off, so Jackson serializes only the two annotated methods, giving id
 * and name.
 */
package jes.tools;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 系统数据检测项：子类给出名称并实现 test()。JSON（Jackson 1）只含 id 与 name。
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public abstract class Dectect {

    private int id;

    /** 检测项标题 */
    @JsonProperty("name")
    public abstract String getName();

    /** 执行检测 */
    public abstract DectectResult test();

    @JsonProperty("id")
    public int getId() {
        return id;
    }

    /**
     * Returns this, so the id can be set in the same expression that creates the check.
     */
    public Dectect setId(int id) {
        this.id = id;
        return this;
    }
}
