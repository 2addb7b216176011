/*
 * Spring service that hands auto-task listing, primary-key lookup, insert and update straight to
 * AutoTaskMapper and returns the results unchanged. The int from add and update is whatever the
 * mapper statement reports.
 */
package jes.ioc.s.ext;

import java.util.List;

import jes.pub.entity.AutoTask;
import jes.subsystem.dao.AutoTaskMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AutoTaskService {

	@Autowired
	private AutoTaskMapper autoTaskMapper;

	public List<AutoTask> autoTaskList() {
		return autoTaskMapper.getAutoTaskList();
	}

	public AutoTask autoTaskById(String taskId) {
		return autoTaskMapper.selectByPrimaryKey(taskId);
	}

	public int updateAutoTask(AutoTask autotask) {
		return autoTaskMapper.updateAutoTask(autotask);
	}

	public int addAutoTask(AutoTask autotask) {
		return autoTaskMapper.addAutoTask(autotask);
	}

	/**
	 * Same primary-key lookup as autoTaskById.
	 */
	public AutoTask selectAutoTask(String taskId) {
		return autoTaskMapper.selectByPrimaryKey(taskId);
	}
}
