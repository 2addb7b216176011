/*
 * Looks up script text for (resId, ssId, forWhat) by loading every JES_SCRIPT row of the (ssId,
 * forWhat) pair into a resId-to-content map, which is held in the platform B cache. One entry is
 * then read from that map.
 */
package jes.subsystem.s;

import java.util.HashMap;

import jes.pub.runtime.Login;

import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Service;

/**
 * 脚本（jes_script）读取。(ssId, forWhat) 的全部脚本缓存在平台 B 缓存 "JESSCRIPT_"+ssId+"_"+forWhat 中
 * （resId → 内容），改动脚本的代码清除该键（ViewToTableService）。
 */
@Service
public class JesScriptService {

    /** (ssId, forWhat, resId) 的 SCRIPT_CONTENT，无此行时为 null。 */
    public String getScriptContent(String resId, final String ssId, final String forWhat) {
        // The lambda supplies the map stored under this key; it reads all scripts of the pair in
        // one query.
        HashMap<String, String> scripts = Login.getBCacheValue("JESSCRIPT_" + ssId + "_" + forWhat, () -> {
            final HashMap<String, String> m = new HashMap<String, String>();
            JdbcSupportDAO.getJdbcTemplate().query("SELECT RES_ID, SCRIPT_CONTENT FROM JES_SCRIPT WHERE SS_ID=? AND FOR_WHAT=?",
                    (RowCallbackHandler) rs -> m.put(rs.getString(1), rs.getString(2)), ssId, forWhat);
            return m;
        });
        // A resId with no row and a row with a null SCRIPT_CONTENT both return null.
        return scripts.get(resId);
    }
}
