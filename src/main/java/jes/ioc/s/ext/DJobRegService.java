/*
 * Spring service for job registrations and related tables. It lists and updates registrations,
 * inserts and deletes dependency records, reads online logs and job locks, bulk-deletes
 * registrations through MybatisBatchDAO, and releases a lock.
 */
package jes.ioc.s.ext;

import java.util.Arrays;
import java.util.List;

import jes.pub.entity.DependInfo;
import jes.pub.entity.DependInfoKey;
import jes.pub.entity.DjobLock;
import jes.pub.entity.DjobReg;
import jes.pub.entity.OnlineLog;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.DependInfoMapper;
import jes.subsystem.dao.DjobLockMapper;
import jes.subsystem.dao.DjobRegMapper;
import jes.subsystem.dao.OnlineLogMapper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DJobRegService {

	private static final Logger logger = Logger.getLogger(DJobRegService.class);

	@Autowired
	private DjobLockMapper djobLockMapper;
	@Autowired
	private OnlineLogMapper onlineLogMapper;
	@Autowired
	private DjobRegMapper djobRegMapper;
	@Autowired
	private DependInfoMapper dependInfoMapper;
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;

	public List<DjobReg> getDJobRegList() {
		return djobRegMapper.selectAll();
	}

	public int updateDJobReg(DjobReg djr) {
		return djobRegMapper.updateDJobRegById(djr);
	}

	public int insertDependInfo(DependInfo deInfo) {
		return dependInfoMapper.insert(deInfo);
	}

	public int deleteDependInfo(DependInfoKey deInfoKey) {
		return dependInfoMapper.deleteByPrimaryKey(deInfoKey);
	}

	public List<OnlineLog> viewOnlineLog(OnlineLog record) {
		return onlineLogMapper.selectOnlineLogList(record);
	}

	public List<DjobLock> djobLockList() {
		return djobLockMapper.djobLockList();

	}

	/**
	 * Each id is deleted by primary key in one batch run. The return value is ids.length, the
	 * number of ids given, whatever the deletes affected.
	 */
	public int delDJobReg(final String[] ids) {
		mybatisBatchDAO.execute(DjobRegMapper.class, new BatchHandler<DjobRegMapper, String>() {

			@Override
			public void doIt(DjobRegMapper mapper, String id) {
				mapper.deleteByPrimaryKey(id);
			}

			public List<String> getDatas() {
				// Arrays.asList wraps the array, so the batch sees the ids in the order given.
				return Arrays.asList(ids);
			}
		});

		return ids.length;
	}

	public String deblocking(DjobLock djobLock) {
		// Any exception from the mapper is logged and turned into a failure message, so callers
		// get a status string instead of an exception.
		try {
			djobLockMapper.deblocking(djobLock);
			return "释放成功";
		} catch (Exception e) {
			logger.error("释放失败", e);
			return "释放失败";
		}
	}

}
