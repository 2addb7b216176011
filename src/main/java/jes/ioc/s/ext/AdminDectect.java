/*
 * Health check that reads the INST_ID of user 'admin' from jes_user, then looks that id up in
 * jes_inst. It gives percent 0 with the id when the institution is found, and 100 otherwise.
 */
package jes.ioc.s.ext;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Dectect;
import jes.tools.DectectResult;

import org.springframework.stereotype.Service;

@Service
public class AdminDectect extends Dectect {
	public AdminDectect() {
		super();
	}

	@Override
	public String getName() {
		return "admin所属机构情况";
	}

	@Override
	public DectectResult test() {
		String existSql = "select INST_ID from jes_user where USER_ID ='admin'";
		String existresult = "";
		String result = JdbcSupportDAO.queryForString(existSql);
		if (result != null) {
			String InstSql = "select INST_ID from jes_inst where INST_ID IN ('"
					+ result + "')";
			existresult = JdbcSupportDAO.queryForString(InstSql);
		}
		DectectResult dr = new DectectResult();
		// When the admin id is null the second query is skipped, so existresult stays the empty
		// string and only the last branch can match.
		if (result != null && existresult == null) {
			dr.setPercent(100);
			dr.setMsg("admin所属机构不存在");
		} else if (result != null && existresult != null) {
			dr.setPercent(0);
			dr.setMsg("admin所属机构存在 所属机构号为:" + result);
		} else if (result == null) {
			dr.setPercent(100);
			dr.setMsg("admin没有所属机构");
		}
		return dr;
	}
}
