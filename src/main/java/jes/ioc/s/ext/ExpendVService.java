/*
 * Hands paging bounds and a string filter map to VMessageMapper for a record count and one page of
 * VMessage records. It also lists every sub-system's id and name from jes_sub_system through the
 * shared JdbcTemplate.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.Map;

import jes.ext.entity.VMessage;
import jes.ioc.dao.ext.VMessageMapper;
import jes.subsystem.s.JdbcSupportDAO;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExpendVService {

@Autowired VMessageMapper vMessageMapper;

public int selectCount(Map<String,String> mp) {
	return  vMessageMapper.selectCount(mp);
}
public List<VMessage> selectVMessages(RowBounds rd,Map<String,String> mp){
	return vMessageMapper.selectAllVMessage(rd,mp);
}
public List<Map<String, Object>> selectSubSystem() {
	String sql="select SS_ID,SS_NAME  from jes_sub_system";
	return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
}
}
