/*
 * Gives VMessageMapper a paged, filtered listing of VMessage records, with ExtSqlProvider building
 * the SQL for both methods from the params map.
 */
package jes.ioc.daoX.ext;

import java.util.List;
import java.util.Map;

import jes.ext.entity.VMessage;
import jes.ioc.dao.ext.ExtSqlProvider;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * selectAllVMessage pages with RowBounds while reading rows, whereas selectCount takes only the
 * map, so its total is not limited by any page.
 */
public interface VMessageMapperDAO {

    /**
     * SQLProvider取查询所有注释表的SQL
     */
    @SelectProvider(type = ExtSqlProvider.class, method = "getExpendVMessage")
    @ResultMap("BaseResultMap")
    List<VMessage> selectAllVMessage(RowBounds rowBounds, Map<String, String> params);

    /**
     * SQLProvider取查询所有注释表的SQL,并计算总记录数
     */
    @SelectProvider(type = ExtSqlProvider.class, method = "getExpendVMessageCount")
    int selectCount(Map<String, String> params);
}
