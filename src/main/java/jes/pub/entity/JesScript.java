/*
 * One script row of five strings with plain accessors; scriptContent is stored as given and is
 * neither parsed nor run by this class.
 */
package jes.pub.entity;

/**
 * JES_SCRIPT 脚本
 */
public class JesScript {
    private String ssId;
    /**
     * Plain text, also a field of DependInfoKey, with no fixed values enforced here.
     */
    private String forWhat;
    private String resId;
    /**
     * May be long text; no size limit or format check is applied here.
     */
    private String scriptContent;
    private String scriptDesc;

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getForWhat() {
        return forWhat;
    }

    public void setForWhat(String forWhat) {
        this.forWhat = forWhat;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getScriptContent() {
        return scriptContent;
    }

    public void setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
    }

    public String getScriptDesc() {
        return scriptDesc;
    }

    public void setScriptDesc(String scriptDesc) {
        this.scriptDesc = scriptDesc;
    }
}
