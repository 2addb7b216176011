/*
 * Lets a subsystem's administrators find institutions created since that subsystem last confirmed
 * its institution list, by comparing jes_inst.CREATE_TIME with jes_sub_system.INST_CONFIRM_TIME.
 * newInstList and insertNewInst copy rows from the new-institution view into jes_inst. busAdminSS
 * and instListBySSid list the unconfirmed ones, and ConfirmInsts moves the confirm time to now so
 * later queries leave them out. searchRelation and addNewInst then give each new institution a
 * parent under every summary type of the subsystem. getTreeNodes draws the resulting tree and
 * marks institutions newer than the confirm time.
 */
package jes.ioc.web.c.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.model.SummaryTreeNodeMode;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 检查机构变化情况
 * 
 */
@Controller
public class InstChangeConfirmController {
	private static final Logger logger = Logger.getLogger(InstChangeConfirmController.class);
	
	/** 操作成功 */
	private static final String SUCCESS = "1";
	/** 操作失败 */
	private static final String FAILED = "0";
	/**
	 * 机构变化确认页面，标记当前用户是否为BSYS管理员
	 */
	@RequestMapping(value = "instChangeConfirm.do", params = "f=BSYS.0421")
	public String InstChangeConfirmPage(ModelMap modelMap) {
		Map<String, Object> map = new HashMap<String, Object>();
		String userId = LoginManager.getUserId();
		String sql = "SELECT COUNT(*) FROM jes_ss_admin WHERE SS_ID ='BSYS' AND USER_ID =?";
		int count = JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, Integer.class, userId);
		// The page gets bsysAdmin "Y" when the user has at least one jes_ss_admin row for BSYS or
		// the login reports a real admin, otherwise "N".
		map.put("bsysAdmin", ((count > 0 || LoginManager.getLogin().getUser().isRealAdmin()) ? "Y" : "N"));
		modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/ext/instChangeConfirm.js", map));
		return "nojsp";
	}

	/**
	 * 新增机构列表
	 */
	@ResponseBody
	@RequestMapping(value = "newInstList.ajax", params = "f=BSYS.0421")
	public List<Map<String, Object>> newInstList(ModelMap modelMap) {
		String sql = "SELECT * FROM vi_jes_new_inst";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
	}

	/**
	 * 新增数量对应各子系统
	 */
	@ResponseBody
	@RequestMapping(value = "newInstbyBusAdminSS.ajax", params = "f=BSYS.0421")
	public List<Map<String, Object>> busAdminSS(ModelMap modelMap) {
		// Cross joins subsystems with institutions, keeping institutions created after the
		// subsystem's confirm time (all of them when that time is null), only for non-GROUP
		// subsystems where the current user is a business admin; a subsystem with no such
		// institution yields no row rather than a zero count.
		String sql = "SELECT bsy.SS_ID, bsy.SS_NAME,COUNT(bi.INST_ID) AS NEW_INST_COUNT FROM jes_sub_system bsy,jes_inst bi" + " WHERE  SS_SUBJECT <> 'GROUP' AND EXISTS(" + " SELECT 1  FROM  jes_ss_admin " + " WHERE SS_ID = bsy.SS_ID AND USER_ID =? AND BUS_ADMIN = 'Y' )" + " AND (bi.CREATE_TIME>bsy.INST_CONFIRM_TIME OR bsy.INST_CONFIRM_TIME IS NULL)"
				+ " GROUP BY bsy.SS_ID,bsy.SS_NAME";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[] { LoginManager.getUserId() });
	}

	/**
	 * 简单查询所有机构
	 */
	@ResponseBody
	@RequestMapping(value = "getInst.ajax", params = "f=BSYS.0421")
	public List<Map<String, Object>> getInst() {
		String sql = "SELECT INST_ID,INST_NAME FROM jes_inst";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
	}

	/**
	 * 根据子系统确认时间查询未确认过的机构
	 */
	@ResponseBody
	@RequestMapping(value = "instListBySSid.ajax", params = "f=BSYS.0421")
	public List<Map<String, Object>> instListBySSid(@RequestParam Map<String, String> map) {
		String ssId = map.get("ssId");

		// 防止机构表的创建时间为空
		JdbcSupportDAO.getJdbcTemplate().update("UPDATE jes_inst set CREATE_TIME = '" + DateUtil.getToday() + "' WHERE CREATE_TIME IS NULL OR CREATE_TIME = '' ");
		// 防止确认时间为空
		JdbcSupportDAO.getJdbcTemplate().update("UPDATE jes_sub_system SET INST_CONFIRM_TIME='1970-01-01' WHERE INST_CONFIRM_TIME IS NULL OR INST_CONFIRM_TIME = ''");
		// Both updates above run on every call and persist: institutions without CREATE_TIME get
		// today's date and subsystems without a confirm time get 1970-01-01, so the strict
		// comparison here can match them instead of failing on nulls or empty strings.
		String sql = "SELECT INST_ID,INST_NAME,PARENT_INST_ID FROM jes_inst bi WHERE EXISTS   " + "(SELECT 1 FROM jes_sub_system WHERE (INST_CONFIRM_TIME < bi.CREATE_TIME) AND SS_ID=?)";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[] { ssId });
	}

	/**
	 * 把新机构视图中的机构导入机构表
	 */
	@ResponseBody
	@RequestMapping(value = "insertNewInst.ajax", params = "f=BSYS.0421")
	public String insertNewInst() {
		// Copies every view row into jes_inst with only these three columns; any exception, such
		// as a key clash, is logged and answered with FAILED.
		String insertSql = "INSERT INTO jes_inst(INST_ID,INST_NAME,PARENT_INST_ID) " + "SELECT INST_ID,INST_NAME,PARENT_INST_ID FROM vi_jes_new_inst";
		try {
			JdbcSupportDAO.getJdbcTemplate().execute(insertSql);
			return SUCCESS;
		} catch (Exception e) {
			logger.error("insertNewInst() - errorMessage:" + e.getMessage());
			return FAILED;
		}
	}

	/**
	 * 用系统时间更新子系统的机构确认时间
	 */
	@ResponseBody
	@RequestMapping(value = "vrifyInsets.ajax", params = "f=BSYS.0421")
	public String ConfirmInsts(@RequestParam("ssId") String ssId) {
		String updateSql = "UPDATE jes_sub_system SET INST_CONFIRM_TIME=? WHERE SS_ID=?";
		try {
			// After this, institutions created up to now no longer count as new for this subsystem
			// in busAdminSS, instListBySSid or searchRelation.
			JdbcSupportDAO.getJdbcTemplate().update(updateSql, new Object[] { DateUtil.getNowTime(), ssId });
			return SUCCESS;
		} catch (Exception e) {
			logger.error("vrifyInsets() - errorMessage:" + e.getMessage());
			return FAILED;
		}
	}

	/**
	 * 查询该子系统中新增机构尚未建立汇总关系的汇总类型
	 */
	@ResponseBody
	@RequestMapping(value = "relationSearch.ajax", params = "f=BSYS.0421")
	public List<Map<String, Object>> searchRelation(@RequestParam("ssId") String ssId) {
		// Pairs each summary type of the subsystem with each institution created at or after its
		// confirm time (or any institution when the time is null), then drops pairs that already
		// have a relation row for that type and subordinate. This filter uses <= while
		// instListBySSid uses <.
		String sql = "SELECT INST_ID, INST_NAME,PARENT_INST_ID, SUMMARY_TYPE_ID, "
				+ "SUMMARY_TYPE_NAME FROM ( "
				+ "SELECT INST_ID, INST_NAME,PARENT_INST_ID, SUMMARY_TYPE_ID,SUMMARY_TYPE_NAME "
				+ "FROM jes_inst_summary_types, ( "
				+ "SELECT INST_ID, INST_NAME,PARENT_INST_ID FROM jes_inst bi "
				+ "WHERE EXISTS (SELECT 1 FROM jes_sub_system WHERE (INST_CONFIRM_TIME <= bi.CREATE_TIME "
				+ "OR INST_CONFIRM_TIME IS NULL) AND SS_ID=?)) where SS_ID =?) t "
				+ "WHERE NOT EXISTS (SELECT a.SUMMARY_TYPE_ID FROM jes_INST_SUMMARY_RELA  a "
				+ "WHERE a.SUMMARY_TYPE_ID=t.SUMMARY_TYPE_ID AND a.SUBORDINATE_INST_ID =t.INST_ID)";
		List<Map<String, Object>> relationList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[] { ssId, ssId });
		for (Map<String, Object> mp : relationList) {
			// String.valueOf turns a missing id or name into the text "null" rather than failing.
			mp.put("TEXT", StringUtil.idNameText(String.valueOf(mp.get("SUMMARY_TYPE_ID")), String.valueOf(mp.get("SUMMARY_TYPE_NAME"))));
		}
		return relationList;
	}

	/**
	 * 为新增机构添加汇总关系<br>
	 * 父节点为ROOT时不设置计算标志和运算符
	 */
	@ResponseBody
	@RequestMapping(value = "addNewInst.ajax", params = "f=BSYS.0421")
	public String addNewInst(@RequestParam("summaryTypeId") String[] summaryTypeId, @RequestParam("subInstId") String[] subInstId, @RequestParam("parentId") String[] parentId) {
		String sql = null;
		String result = "success";
		// The three arrays are read in parallel by index, so subInstId and parentId must be at
		// least as long as summaryTypeId.
		for (int i = 0; i < summaryTypeId.length; i++) {
			// A row without a parent is skipped but the loop goes on; with three rows where only
			// the second lacks a parent, rows one and three are inserted and "0" is returned.
			if (StringUtil.isEmpty(parentId[i])) {
				logger.error("新增机构" + subInstId[i] + "没有指定父节点，添加汇总关系失败，请先指定父节点。");
				result = FAILED;
				continue;
			} else if ("ROOT".equals(parentId[i])) {
				sql = "INSERT INTO jes_inst_summary_rela (SUMMARY_TYPE_ID,SUPERIOR_INST_ID,SUBORDINATE_INST_ID,CALC_FLAG,OPERATOR_FLAG) VALUES (?,?,?,null,null)";
			} else {
				sql = "INSERT INTO jes_inst_summary_rela (SUMMARY_TYPE_ID,SUPERIOR_INST_ID,SUBORDINATE_INST_ID,CALC_FLAG,OPERATOR_FLAG) VALUES (?,?,?,'Y','+')";
			}
			try {
				// Each insert stands alone, so a failing row does not undo rows already inserted.
				JdbcSupportDAO.getJdbcTemplate().update(sql, new Object[] { summaryTypeId[i], parentId[i], subInstId[i] });
			} catch (Exception e) {
				logger.error("新增机构" + subInstId[i] + "添加汇总关系失败，请手动添加。错误信息：" + e.getMessage());
				result = FAILED;
			}
		}
		return result;
	}
	
	/**
	 * 该汇总类型下已经配置过的汇总机构树
	 * @Param summaryTypeId 汇总ID
	 * @Param ssId 子系统ID
	 */
	@RequestMapping(value = "getTreeNodes.ajax", params = "f=BSYS.0205")
	@ResponseBody
	public TreeModel getTreeNodes(@RequestParam("summaryTypeId") String summaryTypeId,
			@RequestParam("ssId") String ssId) {
		// NEWADDFLAG pairs every institution with the one subsystem's confirm time; when that time
		// is null the CASE falls to 'N', and an unknown ssId gives no rows at all.
		String sql = "SELECT a.*,b.INST_NAME,c.NEWADDFLAG "
					+ "FROM jes_inst_summary_rela a,jes_inst b,"
					+ "(select INST_ID,case when create_time>inst_confirm_time then 'Y' else 'N' END AS NEWADDFLAG "
					+ "from (select a.INST_ID,a.create_time,b.inst_confirm_time from (select CREATE_TIME,INST_ID from jes_inst) a, "
					+ "(select INST_CONFIRM_TIME fROM jes_sub_system WHERE SS_ID=?) b )) c "
					+ "WHERE a.SUBORDINATE_INST_ID=c.INST_ID "
					+ "AND b.INST_ID=a.SUBORDINATE_INST_ID AND SUMMARY_TYPE_ID=?"; 
		List<Map<String,Object>> relations = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,new Object[]{ssId, summaryTypeId});
		TreeModel result = new TreeModel();
		for (Map<String, Object> row : relations) {
			// toString throws if SUPERIOR_INST_ID is null.
			String parentId = row.get("SUPERIOR_INST_ID").toString();
			String childId = row.get("SUBORDINATE_INST_ID").toString();
			if("ROOT".equals(childId)){
				continue;
			}
			SummaryTreeNodeMode node = new SummaryTreeNodeMode();
			node.setId(childId);
			node.setOwnId(childId);
			node.setText("[" + childId + "]" + row.get("INST_NAME"));
			if("Y".equals(row.get("NEWADDFLAG").toString())) {
				node.setIconCls("icon-newbranch-bank");
			}else{
				node.setIconCls("star-full-icon");
			}
			// Flags are read only under a non-ROOT parent because addNewInst stores nulls for ROOT
			// parents, and toString on them would throw.
			if(!"ROOT".equals(parentId)){
				node.setCalcFlag(row.get("CALC_FLAG").toString());
				node.setOperatorFlag(row.get("OPERATOR_FLAG").toString());
			}
			// Nodes under ROOT are added with a null parent; others hang under their superior
			// institution id.
			if("ROOT".equals(parentId)){
				result.addNode(node, null);
			}else{
				result.addNode(node, parentId);
			}
		}
		return result;
	}
}
