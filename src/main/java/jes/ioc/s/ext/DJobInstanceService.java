/*
 * Spring service for job instance records. Paged listing and its count take the same filter map,
 * single reads and updates go to DjobInstanceMapper, and bulk delete runs through MybatisBatchDAO.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.Map;

import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.DjobInstanceMapper;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DJobInstanceService {
	@Autowired
	private DjobInstanceMapper djobInstanceMapper;
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;

	public List<Map<String, String>> dJobInstanceList(int start, int limit, Map<String, String> mp) {
		// RowBounds skips start rows and returns at most limit, so countDJobInstanceList with the
		// same map gives the total for paging.
		return djobInstanceMapper.dJobInstanceList(new RowBounds(start, limit), mp);
	}

	public int countDJobInstanceList(Map<String, String> mp) {
		return djobInstanceMapper.countDJobInstanceList(mp);
	}

	public int updateDjobInstance(DjobInstance djobInstance) {
		return djobInstanceMapper.updateDjobInstance(djobInstance);
	}

	public DjobInstance getDJObInstanceByKey(DjobInstanceKey djobKey) {

		return djobInstanceMapper.selectByPrimaryKey(djobKey);
	}

	public int delDJobInstance(final List<DjobInstance> condition) {
		// The handler supplies the list through getDatas, and doIt deletes each element by primary
		// key.
		mybatisBatchDAO.execute(DjobInstanceMapper.class, new BatchHandler<DjobInstanceMapper, DjobInstance>() {

			@Override
			public void doIt(DjobInstanceMapper mapper, DjobInstance data) {
				mapper.deleteByPrimaryKey(data);

			}

			public List<DjobInstance> getDatas() {

				return condition;
			}

		});
		// Returns the number of items submitted, not a count of rows the deletes affected.
		return condition.size();

	}

}
