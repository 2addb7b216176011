package jes.ioc.s.ext;

import java.util.List;

import jes.ext.entity.DependType;
import jes.ioc.dao.ext.DependTypeMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 间接调用相关数据表服务
 *
 */
@Service
public class DependTypeService {
	
	/** 间接调用相关数据表 */
	@Autowired
	private DependTypeMapper dependTypeMapper;

	/**
	 * 获取所有间接调用相关数据表
	 * @return
	 */
	public List<DependType> getDependTypeList() {
		return dependTypeMapper.selectDependeType();
	}

	/**
	 * 更新间接调用类
	 * @param record 转化实体类
	 * @return
	 */
	public int updateDependType(DependType record) {
		return dependTypeMapper.updateByPrimaryKeySelective(record);
	}

	/**
	 * 间接调用类删除指定id
	 * @param id 删除的间接调用类ID
	 * @return
	 */
	public int delDependType(String id) {
		return dependTypeMapper.deleteByPrimaryKey(id);
	}

	/**
	 * 间接调用类增加
	 * @param dependType 转化实体类
	 * @return
	 */
	public int addDependType(DependType dependType) {
		return dependTypeMapper.insert(dependType);
	}
}
