package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

/**
 * JES_DICTIONARY 数据字典
 */
public interface DictionaryMapper {

    /** 一个字典的全部条目（键 DICT_ID, DICT_KEY, DICT_VALUE, DICT_SORT，值均为字符串），按 DICT_SORT 排序 */
    @Select({
        "select t.DICT_ID, t.DICT_KEY, t.DICT_VALUE, CAST(t.DICT_SORT AS CHAR(10)) DICT_SORT from JES_DICTIONARY t",
        "where t.DICT_ID = #{dictId,jdbcType=VARCHAR} order by t.DICT_SORT, t.DICT_KEY"
    })
    List<Map<String, String>> selectDictItems(String dictId);
}
