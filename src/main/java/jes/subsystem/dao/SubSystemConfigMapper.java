package jes.subsystem.dao;

/**
 * 子系统配置（JES_SUB_SYSTEM）映射接口；目前无语句
 */
public interface SubSystemConfigMapper {
}
