/*
 * Runs extra queries on jes_datasource rows keyed by SS_ID and DS_NAME, plus a paged list and a
 * count of JesCancelableSql records whose SQL ExtSqlProvider builds.
 */
package jes.ioc.daoX.ext;

import java.util.List;
import java.util.Map;

import jes.ext.entity.SsDataSource;
import jes.ioc.dao.ext.ExtSqlProvider;
import jes.pub.entity.JesCancelableSql;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface SsDataSourceMapperDao {
    /**
     * Both ssId and dsName must match, and the result is null when no row has that pair.
     */
    @Select({
        "select", 
        "*",
        "from jes_datasource",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
        "AND DS_NAME = #{dsName,jdbcType=VARCHAR}"
    })    
    @ResultMap("BaseResultMap")    
    SsDataSource selectByPrimaryKeys(@Param("ssId") String ssId, @Param("dsName") String dsName);


    /**
     * Borrows the ResultMapWithBLOBs result map from the jes.subsystem.dao.JesCancelableSqlMapper
     * namespace, and paging by RowBounds happens as rows are read.
     */
    @SelectProvider(type = ExtSqlProvider.class, method = "getCancelableSqlData")
    @ResultMap("jes.subsystem.dao.JesCancelableSqlMapper.ResultMapWithBLOBs")
    List<JesCancelableSql> getCancelableSqlData(RowBounds rowBounds, Map params);

    /**
     * With one unannotated parameter, #{ssId} binds to that string whatever its name. Every row
     * under that SS_ID is deleted and the count of deleted rows is returned.
     */
    @Delete({
            "delete",
            " from jes_datasource",
            "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteDatasource(String ssId);

    @SelectProvider(type = ExtSqlProvider.class, method = "getCancelableSqlCount")
    int getCancelAbleSqlCount(Map params);
}
