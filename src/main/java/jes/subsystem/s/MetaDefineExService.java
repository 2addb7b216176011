/*
 * Lets an admin page list rows of the metadata-definition exception table one page at a time,
 * delete chosen rows by OBJ_ID, or delete all of them. Every statement goes through the shared
 * JdbcTemplate from JdbcSupportDAO.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 元数据定义异常记录（jes_meta_define_ex）的分页查看与清除。
 */
@Service
public class MetaDefineExService {

    /** 一页记录：{"rows": [...], "total": n}，新的在前。 */
    public Map<String, Object> select(int start, int limit) {
        // start is a row offset and limit a page size: start=20, limit=10 gives rows 21 to 30.
        // OBJ_ID orders rows that share a CREATE_TIME.
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT OBJ_ID, OBJ_NAME, OBJ_TYPE, SS_ID, EX_MSG, CREATE_TIME FROM JES_META_DEFINE_EX"
                        + " ORDER BY CREATE_TIME DESC, OBJ_ID LIMIT ? OFFSET ?", limit, start);
        // Counts the whole table, not the page, so the caller can work out how many pages there
        // are.
        Integer total = JdbcSupportDAO.getJdbcTemplate().queryForObject(
                "SELECT COUNT(1) FROM JES_META_DEFINE_EX", Integer.class);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("rows", rows);
        result.put("total", total);
        return result;
    }

    /** 删除给定 OBJ_ID 的记录，返回删除的行数。 */
    public int deleteObjIds(String[] objIds) {
        // Runs one DELETE per id and sums the affected rows. An empty array gives 0, and a
        // repeated id adds 0 on its second pass because the first pass already removed its rows.
        int count = 0;
        for (String objId : objIds) {
            count += JdbcSupportDAO.getJdbcTemplate().update("DELETE FROM JES_META_DEFINE_EX WHERE OBJ_ID=?", objId);
        }
        return count;
    }

    /** 删除全部记录，返回删除的行数。 */
    public int deleteAllObjIds() {
        return JdbcSupportDAO.getJdbcTemplate().update("DELETE FROM JES_META_DEFINE_EX");
    }
}
