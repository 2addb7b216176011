/*
 * Maintains the path favorites stored in jes_favorite for subsystem BSYS: listing them with
 * display HTML, adding one for the logged-in user, promoting one to the default, deleting one, and
 * reading the default value. A default is a row whose OBJECT_TYPE is DEFAULT_PATH and whose
 * OBJECT_ID carries the suffix _(已设置为默认路径). The list and delete queries accept both FILE_PATH and
 * DEFAULT_PATH rows. Database errors are logged and reported as null, empty strings or failure
 * messages rather than thrown.
 */
package jes.ioc.s.ext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Favorite;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.FavoriteMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.FuncJdbcUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

@Service()
public class SystemlogService {
	private static final Logger logger = Logger.getLogger(SystemlogService.class);
	@Autowired
	private FavoriteMapper favoriteMapper;

	public List<Map<String, Object>> getScFilePath() {
		String sql = "select  OBJECT_ID,OBJECT_VALUE,OBJECT_TYPE from jes_favorite where SS_ID=? and (object_type='FILE_PATH' or object_type='DEFAULT_PATH')";
		try {
			List<Map<String, Object>> li = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,
					new Object[] { "BSYS" });
			// Callers get null rather than an empty list, both when no rows match and on any query
			// error.
			if (li == null || li.size() <= 0)
				return null;
			else {
				for (Map<String, Object> m : li) {
					// A null OBJECT_ID throws here and lands in the generic catch, so the method
					// returns null. When the id and value differ, both are shown: id logs with
					// value /data/logs gives the bold id followed by the blue path. Otherwise only
					// the blue id is shown. Both parts are HTML-escaped.
					if (!m.get("OBJECT_ID").equals(StringUtil.trim(m.get("OBJECT_VALUE"))))
						m.put("FULL_PATH", "<B>" + HtmlUtils.htmlEscape(String.valueOf(m.get("OBJECT_ID"))) + "</B>  <span style='color:blue;'>"
								+ HtmlUtils.htmlEscape(String.valueOf(m.get("OBJECT_VALUE"))) + "</span>");
					else
						m.put("FULL_PATH",
								" <span style='color:blue;'>" + HtmlUtils.htmlEscape(String.valueOf(m.get("OBJECT_ID"))) + "</span>");
				}
				return li;
			}
		} catch (EmptyResultDataAccessException e) {
			return null;
		} catch (Exception e) {
			logger.error(sql + "sql执行错误", e);
			return null;
		}

	}

	public String addScFilePath(String path, String ObjectId) {
		String user_id = LoginManager.getLogin().getUser().getUserId();
		Favorite favorite = new Favorite();
		favorite.setSsId("BSYS");
		// objectId is trimmed but path is stored as given; a null objectId throws before the
		// insert and is not caught.
		favorite.setObjectId(ObjectId.trim());
		favorite.setFolder("");
		favorite.setObjectValue(path);
		favorite.setObjectType("FILE_PATH");
		favorite.setUserId(user_id);
		favorite.setObjectName("路径收藏");

		int num = 0;
		try {
			num = favoriteMapper.insert(favorite);
		} catch (Exception e) {
			logger.error("sql执行错误", e);
		}
		// num stays 0 when insert throws, so a database error and a zero-row insert both return
		// the failure message.
		if (num > 0)
			return "路径收藏成功!!";
		else
			return "路径收藏失败!!";
	}

	public String saveScFilePathByDefault(String objectId) {
		// 真正确立默认路径
		objectId = objectId.trim();
		// Demotes the current default first: the type goes back to FILE_PATH, and OBJECT_ID is
		// replaced by the SQL expression that FuncJdbcUtil builds from object_id and the suffix
		// literal.
		String sql = "update jes_favorite  set OBJECT_TYPE='FILE_PATH',OBJECT_ID="
				+ FuncJdbcUtil.substr("object_id", "0", FuncJdbcUtil.indexOf("object_id", "'_(已设置为默认路径)'", 1) + "-1")
				+ "  where OBJECT_TYPE='DEFAULT_PATH'";
		String sql1 = "update jes_favorite  set OBJECT_TYPE='DEFAULT_PATH',OBJECT_ID=? where OBJECT_ID=?";
		String[] sqls = { sql, sql1 };

		try {
			JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
			// Order matters here: running the demotion after sql1 would turn the newly chosen row
			// straight back into a plain FILE_PATH.
			jdbcTemplate.update(sql);
			jdbcTemplate.update(sql1, new Object[] { objectId + "_(已设置为默认路径)", objectId });

		} catch (Exception e) {
			logger.error(Arrays.toString(sqls) + "sql执行错误", e);
			return "设置默认路径失败";
		}
		return "设置成功!!";

	}

	public String deleteScFilePath(String objectId) {
		String sql = "delete from jes_favorite where object_id=? and ss_id='BSYS' and (object_type='FILE_PATH' or object_type='DEFAULT_PATH')";
		int num = 0;
		try {
			// object_id must match exactly, so a default row has to be deleted by its suffixed id.
			// The ss_id and type filters limit the delete to BSYS path favorites.
			num = JdbcSupportDAO.getJdbcTemplate().update(sql, new Object[] { objectId });
		} catch (Exception e) {
			logger.error(sql + "sql执行错误", e);
		}
		if (num > 0)
			return "成功删除收藏路径!!";
		else
			return "删除路径失败!!";
	}

	public String getDefaultFilePath() {
		String sql = "select OBJECT_VALUE from jes_favorite where OBJECT_TYPE='DEFAULT_PATH' and SS_ID='BSYS'";

		String path = null;
		try {
			// queryForObject needs exactly one row. No rows raises EmptyResultDataAccessException,
			// and more than one raises another data access exception. Both cases end in an empty
			// string, so the method never returns null.
			path = JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, new Object[0], String.class);
		} catch (EmptyResultDataAccessException e) {
			return "";
		} catch (Exception e) {
			logger.error(sql + "sql执行错误", e);
			return "";
		}
		if (StringUtil.isNotEmpty(path))
			return path;
		else
			return "";
	}
}
