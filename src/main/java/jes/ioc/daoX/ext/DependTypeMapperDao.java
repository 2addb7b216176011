/*
 * Reads every row of vine_depend_type, four columns each, through a result map named
 * BaseResultMap. There is no ORDER BY, so row order is left to the database.
 */
package jes.ioc.daoX.ext;

import java.util.List;

import jes.ext.entity.DependType;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface DependTypeMapperDao {    
    @Select({
        "select", 
        "DEPEND_TYPE, DEPEND_SQL, FLAG_ID_SQL, DEPEND_LEVEL", 
        "from vine_depend_type"
    })
    @ResultMap("BaseResultMap")  
    List<DependType> selectDependeType();
    
}
