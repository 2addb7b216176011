/*
 * Inserts one favorite row into JES_FAVORITE, writing all seven columns as given.
 */
package jes.subsystem.dao;

import jes.pub.entity.Favorite;

import org.apache.ibatis.annotations.Insert;

/**
 * JES_FAVORITE 收藏
 */
public interface FavoriteMapper {

    /**
     * Every column is listed, so null fields are stored as NULL. The return value is the inserted
     * row count.
     */
    @Insert({
        "insert into JES_FAVORITE (USER_ID, SS_ID, OBJECT_TYPE, OBJECT_ID, OBJECT_NAME, OBJECT_VALUE, FOLDER)",
        "values (#{userId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, #{objectType,jdbcType=VARCHAR},",
        "#{objectId,jdbcType=VARCHAR}, #{objectName,jdbcType=VARCHAR}, #{objectValue,jdbcType=VARCHAR},",
        "#{folder,jdbcType=VARCHAR})"
    })
    int insert(Favorite favorite);
}
