package jes.ioc.s.ext;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.ext.entity.ViewToTable;
import jes.ioc.dao.ext.ViewToTableMapper;
import jes.pub.entity.JesScript;
import jes.pub.runtime.DBType;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.JesScriptMapper;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesScriptService;
import jes.subsystem.s.OnlineLogService;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**视图物化-物化表API*/
@Service
public class ViewToTableService {

	private static final Logger logger = LoggerFactory.getLogger(ViewToTableService.class);

	/**JES_VIEW_TO_TABLE的Mapper接口*/
	@Autowired
	private ViewToTableMapper viewToTableMapper;
	
	/**在线日志操作类*/
	@Autowired
	private OnlineLogService onlineLogService;
	
	/**@see JesScriptMapper*/
	@Autowired
	private JesScriptService jesScriptService;
	/**
	 * Used only to insert the saved select in insertJesScript; reading it back goes through
	 * jesScriptService.getScriptContent.
	 */
	@Autowired
	private JesScriptMapper jesScriptMapper;
	
	/**
	 * Supplies the current server's name, which updateDataSynStatusAndMsg stamps on every sync
	 * status update and reloadFailedSynData uses to find this server's rows.
	 */
	@Autowired
	private ClusterService clusterService;
	
	/**本类的代理，经它调用的@Transactional方法才有事务*/
	@Autowired
	private ViewToTableService self;
	
	/**被物化视图select语句所属的jes_script表ss_id字段值*/
	private static final String JES_SCRIPT_V2T_SSID = "BSYS";
	
	/**被物化视图select语句的jes_script表res_id前缀*/
	private static final String RES_ID_PREFIX_V2T = "V2T_";
	
	/**被物化视图select语句的jes_script表for_what字段值*/
	private static final String JES_SCRIPT_V2T_FORWHAT = "JES_VIEW_TO_TABLE";
	
	/**数据开始同步*/
	public static final String SYN_DATA_STATE_START = "3-starting";
	/**数据停止同步*/
	private static final String SYN_DATA_STATE_STOP = "2-stop";
	/**数据同步正常结束*/
	private static final String SYN_DATA_STATE_FINISH = "1-finish";
	/**初始值：未同步*/
	private static final String SYN_DATA_STATE_UNSYN = "0-未同步";
	
	/**物化表字段convertTo_table_flag的值：Y-可以物化*/
	private static final String CONVERT_TABLE_FLAG_Y = "Y";
	/**物化表字段convertTo_table_flag的值：N-"未物化"，也可以称为"已被撤销物化"*/
	private static final String CONVERT_TABLE_FLAG_N = "N";
	/**物化表字段convertTo_table_flag的值：I-"正在物化"*/
	private static final String CONVERT_TABLE_FLAG_I = "I";
	
	/**数据库检查结果：不存在对应的表或视图*/
	private static final String VIEW_STATUS_NONE = "none";
	/**数据库检查结果：是表*/
	private static final String VIEW_STATUS_TABLE = "table";
	/**数据库检查结果：是视图*/
	private static final String VIEW_STATUS_VIEW = "view";
	
	
	
	/**
	 * Runs once when the bean is built: every materialized (Y) record of this server still marked
	 * 3-starting is moved to 2-stop, so a sync cut off by a shutdown is no longer reported as
	 * running.
	 */
	@PostConstruct
	void reloadFailedSynData(){
		// Stays 0 when the update throws, so the info line then reports zero reset rows.
		int affectRow = 0;
		try {
			// Only the server name is a bind parameter; matching on it leaves rows that other
			// cluster nodes are syncing untouched.
			String sql = "update jes_view_to_table set DATA_SYN_STATUS='"+SYN_DATA_STATE_STOP+"' where CONVERT_TO_TABLE_FLAG='"+CONVERT_TABLE_FLAG_Y+"' and SERVER_NAME=? and DATA_SYN_STATUS = '"+SYN_DATA_STATE_START+"'";
			affectRow = JdbcSupportDAO.getJdbcTemplate().update(sql, clusterService.whoAmI().getServerName());
		} catch (DataAccessException e) {
			logger.error("重置物化视图失败任务异常",e);
		}
		logger.info("重置物化视图失败任务[{}]条",affectRow);
	}
	
	/**
	 * 根据viewNames获取相关的统计表记录
	 * @param viewNameList
	 * @return
	 */
	public List<ViewToTable> getViewToTableByList(List<String> viewNameList){
		return viewToTableMapper.getViewToTableByList(viewNameList);
	}
	
	/**
	 * 同步所有视图表数据（只同步物化过的表）
	 * @param threadId 实时日志的线程名称
	 */
	public void synAllViewTableDatas(String threadId) {
		
		// The user id is taken once here and passed to every log call and to each per-view sync.
		String userId = LoginManager.getUserId();
		// Only Y (materialized) records are synced; a null or empty list logs a message and still
		// writes the finish flag.
		List<String> canConverdionViews = viewToTableMapper.selectViewToTableNamesByConventFlag(CONVERT_TABLE_FLAG_Y);
		if(null==canConverdionViews || canConverdionViews.size()==0) {
			onlineLogService.info(threadId, "无可以进行数据同步的记录", userId);
			// The finish flag is written on this early return as well as after the loop, so every
			// call ends its log with it.
			onlineLogService.insertFinishFlag(threadId,userId);
			return;
		}
		
		onlineLogService.info(threadId, "开始执行视图数据同步，待同步视图共["+canConverdionViews.size()+"]条", userId);
		
		for(String viewName : canConverdionViews) {
			onlineLogService.info(threadId, "开始同步视图["+viewName+"]数据", userId);
			
			try {
				// The three-argument overload runs its own checks and records its own failures;
				// the catch only stops an unexpected exception on one view from ending the loop
				// for the rest.
				synViewTableDatas(threadId, viewName, userId);
			} catch (Exception e) {
				//异常继续下一条
				logger.error("同步视图[{}]数据异常:", viewName, e);
				onlineLogService.info(threadId, "同步视图["+viewName+"]数据异常:"+StringUtil.getExceptionMsg(e), userId);
			}
		}
		onlineLogService.insertFinishFlag(threadId,userId);
	}
	
	/**数据同步类型，插入或者删除*/
	public enum DATA_SYN_TYPE{
		INSERT,DELETE
	}
	
	/**
	 * 查询视图物化表数据，供前台显示,保持分页
	 * @param start 开始
	 * @param limit 返回最大记录数
	 */
	public List<ViewToTable> selectAllViewToTable(int start,int limit) {
		// MyBatis RowBounds skips start rows and returns at most limit rows, e.g. start 20, limit
		// 10 gives the 21st to 30th records.
		return viewToTableMapper.selectAllViewToTable(new RowBounds(start, limit));
	}
	
	/**
	 * 查询视图物化表数量，供前台显示
	 */
	public int selectAllViewToTableCount() {
		return viewToTableMapper.selectAllViewToTableCount();
	}
	
	/**
	 * 物化表的保存，包含新增或者修改
	 * @param viewToTable
	 * @param isAdd true新增，否则修改
	 */
	public String saveViewToTable(ViewToTable viewToTable,Boolean isAdd) {
		// isAdd is unboxed here, so it must not be null.
		if(isAdd) {
			// New records always start as N and unsynced, whatever the caller set; an add always
			// returns an empty message.
			viewToTable.setConvertToTableFlag(CONVERT_TABLE_FLAG_N);
			viewToTable.setDataSynStatus(SYN_DATA_STATE_UNSYN);
			viewToTableMapper.insertSelective(viewToTable);
			return "";
		}else {	
			// On edit the stored record is reloaded and must exist, since its flag and key columns
			// are read without a null check.
			ViewToTable checkViewToTable = viewToTableMapper.selectByPrimaryKey(viewToTable.getViewName());
			String msg = "";
			// The database key is only touched when the view is already a table (Y) and the key
			// columns changed, e.g. stored "ID" edited to "ID,DT"; any other edit just saves the
			// fields.
			if(CONVERT_TABLE_FLAG_Y.equals(checkViewToTable.getConvertToTableFlag())&&!checkViewToTable.getKeyColumns().equals(viewToTable.getKeyColumns())) {
				// The new key columns must all exist in the table; checkFildsInTable proves this
				// with a zero-row select.
				if(checkFildsInTable(checkViewToTable.getViewName(), viewToTable.getKeyColumns())) {
					//已物化视图的主键变化，且修改后的主键信息可用，重新设置主键
					try {
						JdbcSupportDAO.addPrimaryKey(checkViewToTable.getViewName(), viewToTable.getKeyColumns(),true);
					} catch (Exception e) {
						msg = "修改表主键出现异常："+e+"，主键信息未做修改！";
						// The old key columns are put back into the update so the saved config
						// keeps matching the key actually on the table.
						viewToTable.setKeyColumns(checkViewToTable.getKeyColumns());
					}
				}else {
					msg = "修改后的主键信息不合法，主键信息未做修改！";
					viewToTable.setKeyColumns(checkViewToTable.getKeyColumns());
				}
			}
			// msg stays empty unless a key change was refused, and the caller gets it back as the
			// result.
			viewToTableMapper.updateByPrimaryKeySelective(viewToTable);
			return msg;
		}
	}
	
	/**
	 * 物化表的删除 实际上就是撤销物化
	 * @param viewTable 视图/表名称（主键）
	 * @throws Exception 
	 */
	public int deleteByPrimaryKey(String viewTable,String convertFlag) throws Exception {
		// Same resId layout insertJesScript writes, e.g. view ORDERS gives V2T_ORDERS.
		String resId = RES_ID_PREFIX_V2T+viewTable;
		//当前的视图或者物化表状态不是未物化状态 N，执行删除撤销物化
		if (!CONVERT_TABLE_FLAG_N.equals(convertFlag)) {
			//1.根据script中resId查找视图select语句，drop物化表，再创建视图
			String viewScript = jesScriptService.getScriptContent(resId,JES_SCRIPT_V2T_SSID,JES_SCRIPT_V2T_FORWHAT);
			Map<String,String> tableCheckMap = JdbcSupportDAO.getViewSelectSql(viewTable);
			// The database object must currently be a table; a null map or any other status aborts
			// before anything is dropped.
			if(null==tableCheckMap || !VIEW_STATUS_TABLE.equals(tableCheckMap.get("status"))) {
				throw new Exception("未找到表["+viewTable+"]");
			}
			JdbcSupportDAO.getFieldName(viewScript);  //select语句不可执行时在drop表之前抛出
			String dropTableSql = "drop table " + viewTable;
			// The order matters: if the table were dropped before the select was proved runnable,
			// a failing select would leave neither table nor view.
			JdbcSupportDAO.getJdbcTemplate().execute(dropTableSql);
			String createViewSql = "CREATE OR REPLACE VIEW " + viewTable + " AS " + viewScript;
			JdbcSupportDAO.getJdbcTemplate().execute(createViewSql); //2.再创建
		}
		//2.根据script中resId删除对应select脚本
		String scriptDeleteSql = "delete from jes_script where SS_ID='BSYS' and FOR_WHAT='JES_VIEW_TO_TABLE' and RES_ID=?";
		// The literals here equal the ssId and forWhat constants; only resId is bound.
		JdbcSupportDAO.getJdbcTemplate().update(scriptDeleteSql, resId);
		// Clears the same cache key insertJesScript clears after adding a script.
		Login.clearBCache("JESSCRIPT_"+JES_SCRIPT_V2T_SSID+"_"+JES_SCRIPT_V2T_FORWHAT);
		//3.删除实际记录
		return viewToTableMapper.deleteByPrimaryKey(viewTable);
	}
	
	/**
	 * 根据主键查询记录
	 * @param  viewName 主键
	 */
	public ViewToTable selectByPrimaryKey(String viewName) {
		return viewToTableMapper.selectByPrimaryKey(viewName);
	}
	
	/**
	 * 物化视图API,主要是以数据库视图名称viewName来进行物化
	 * @param threadId 实时日志的线程名称
	 * @param viewName 数据库视图名称
	 */
	public void conversionViewToTable(String threadId,String viewName,String userId) {
		onlineLogService.info(threadId, "开始检查数据及配置..."+"--"+viewName, userId);
		// Out parameter: checkConvertViewToTable adds the view's select when the object is a view,
		// so get(0) below is only reached after a true return that filled it.
		List<String> tempViewSql = new ArrayList<String>();
		//判断配置是否合法，如果不合法记录不合法原因
		if(!checkConvertViewToTable(threadId, userId, viewName, tempViewSql)) {
			onlineLogService.info(threadId, "检查数据及配置时发现不可执行物化"+"--"+viewName, userId);
			return;
		}
				
		//真正的处理物化逻辑
		try {
			onlineLogService.info(threadId, "检查数据及配置完成，开始物化视图"+"--"+viewName, userId);
			// The select read from the live view is passed on and becomes the script stored in
			// jes_script.
			realConversionViewToTable(threadId,viewName,userId,tempViewSql.get(0));
		} catch (Exception e) {
			// Any exception from the conversion sets the flag back to N and logs the exception
			// text.
			updateConvertToTableFlagAndMsgOnline(viewName,CONVERT_TABLE_FLAG_N,"物化失败"+e,threadId,userId);  //更新物化状态为N
		}
	}
	
	/**
	 * 真正物化逻辑执行过程<br/>
	 * @param threadId 实时日志的线程名称
	 * @param viewSelectSql 视图对应select语句
	 * @param viewName 数据库视图名称
	 * @throws Exception 
	 */
	public void realConversionViewToTable(String threadId,String viewName,String userId,String viewSelectSql) throws Exception {
		updateConvertToTableFlagAndMsg(viewName,CONVERT_TABLE_FLAG_I,"开始物化视图");  //1.更新物化状态为I
		
		//2.创建临时表，并拷贝数据
		String tempTableName = "vtt_" +DateUtil.getToday3();
		onlineLogService.info(threadId, "创建临时表["+tempTableName+"]并复制数据"+"--"+viewName, userId);
		//根据原始视图创建临时表
		if(!JdbcSupportDAO.copyTableStructure(viewName, tempTableName,true)) {
			throw new Exception("根据视图["+viewName+"]创建临时表["+tempTableName+"]失败");
		}
		
		//3.写入jes_script select语句
		onlineLogService.info(threadId, "在jes_script中插入视图的select语句"+"--"+viewName, userId);
		// The select is saved before the view is dropped, because later syncs and
		// deleteByPrimaryKey rebuild data or the view only from this script.
		insertJesScript(viewName,viewSelectSql);
	
		String viewDropSql = "drop view " + viewName;
		//4.drop视图
		onlineLogService.info(threadId, "删除视图..."+"--"+viewName, userId);
		// The view must go first so its name is free for the new table.
		JdbcSupportDAO.getJdbcTemplate().execute(viewDropSql);
		//5.根据临时表创建表
		onlineLogService.info(threadId, "创建表..."+"--"+viewName, userId);
		// The real table takes the view's name and is built from the temporary copy; a false
		// return throws, and conversionViewToTable then sets the flag back to N.
		if(!JdbcSupportDAO.copyTableStructure(tempTableName, viewName,true)) {
			throw new Exception("根据临时表["+tempTableName+"]创建表["+viewName+"]失败");
		}
		//6.删掉临时表
		onlineLogService.info(threadId, "删除临时表..."+"--"+tempTableName, userId);
		String tempTableDropSql = "drop table "+tempTableName;
		JdbcSupportDAO.getJdbcTemplate().execute(tempTableDropSql);
		
		//7.设置表主键
		ViewToTable checkViewToTable = selectByPrimaryKey(viewName);
		try {
			// A key failure still leaves the flag at Y, with the failure kept in the message,
			// since the table already holds the data.
			JdbcSupportDAO.addPrimaryKey(viewName, checkViewToTable.getKeyColumns());
			updateConvertToTableFlagAndMsgOnline(viewName,CONVERT_TABLE_FLAG_Y,"物化成功",threadId,userId);  //更新物化状态为Y
		} catch (Exception e) {
			updateConvertToTableFlagAndMsgOnline(viewName,CONVERT_TABLE_FLAG_Y,"物化成功，主键设置失败"+e,threadId,userId);  //更新物化状态为Y
		}
		// The sync status becomes finish because the new table already holds the view's rows.
		updateDataSynStatusAndMsgOnline(viewName, SYN_DATA_STATE_FINISH, "视图["+viewName+"]转换成表并初始化数据", threadId, userId);
	}

	/**
	 * 物化视图时写入jes_script select语句
	 * @param viewName 数据库视图名称
	 * @param viewSelectSql 视图对应select语句
	 */
	private void insertJesScript(String viewName,String viewSelectSql) {
		// Stores the select under resId V2T_<viewName>, ssId BSYS and forWhat JES_VIEW_TO_TABLE,
		// the same triple the check methods read and deleteByPrimaryKey deletes.
		JesScript jesScript = new JesScript();
		jesScript.setResId(RES_ID_PREFIX_V2T+viewName);
		jesScript.setSsId(JES_SCRIPT_V2T_SSID);
		jesScript.setForWhat(JES_SCRIPT_V2T_FORWHAT);
		jesScript.setScriptContent(viewSelectSql);
		jesScriptMapper.insertSelective(jesScript);
		Login.clearBCache("JESSCRIPT_"+JES_SCRIPT_V2T_SSID+"_"+JES_SCRIPT_V2T_FORWHAT);
	}
	/**
	 * 带日志推送在线更新表物化状态和消息
	 * @param viewName
	 * @param convertToTableFlag
	 * @param convertToTableMsg
	 * @param threadId
	 * @param userId
	 */
	private void updateConvertToTableFlagAndMsgOnline(String viewName,String convertToTableFlag,String convertToTableMsg,String threadId,String userId){
		// Pushes the message to the online log, then stores the flag and message on the record.
		onlineLogService.info(threadId, convertToTableMsg, userId);
		updateConvertToTableFlagAndMsg(viewName, convertToTableFlag, convertToTableMsg);
	}
	/**
	 * 更新表物化状态和消息
	 * @param viewName
	 * @param convertToTableFlag
	 * @param convertToTableMsg
	 */
	private void updateConvertToTableFlagAndMsg(String viewName,String convertToTableFlag,String convertToTableMsg){
		// Only the name, the flag and the optional message are set, so the selective update leaves
		// the record's other columns as they are.
		ViewToTable updateViewToTable = new ViewToTable();
		updateViewToTable.setViewName(viewName);
		updateViewToTable.setConvertToTableFlag(convertToTableFlag);
		// A blank message leaves the stored message unchanged.
		if(StringUtil.isNotBlank(convertToTableMsg)) {
			// Cut before the timestamp prefix is added, e.g. a 200-character message keeps its
			// first 160 characters, plus the bracketed time.
			if(convertToTableMsg.length()>160) {
				convertToTableMsg = convertToTableMsg.substring(0,160);
			}
			updateViewToTable.setConvertToTableMsg("["+DateUtil.getNowTime()+"]"+convertToTableMsg);
		}
		viewToTableMapper.updateByPrimaryKeySelective(updateViewToTable);
	}
	
	/**
	 * 判断配置是否合法，如果不合法记录不合法原因并改变状态
	 * @param threadId 实时日志的线程名称
	 * @param userId 
	 */
	private boolean checkConvertViewToTable(String threadId,String userId,String viewName,List<String> tempViewSql) {
		// The checks run in order: config record exists, flag is N, no saved script, then the
		// database object's type.
		ViewToTable checkViewToTable = selectByPrimaryKey(viewName);
		//检查数据库中是否有相应视图配置记录
		if(null==checkViewToTable){
			onlineLogService.info(threadId, "未找到视图["+viewName+"]的配置信息", userId);
			return false;
		}
		//检查数据库中配置记录的状态是否是未物化状态N
		if(!CONVERT_TABLE_FLAG_N.equals(checkViewToTable.getConvertToTableFlag())) {
			onlineLogService.info(threadId, "视图["+viewName+"]不为未物化状态", userId);
			return false;
		}
		//检查jes_script表中是否已存在相关视图的select语句，如果存在则不能物化
		String resId =  RES_ID_PREFIX_V2T+viewName;
		String viewSelectSql = jesScriptService.getScriptContent(resId,JES_SCRIPT_V2T_SSID,JES_SCRIPT_V2T_FORWHAT);
		// An existing script means an earlier materialization was never undone, so the view is
		// refused.
		if(StringUtils.isNotBlank(viewSelectSql)) {
			onlineLogService.info(threadId, "视图["+viewName+"]在jes_script表中已存在记录；resId="+resId, userId);
			return false;
		}
		
		//查询数据库中该名称对应的表或视图状态及视图select语句
		Map<String,String> viewCheckMap = JdbcSupportDAO.getViewSelectSql(viewName);
		String checkStatus = viewCheckMap.get("status");
		
		//检查是否存在select sql字段完整性，主键信息是否正确
		if(VIEW_STATUS_VIEW.equals(checkStatus)) {
			// The select is recorded before the key check, so the list may hold it even on a false
			// return; the caller only reads it after true.
			tempViewSql.add(viewCheckMap.get("viewSelectSql"));
			// Every configured key column must exist in the view, or the later primary key cannot
			// be built.
			if(!checkFildsInTable(viewName,checkViewToTable.getKeyColumns())) {
				updateConvertToTableFlagAndMsgOnline(viewName,CONVERT_TABLE_FLAG_N,"主键列["+checkViewToTable.getKeyColumns()+"]不全在视图里["+viewName+"]",threadId,userId);
				return false;
			}
			return true;
		}else if(VIEW_STATUS_NONE.equals(checkStatus)) {
			updateConvertToTableFlagAndMsgOnline(viewName,CONVERT_TABLE_FLAG_N,"未找到对应的表或视图["+viewName+"]",threadId,userId);
			return false;
		}else if(VIEW_STATUS_TABLE.equals(checkStatus)) {
			// A table status means the name already belongs to a table, or, as the message states,
			// its case differs from the view name.
			updateConvertToTableFlagAndMsgOnline(viewName,CONVERT_TABLE_FLAG_N,"该表已存在或者视图名称大小写不一致["+viewName+"]",threadId,userId);
			return false;
		}else if(checkStatus.startsWith("noneDbtype_")) {
			// The text after the noneDbtype_ prefix is shown as the unsupported database type.
			updateConvertToTableFlagAndMsgOnline(viewName,CONVERT_TABLE_FLAG_N,"["+viewName+"]不支持的数据库类型："+checkStatus.replace("noneDbtype_", ""),threadId,userId);
			return false;
		}else {
			updateConvertToTableFlagAndMsgOnline(viewName,CONVERT_TABLE_FLAG_N,"检查时出现预计外异常，物化终止["+viewName+"]",threadId,userId);
			return false;
		}	
	}
	
	/**
	 * 检查表中是否含有字段
	 */
	private boolean checkFildsInTable(String tableName,String Columns) {
		// where 1=2 returns no rows, so the statement only fails when the table or a column is
		// missing, e.g. "ID,DT" on T runs select ID,DT from T where 1=2; any exception gives
		// false.
		String checkSql = "select "+Columns+" from "+tableName+" where 1=2";
		try {
			JdbcSupportDAO.getJdbcTemplate().execute(checkSql);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * 同步视图表数据API,主要是以数据库视图名称viewName来进行数据同步    只同步视图配置表中数据
	 * @param threadId 实时日志的线程名称
	 * @param viewName 数据库视图名称
	 * @param userId 
	 */
	public void synViewTableDatas(String threadId,String viewName,String userId) {
		onlineLogService.info(threadId, "开始检查数据及配置..."+"--"+viewName, userId);
		// Same out-parameter pattern as conversionViewToTable: it is filled with the saved select
		// before a true return.
		List<String> tempViewSql = new ArrayList<String>();
		//判断配置是否合法，如果不合法记录不合法原因
		if(!checkSynViewTableDatas(threadId, userId, viewName, tempViewSql)) {
			onlineLogService.info(threadId, "检查数据及配置时发现不可更新数据"+"--"+viewName, userId);
			return;
		}
		
		//真正的处理数据同步逻辑
		try {
			onlineLogService.info(threadId, "检查数据及配置完成，开始更新数据"+"--"+viewName, userId);
			// Calls the four-argument overload via the proxy; any exception leaves the record at
			// status 2-stop with the exception text.
			self.synViewTableDatas(threadId,viewName,userId,tempViewSql.get(0));
		} catch (Exception e) {
			updateDataSynStatusAndMsgOnline(viewName,SYN_DATA_STATE_STOP,"同步数据失败"+e,threadId,userId);  //更新数据同步状态为stop
		}
	}
	
	/**
	 * 同步视图表数据，真正逻辑执行过程<br/>
	 * @param threadId 实时日志的线程名称
	 * @param viewName 数据库视图名称
	 */
	@Transactional
	public String synViewTableDatas(String threadId,String viewName,String userId,String selectSql) {
		// Reloaded inside the transaction so the sync type and key columns are current.
		ViewToTable viewToTable = selectByPrimaryKey(viewName); //重新获取最新的配置
				
		updateDataSynStatusAndMsgOnline(viewName,SYN_DATA_STATE_START,"开始同步数据",threadId,userId);  //1.更新同步状态为start
		
		if(null==viewToTable || StringUtils.isBlank(viewToTable.getKeyColumns())) {
			updateDataSynStatusAndMsgOnline(viewName,SYN_DATA_STATE_STOP,"同步数据失败,主键配置信息不能为空",threadId,userId);  //更新同步状态为stop
			return null;//在方法内已处理,其他情况在外面处理
		}
		
		//同步类型 全量同步-S,增量同步-I,删除-D
		String dataSynType = viewToTable.getDataSynType();
		
		if("D".equals(dataSynType)) {
			onlineLogService.info(threadId, "清空表数据", userId);
			Long startTime = new Date().getTime();
			String dataClearSql = "truncate table "+ viewName;
			// DB2 takes DELETE FROM instead of truncate here.
			if(JdbcSupportDAO.getDbType().equals(DBType.db2)){
				dataClearSql = "DELETE FROM " + viewName;
			}
			JdbcSupportDAO.getJesJdbcTemplate().execute(dataClearSql);
			onlineLogService.info(threadId, "开始插入数据......", userId);
			// Without a column list the insert fills columns by position, so the select's column
			// order must match the table's.
			String dataSynSql = "insert into " + viewName +" select t.* from ("+selectSql+") t";
			JdbcSupportDAO.getJesJdbcTemplate().execute(dataSynSql);
			//记录结束时间和状态
			Long useTime =  new Date().getTime()-startTime;
			updateDataSynStatusAndMsgOnline(viewName,SYN_DATA_STATE_FINISH,"同步数据完成,类型:"+dataSynType+",数据同步耗时:"+useTime+"毫秒",threadId,userId);  //更新同步状态为finish
		}else if("I".equals(dataSynType)) {
			onlineLogService.info(threadId, "开始更新数据......", userId);
			// With keys "ID, DT" on view V, wherePath becomes " where  t.ID=V.ID and t.DT=V.DT
			// and"; cutting 4 characters drops the last " and" and the ")" closes the EXISTS.
			String dataSynSql = "insert into " + viewName +" select t.* from ("+selectSql+") t where not EXISTS (select 1 from "+viewName;
			String deleteSql = "delete from "+viewName+" where not EXISTS (select 1 from ("+selectSql+") t ";
			StringBuffer wherePath = new StringBuffer(" where ");
			for(String column : viewToTable.getKeyColumns().split(",")) {
				column = column.trim();
				wherePath.append(" t." + column +"=" + viewName + "." + column + " and");
			}
			dataSynSql += wherePath.substring(0, wherePath.length()-4) +")";
			deleteSql += wherePath.substring(0, wherePath.length()-4) +")";//去掉最后一个" and"
			
			onlineLogService.info(threadId, "删除多余数据......", userId);
			Long startTime = new Date().getTime();
			// The delete runs first, removing rows whose key left the select, then rows with new
			// keys are inserted; a row whose key still exists keeps its old non-key values.
			JdbcSupportDAO.getJesJdbcTemplate().execute(deleteSql);
			onlineLogService.info(threadId, "插入缺少数据 ......", userId);
			JdbcSupportDAO.getJesJdbcTemplate().execute(dataSynSql);
			Long useTime =  new Date().getTime()-startTime;
			updateDataSynStatusAndMsgOnline(viewName,SYN_DATA_STATE_FINISH,"同步数据完成,类型:"+dataSynType+",数据同步耗时:"+useTime+"毫秒",threadId,userId);  //更新同步状态为finish
		}else {
			onlineLogService.info(threadId, "开始查找差异数据......", userId);
			String[] keyColumns = viewToTable.getKeyColumns().split(",");
			String findInsertDataSql = " select t.* from ("+selectSql+") t where not EXISTS (select 1 from "+viewName;
			// Only the key columns of rows to remove are fetched, since deleteDatas deletes by key
			// alone.
			String findDeleteDataSql = "select " + viewToTable.getKeyColumns() +" from "+viewName+" where not EXISTS (select 1 from ("+selectSql+") t ";
			StringBuffer wherePath = new StringBuffer(" where ");
			for(String column : keyColumns) {
				column = column.trim();
				wherePath.append(" t." + column +"=" + viewName + "." + column + " and");
			}
			findInsertDataSql+= wherePath.substring(0, wherePath.length()-4)+")";
			findDeleteDataSql += wherePath.substring(0, wherePath.length()-4)+")";//去掉最后一个" and"
			
			// Both difference sets are loaded fully into memory before anything is written.
			List<Map<String,Object>> insertDataList = JdbcSupportDAO.getJdbcTemplate().queryForList(findInsertDataSql);
			List<Map<String,Object>> deleteDataList = JdbcSupportDAO.getJdbcTemplate().queryForList(findDeleteDataSql);
			onlineLogService.info(threadId, "开始更新数据......需要插入"+(null==insertDataList?0:insertDataList.size())+"条数据,删除"+(null==deleteDataList?0:deleteDataList.size())+"条数据", userId);
			
			Long startTime = new Date().getTime();
			deleteDatas(deleteDataList, viewToTable);
			insertDatas(insertDataList,viewToTable);
			Long useTime =  new Date().getTime()-startTime;
			updateDataSynStatusAndMsgOnline(viewName,SYN_DATA_STATE_FINISH,"同步数据完成(插入"+(null==insertDataList?0:insertDataList.size())+"条数据,删除"+(null==deleteDataList?0:deleteDataList.size())+"条数据)"+",类型:"+dataSynType+",数据同步耗时:"+useTime+"毫秒",threadId,userId);  //更新同步状态为finish
		}
		// Always returns null; outcomes are only recorded in the record and the online log.
		return null;
	}
	
	/**
	 * 执行删除数据
	 * @param deleteDataList
	 * @param viewToTable
	 */
	@SuppressWarnings("unchecked")
	private void deleteDatas(List<Map<String,Object>> deleteDataList,ViewToTable viewToTable) {
		
		// Returns early when there is nothing to delete.
		if(null==deleteDataList || deleteDataList.size()==0 || null == viewToTable.getKeyColumns().split(",") || viewToTable.getKeyColumns().split(",").length==0 ) {
			return;
		}
		// With keys "ID, DT" this gives "delete from V where ID=? and DT=?" after the last " and"
		// is cut.
		StringBuffer sqlBuffer = new StringBuffer("delete from "+viewToTable.getViewName()+" where");
		for(String column : viewToTable.getKeyColumns().split(",")) {
			column = column.trim();
			sqlBuffer.append(" ").append(column).append("=? and");
		}
		String sql = sqlBuffer.substring(0, sqlBuffer.length()-4);//去掉最后一个" and"
		List<Object[]> values = new ArrayList<Object[]>();
		for(Map deleteData : deleteDataList) {
		    List<Object> value = new LinkedList<Object>();
		    for(String column : viewToTable.getKeyColumns().split(",")) {
		    	column = column.trim();
		        // Spring's queryForList maps are keyed case-insensitively by column label, so the
		        // trimmed configured name finds the value.
		        value.add(deleteData.get(column));
		    }
		    values.add(value.toArray());
		}
		// One parameter array per row, bound in the same key order as the placeholders.
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql,values);
	}
	
	/**
	 * 执行插入数据
	 * @param insertDataList
	 * @param viewToTable
	 */
	@SuppressWarnings("unchecked")
	private void insertDatas(List<Map<String,Object>> insertDataList,ViewToTable viewToTable) {
		if(null==insertDataList || insertDataList.size()==0) {
			return;
		}
		// The column list comes from a zero-row select on the table, so the insert names every
		// table column.
		List<String> fields = JdbcSupportDAO.getFieldName("select * from "+viewToTable.getViewName()+" where (1=2)");
		
		StringBuffer fieldSqlBuffer = new StringBuffer("insert into "+viewToTable.getViewName()+" (");
		StringBuffer valueSqlBuffer = new StringBuffer(" values (");
		for(String column : fields) {
			fieldSqlBuffer.append(column+", ");
			valueSqlBuffer.append("?, ");
		}
		// Cutting 2 characters drops the trailing ", ", e.g. columns A and B give "insert into V
		// (A, B) values (?, ?)".
		String sql = fieldSqlBuffer.substring(0, fieldSqlBuffer.length()-2) +")"+ valueSqlBuffer.substring(0, valueSqlBuffer.length()-2) +")";
		
		List<Object[]> values = new ArrayList<Object[]>();
		for(Map insertData : insertDataList) {
		    List<Object> value = new LinkedList<Object>();
		    for(String column : fields) {
		        // Map.get gives null for a column missing from a row; checkSynViewTableDatas has
		        // already required the select and table columns to match.
		        value.add(insertData.get(column));
		    }
		    values.add(value.toArray());
		}
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql,values);
	}

	/**
	 * 判断 是否可以更新数据，如果不合法记录不合法原因并改变状态
	 * @param threadId 实时日志的线程名称
	 * @param userId 
	 * @param tempViewSql 
	 */
	private boolean checkSynViewTableDatas(String threadId,String userId,String viewName,List<String> tempViewSql) {
		// The checks run in order: config exists, flag Y, not already syncing, saved script
		// exists, same columns, table exists, keys present.
		ViewToTable checkViewToTable = selectByPrimaryKey(viewName);
		//检查数据库中是否有相应视图配置记录
		if(null==checkViewToTable){
			onlineLogService.info(threadId, "未找到视图["+viewName+"]的配置信息", userId);
			return false;
		}
		// The stored name replaces the argument so resId and SQL use the stored case.
		viewName = checkViewToTable.getViewName();  //保留正确大小写
		//检查数据库中配置记录的状态是否是物化状态Y
		if(!CONVERT_TABLE_FLAG_Y.equals(checkViewToTable.getConvertToTableFlag())) {
			onlineLogService.info(threadId, "参数错误，视图["+viewName+"]未成功物化，不能更新数据", userId);
			return false;
		}
		//检查数据同步状态为同步中start则不能进行第二次同步start
		if(StringUtil.isNotBlank(checkViewToTable.getDataSynStatus()) && checkViewToTable.isSyning()) {
			onlineLogService.info(threadId, "参数错误，表["+viewName+"]正在更新数据", userId);
			return false;
		}
		//检查jes_script表中是否已存在相关视图的select语句，如果存在记录则可以执行，否则拒绝执行
		String resId =  RES_ID_PREFIX_V2T+viewName;
		String selectSql = jesScriptService.getScriptContent(resId,JES_SCRIPT_V2T_SSID,JES_SCRIPT_V2T_FORWHAT);
		if(StringUtils.isBlank(selectSql)) {
			//异常不用插入了   之前的物化或者create script的时候就插入了
			//更新数据同步状态
			updateDataSynStatusAndMsgOnline(viewName,SYN_DATA_STATE_STOP,"表["+viewName+"]在jes_script表中未找到对应记录；resId="+resId,threadId,userId);
			updateConvertToTableFlagAndMsg(viewName,CONVERT_TABLE_FLAG_N,"更新数据时发现jes_script表中无对应记录");  //数据库异常，数据丢失
			return false;
		}
		
		//检查select sql字段完整性
		//检查select sql字段 是否和表要插入的的字段（去掉一些不插入的字段）  完全相同 
		List<String> tableFilds = JdbcSupportDAO.getFieldName("select * from "+viewName+" where (1=2)");
		List<String> selectSqlFilds = JdbcSupportDAO.getFieldName(selectSql);
		// Compares count and membership, not order, with case-sensitive string equality, e.g.
		// table [A,B,C] with select [A,B] fails on size.
		if(tableFilds.size() != selectSqlFilds.size() || !tableFilds.containsAll(selectSqlFilds)) {
			//检查不相同的原因：
			//1.业务表增减字段，业务视图表重新建表，同步数据写入SQL字段尚未增加，这样导致以前写入的。
			//2.有人手动更改了同步数据SQL
			updateDataSynStatusAndMsgOnline(viewName,SYN_DATA_STATE_STOP,"表["+viewName+"]与jes_script中的sql字段不一致；resId="+resId,threadId,userId);
			updateConvertToTableFlagAndMsg(viewName,CONVERT_TABLE_FLAG_N,"更新数据时发现表与jes_script中的sql字段不一致");  //数据库异常，数据丢失
			return false;
		}
		
		// Filled before the table checks; the false returns below leave it set, but the caller
		// only reads it after true.
		tempViewSql.add(selectSql);
		//数据库检查表是否存在
		Map<String,String> viewCheckMap = JdbcSupportDAO.getViewSelectSql(checkViewToTable.getViewName());
		String checkStatus = viewCheckMap.get("status");
		
		// The object must still be a table; otherwise the sync stops and the flag drops to N.
		if(!VIEW_STATUS_TABLE.equals(checkStatus)) {
			updateDataSynStatusAndMsgOnline(viewName,SYN_DATA_STATE_STOP,"同步数据时，未找到表["+viewName+"]",threadId,userId);
			updateConvertToTableFlagAndMsg(viewName,CONVERT_TABLE_FLAG_N,"更新数据时发现表不存在");  //数据库异常，数据丢失
			return false;
		}else {
			//检查主键存在不存在    主键key存在的功能限制  不然不好处理
			if(!checkFildsInTable(viewName,checkViewToTable.getKeyColumns())) {
				updateDataSynStatusAndMsgOnline(viewName,SYN_DATA_STATE_STOP,"主键列["+checkViewToTable.getKeyColumns()+"]不全在表里["+viewName+"]",threadId,userId);
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Pushes the message to the online log, then stores the status on the record.
	 */
	@SuppressWarnings("deprecation")
	private void updateDataSynStatusAndMsgOnline(String viewName,String dataSynStatus,String lastDataSynMsg,String threadId,String userId) {
		onlineLogService.info(threadId, lastDataSynMsg, userId);
		updateDataSynStatusAndMsg(viewName,dataSynStatus,lastDataSynMsg);
	}
	/**
	 * The record is new, so its server name is always blank and this server's name is always
	 * written, which reloadFailedSynData relies on to find its own rows.
	 */
	private void updateDataSynStatusAndMsg(String viewName,String dataSynStatus,String lastDataSynMsg) {
		ViewToTable updateViewToTable = new ViewToTable();
		updateViewToTable.setViewName(viewName);
		// One timestamp serves both as the finish time and as the message prefix.
		String timeStr = DateUtil.getNowTime();
		updateViewToTable.setDataSynStatus(dataSynStatus);
		// The finish time is set for every status except stop and start, so a finished sync
		// records when it ended.
		if(!SYN_DATA_STATE_STOP.equals(dataSynStatus) && !SYN_DATA_STATE_START.equals(dataSynStatus)) {
			updateViewToTable.setLastDataSynFinishTime(timeStr);
		}
		if(StringUtil.isBlank(updateViewToTable.getServerName())) {
			updateViewToTable.setServerName(clusterService.whoAmI().getServerName());
		}
		updateViewToTable.setLastDataSynMsg("["+timeStr+"]"+lastDataSynMsg);
		viewToTableMapper.updateByPrimaryKeySelective(updateViewToTable);
	}
	
	/**
	 * 同步实际库与表视图配置记录,写入到表中（有就跳过，没有就插入）<br/>
	 */
	public String synViewToTables() {
		// Reads the names of the views currently in the database.
		List<String> dbViews = JdbcSupportDAO.queryDbViewNames();
		if(null==dbViews || dbViews.size()<=0) {
			return "数据库中无视图信息";
		}
		
		List<String> viewToTableNameList = viewToTableMapper.selectAllViewToTableNames();
		
		List<String> insertViewToTableNames = new ArrayList<String>();
		List<String> continueViewToTableNames = new ArrayList<String>();
		
		for(String viewName : dbViews) {
			// Exact string match, so a name differing only in case is inserted as a new record.
			if(viewToTableNameList.contains(viewName)) {
				continueViewToTableNames.add(viewName);
			}else {
				ViewToTable viewToTable = initViewToTableByDBViewName(viewName);
				viewToTableMapper.insertSelective(viewToTable);
				insertViewToTableNames.add(viewName);
			}
		}
		// The message lists newly added names, then names skipped because a record already
		// existed.
		String msg = "操作完成";
		if(insertViewToTableNames.size()>0) {
			msg = msg + ";新增："+insertViewToTableNames;
		}
		if(continueViewToTableNames.size()>0) {
			msg = msg + ";已存在,未修改"+continueViewToTableNames;
		}
		return msg;
	}
	
	/**
	 * 通过视图名称初始化ViewToTable信息
	 * @param viewName 视图名称
	 * @return ViewToTable数据类
	 */
	private ViewToTable initViewToTableByDBViewName(String viewName) {
		ViewToTable viewToTable = new ViewToTable();
		viewToTable.setViewName(viewName);
		viewToTable.setConvertToTableFlag(CONVERT_TABLE_FLAG_N);
		String sql = "select * from " + viewName +" where (1=2)";
		
		// The zero-row select returns the view's column names without reading data.
		List<String> fields = JdbcSupportDAO.getFieldName(sql);
		// The default key is the first 8 columns, e.g. 10 columns keep the first 8 and 3 columns
		// keep all 3.
		if(fields.size()>8){
			viewToTable.setKeyColumns(StringUtils.join(fields.subList(0, 8),","));
		}else {
			viewToTable.setKeyColumns(StringUtils.join(fields,","));
		}
		viewToTable.setViewSort(20);
		viewToTable.setDataSynStatus(SYN_DATA_STATE_UNSYN);
		// Type S sends later syncs to the in-memory difference branch.
		viewToTable.setDataSynType("S");
		return viewToTable;
	}
	
	/**
	 * 同步所有视图（配置表中已有）数据API  上面有一个类似方法      只同步视图配置表中数据   通过配置表进行数据同步
	 */
	public String synViewTableDatas() {
		List<String> canConverdionViews = viewToTableMapper.selectViewToTableNamesByConventFlag(CONVERT_TABLE_FLAG_Y);
		if(null==canConverdionViews || canConverdionViews.size()==0) {
			return "无可以进行数据同步的记录";
		}
		// The names are joined with commas here and split again by the String overload.
		return synViewTableDatas(StringUtils.join(canConverdionViews,","));
	}
	
	/**
	 * 同步视图（配置表中已有）数据API,主要是以数据库视图名称viewName来进行数据同步
	 * @param viewNames 数据库视图名称
	 */
	public String synViewTableDatas(String viewNames) {
		
		if(StringUtils.isBlank(viewNames)) {
			return "视图 配置名称不能为空！";
		}
		
		List<String> successViewNames = new ArrayList<String>();
		List<String> failViewNames = new ArrayList<String>();
		// Each requested name is checked against the current Y list; a name not in it goes to the
		// failed list untouched.
		List<String> canConverdionViews = viewToTableMapper.selectViewToTableNamesByConventFlag(CONVERT_TABLE_FLAG_Y);
		// All views in this call share one log thread id built from this prefix and
		// DateUtil.getToday3().
		String threadId = "vttTest_" +DateUtil.getToday3();
		for(String viewName : viewNames.split(",")) {
			viewName = viewName.trim();
			if(canConverdionViews.contains(viewName)) {
				// Runs as user "system"; a name counts as done once the call returns, because the
				// three-argument overload records check and sync failures in the record and log
				// instead of throwing them.
				synViewTableDatas(threadId, viewName, "system");
				successViewNames.add(viewName);
			}else {
				failViewNames.add(viewName);
			}
		}
		String msg = "";
		if(successViewNames.size()>0) {
			msg = msg + successViewNames + "处理完成；";
		}
		if(failViewNames.size()>0) {
			msg = msg + failViewNames + "配置信息不存在或不为可物化状态；";
		}
		return msg;
	}
}
