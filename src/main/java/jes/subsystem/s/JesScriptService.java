package jes.subsystem.s;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 脚本（jes_script）读取，每次直接读库。
 */
@Service
public class JesScriptService {

    /** (ssId, forWhat, resId) 的 SCRIPT_CONTENT，无此行时为 null。 */
    public String getScriptContent(String resId, String ssId, String forWhat) {
        List<String> r = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT SCRIPT_CONTENT FROM JES_SCRIPT WHERE SS_ID=? AND FOR_WHAT=? AND RES_ID=?", String.class, ssId, forWhat, resId);
        return r.isEmpty() ? null : r.get(0);
    }
}
