/*
 * A Spring MVC controller behind an admin page that manages SsDataSource rows and works with the
 * databases those rows describe. It lists, adds, edits, deletes and resets entries, tests
 * connections and lists table names. It runs ad-hoc SQL, imports an .xls sheet into a table, and
 * exports query results either as SQL text or as a zip of large-column values. Requests that touch
 * a target database open their own Connection and release it in a finally block, mostly through
 * getConnectionByType and closConnection. Stored passwords are kept in EncryptUtil-encrypted form
 * and decrypted just before connecting. After an edit or a reset, muliDatasourceService.reset is
 * called with the data source name.
 */
package jes.ioc.web.c.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletResponse;

import jes.ext.entity.SsDataSource;
import jes.ioc.dao.ext.SsDataSourceMapper;
import jes.ioc.s.ext.DataSourceService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.DBType;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.MuliDatasourceService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;
import jes.utils.EncryptUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.ZipUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class DataSourceController {
	/**
	 * Serves listing, editing, deleting and the selectByPrimaryKey lookups; ssDataSourceMapper
	 * below has the same type and serves adding and the properties sync through
	 * selectByPrimaryKeys.
	 */
	@Autowired
	private SsDataSourceMapper dataSourceMapper;
	@Autowired
	private ExcelExportService excelExportService;
	/**
	 * Reads and writes one column of one row for the file upload and download endpoints.
	 */
	@Autowired
	private SysSpringJdbcDAO sysSpringJdbcDAO;
	@Autowired
	private SsDataSourceMapper ssDataSourceMapper;
	@Autowired
	private MuliDatasourceService muliDatasourceService;
	/**
	 * Decides which column types count as large (isBigCol) and does the temp-file, export and
	 * Excel import work.
	 */
	@Autowired
	private DataSourceService dataSourceService;

	private final Logger logger = Logger
			.getLogger(DataSourceController.class);

	/**
	 * Collects the SS_ID of every subsystem whose SS_SUBJECT is not 'GROUP' and passes the list to
	 * the page template under "subsystemSsId". The merged template text goes to the view
	 * "nojspDownload" in the "content" model entry.
	 */
	@RequestMapping(value = "dataSourceManager.do", params = "f=BSYS.0404")
	public String toPage(ModelMap mm) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("subsystemSsId", JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select SS_ID as SSID from jes_sub_system s where SS_SUBJECT!='GROUP'"));
		mm.put("content",
				TextTemplateUtil.mergingByClassPath(
						"vm/ext/dataSourceManager.js", map));
		return "nojspDownload";
	}

	@RequestMapping(value = "listDataSource.ajax", params = "f=BSYS.0404")
	@ResponseBody
	public HashMap<String, Object> listDataSource() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("listDataSource", dataSourceMapper.getAll());
		return result;
	}

	@RequestMapping(value = "editDataSource.ajax", params = "f=BSYS.0404.edit", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> editData(SsDataSource dataSource,
			@RequestParam("newPassword") String newPassword) {
		Map<String, Object> result = new HashMap<String, Object>();
		SsDataSource sds = dataSourceMapper.selectByPrimaryKey(
				dataSource.getSsId(), dataSource.getDsName());
		if (sds != null) {
			// All compared values are called through equals on the submitted bean, so the form
			// must post every one of these properties. The branch counts as "no change" only when
			// every field matches and no new password was typed.
			if (dataSource.getDsType().equals(sds.getDsType())
					&& dataSource.getNameOrUrl()
							.equals(sds.getNameOrUrl())
					&& dataSource.getDriverName().equals(sds.getDriverName())
					&& dataSource.getJdbcUsername().equals(sds.getJdbcUsername())
					&& dataSource.getEnable().equals(sds.getEnable())
					&& dataSource.getDsName().equals(sds.getDsName())
					&& newPassword.equals("")
					&& dataSource.getValidTable().equals(sds.getValidTable())
					&& dataSource.getInitialSize().equals(sds.getInitialSize())
					&& dataSource.getMaxActive().equals(sds.getMaxActive())
					&& dataSource.getMaxWait().equals(sds.getMaxWait())) {
				result.put("success", "false");
			} else {
				// An empty newPassword leaves jdbcPassword exactly as it was bound from the
				// request, while a non-empty one is encrypted before it is stored.
				if (!newPassword.equals("")) {
					dataSource.setJdbcPassword(EncryptUtil.encrypt(newPassword));
				}
				dataSourceMapper.updateByPrimaryKeySelective(dataSource);
				// Runs after the row is written and uses the name from the submitted bean. For
				// example, changing only maxActive from 10 to 20 updates the row, resets that name
				// and returns "true".
				muliDatasourceService.reset(dataSource.getDsName());
				result.put("success", "true");
			}
		} else {
			result.put("success", "false");
		}
		return result;
	}

	/**
	 * Connection check that expects jdbcPassword in encrypted form, because it is decrypted with
	 * no plaintext fallback. JDBC opens and then closes a DriverManager connection, and JNDI looks
	 * up a DataSource by name. Any exception gives "error", and a dsType other than JDBC or JNDI
	 * also gives "error".
	 */
	@RequestMapping(value = "jdbcText.ajax", params = "f=BSYS.0404", method = RequestMethod.POST)
	@ResponseBody
	public String jdbcText(@RequestParam("driverName") String driverName,
			@RequestParam("nameOrUrl") String nameOrUrl,
			@RequestParam("jdbcUsername") String jdbcUsername,
			@RequestParam("jdbcPassword") String jdbcPassword,
			@RequestParam("dsType") String dsType) {
		if ("JDBC".equals(dsType)) {
			Connection cn = null;
			try {
				Class.forName(driverName);
				cn = DriverManager.getConnection(nameOrUrl, jdbcUsername,
						EncryptUtil.decrypt(jdbcPassword));
			} catch (Exception e) {
				logger.error("jdbcText(String, String, String, String)", e);
				logger.error("配置数据库连接参数时出现的异常：", e);
				return "error";
			} finally {
				if (cn != null) {
					try {
						cn.close();
					} catch (SQLException e) {
						logger.error("关闭数据库连接参数时出现的异常：", e);
					}
				}
			}
			return "success";
		} else if ("JNDI".equals(dsType)) {
			Connection cn = null;
			try {
				javax.naming.Context ctx = new InitialContext();
				// The lookup is handed to SafeUtil.executeQuietly as expression text along with
				// name/value pairs for ctx and nameOrUrl, and the result is cast to DataSource.
				javax.sql.DataSource ds = (javax.sql.DataSource) SafeUtil
						.executeQuietly("ctx.lookup(nameOrUrl)", "ctx", ctx,
								"nameOrUrl", nameOrUrl);
				cn = ds.getConnection();
			} catch (Exception e) {
				logger.error("testDatabaseConnection(String, String, String, String, String)",
						e);
				return "error";
			} finally {
				try {
					cn.close();
				} catch (Exception e) {
					logger.warn("testDatabaseConnection(String, String, String, String, String) - exception ignored",
							e);
				}
			}
			return "success";
		}
		return "error";
	}

	/**
	 * Builds a two-level tree for the table picker. The root has id "0000" and each matching table
	 * becomes a child of it. It returns null on any exception, so the client receives an empty
	 * body rather than an empty tree.
	 */
	@RequestMapping(value = "getUserTableTree.ajax", params = "f=BSYS.0404")
	@ResponseBody
	public TreeModel userTableTree(
			@RequestParam("driverName") String driverName,
			@RequestParam("nameOrUrl") String nameOrUrl,
			@RequestParam("jdbcUsername") String jdbcUsername,
			@RequestParam("jdbcPassword") String jdbcPassword,
			@RequestParam("dsType") String dsType,
			@RequestParam("searchText") String text,
			@RequestParam(value = "dbType", required = false) String dbType) {
		Connection cn = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			// JNDI lookup failures are only logged here, which leaves cn null. The later
			// createStatement then fails and is caught by the outer handler, so the method returns
			// null.
			if ("JDBC".equals(dsType)) {
				cn = getConnection(driverName, nameOrUrl, jdbcUsername,
						EncryptUtil.decrypt(jdbcPassword));
			} else if ("JNDI".equals(dsType)) {
				javax.naming.Context ctx = null;
				try {
					ctx = new InitialContext();
					javax.sql.DataSource ds = (javax.sql.DataSource) SafeUtil
							.executeQuietly("ctx.lookup(nameOrUrl)", "ctx",
									ctx, "nameOrUrl", nameOrUrl);
					cn = ds.getConnection();
				} catch (Exception e) {
					logger.warn("userTableTree(String, String, String, String, String) - exception ignored",
							e);
				}
			}
			TreeModel result = new TreeModel();
			TreeNodeModel node = new TreeNodeModel();
			List<String> list = new ArrayList<String>();
			node.setId("0000");
			node.setText("表");
			result.addNode(node, null);
			st = cn.createStatement();
			DBType dbtypes = null;
			String schema = jdbcUsername;
			// The driver class name is tested in this order with a case-sensitive contains. For
			// example, "com.ibm.db2.jcc.DB2Driver" matches "db2". Any driver matching none of the
			// three is treated as MySQL, whose schema comes from the URL rather than the user
			// name.
			if (driverName.contains("db2")) {
				dbtypes = DBType.db2;
			} else if (driverName.contains("oracle")) {
				dbtypes = DBType.oracle;
			} else if (driverName.contains("sqlserver")) {
				dbtypes = DBType.sqlserver;
			} else {
				dbtypes = DBType.mysql;
				schema = nameOrUrl.substring(nameOrUrl.lastIndexOf("/") + 1);
				// The test is > 0 rather than >= 0, so a '?' right after the slash is not cut.
				if (schema.indexOf('?') > 0) {
					schema = schema.substring(0, schema.indexOf('?'));
				}
			}
			String tablesSql = JdbcUtil.getTablesSql(dbtypes, schema, "");
			// Only the first column of the catalogue query is read, and it is taken as the table
			// name.
			rs = (ResultSet) SafeUtil.executeQuietly("st.executeQuery(tablesSql);",
					"st", st, "tablesSql", tablesSql);
			while (rs.next()) {
				// Blank or whitespace-only search text keeps every table. Otherwise the match is a
				// case-insensitive substring, so "ord" keeps "ORDERS" and "T_ORDER_ITEM".
				if (!text.trim().equals("")) {
					if (rs.getString(1).toUpperCase()
							.contains(text.toUpperCase())) {
						list.add(rs.getString(1));
					}
				} else {
					list.add(rs.getString(1));
				}
			}
			if (list.size() > 0) {
				// Collections.sort uses natural String order, so upper-case names sort before
				// lower-case ones.
				Collections.sort(list);
				for (String s : list) {
					TreeNodeModel node1 = new TreeNodeModel();
					node1.setId(s);
					node1.setText(s);
					result.addNode(node1, "0000");
				}
			}
			return result;
		} catch (Exception e) {
			logger.error("配置数据库连接参数时出现的异常：", e);
			logger.error("", e);
			return null;
		} finally {
			closConnection(cn, st, rs);
		}
	}

	/**
	 * Runs one statement typed by the user against the chosen data source. A query returns
	 * Ext-style column headers, the field names, rows capped at maxTotal, and a "flag" set when
	 * any large column exists. Any other statement returns its update count as a string. Failures
	 * come back as a map whose "error" holds the exception class name, a newline and the message.
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "sqlQuery.ajax", params = "f=BSYS.0404")
	@ResponseBody
	public Map<String, Object> sqlQuery(@RequestParam("sql") String sql,
			@RequestParam("driverName") String driverName,
			@RequestParam("nameOrUrl") String nameOrUrl,
			@RequestParam("jdbcUsername") String jdbcUsername,
			@RequestParam("jdbcPassword") String jdbcPassword,
			@RequestParam("dsType") String dsType,
			@RequestParam("maxTotal") int maxTotal) {
		String mysql = sql.trim();
		Connection cn = null;
		Statement st = null;
		ResultSet re = null;
		Map<String, Object> result = new HashMap<String, Object>();
		List<String> field = new ArrayList<String>();
		List<EasyMap<String, String>> fieldheader = new ArrayList<EasyMap<String, String>>();
		Integer marker = 0;
		cn = getConnectionByType(driverName, nameOrUrl, jdbcUsername,
				jdbcPassword, dsType);
		if (cn == null) {
			return (Map<String, Object>) new EasyMap().putValue("error",  MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DataSourceController.sjklj", null, "数据库连接配置错误。请配置好后再尝试该操作", null) + "！！");
		}
		// Only text starting with SELECT after trimming is treated as a query. For example, "WITH
		// t AS (...) SELECT ..." goes down the executeUpdate branch.
		if (mysql.toUpperCase().startsWith("SELECT")) {
			List<Map<String, Object>> queryTable = null;
			Map<String, Object> row = null;
			boolean flag;
			try {
				queryTable = new LinkedList<Map<String, Object>>();
				st = cn.createStatement();
				re = (ResultSet) SafeUtil.executeQuietly("st.executeQuery(mysql);",
						"st", st, "mysql", mysql);
				ResultSetMetaData res = re.getMetaData();
				int count = res.getColumnCount();
				flag = false;
				// This first pass only sets flag, and the second pass builds the headers. Large
				// columns get an "actioncolumn" header whose tooltip is "< TYPE >".
				for (int i = 1; i <= count; i++) {
					if (dataSourceService.isBigCol(res.getColumnTypeName(i))) {
						flag = true;
					}
				}
				for (int i = 1; i <= count; i++) {
					field.add(res.getColumnName(i));
					if (dataSourceService.isBigCol(res.getColumnTypeName(i))) {
						fieldheader.add(new EasyMap()
								.putValue("xtype", "actioncolumn")
								.putValue("text", res.getColumnName(i))
								.putValue("dataIndex", res.getColumnName(i))
								.putValue("tooltip",
										"< " + res.getColumnTypeName(i) + " >"));
					} else {
						fieldheader.add(new EasyMap()
								.putValue("text", res.getColumnName(i))
								.putValue("dataIndex", res.getColumnName(i)));
					}
				}
				while (re.next()) {
					// The pre-increment makes marker the 1-based row number. With maxTotal 100,
					// rows 1 to 100 are kept and reading the 101st stops the loop. A maxTotal of 0
					// or less returns the headers with an empty list.
					if (++marker <= maxTotal) {
						row = new HashMap<String, Object>();
						for (int i = 1; i <= count; i++) {
							// Large-column values are never fetched. The cell holds the "< TYPE >"
							// placeholder instead, which the client pairs with the action column.
							if (dataSourceService
									.isBigCol(res.getColumnTypeName(i))) {
								row.put(res.getColumnName(i),
										"< " + res.getColumnTypeName(i) + " >");
							} else {
								row.put(res.getColumnName(i),
										re.getObject(i));
							}
						}
						queryTable.add(row);
					} else {
						break;
					}
				}
				result.put("flag", flag);
				result.put("fieldheader", fieldheader);
				result.put("fields", field);
				result.put("listTable", queryTable);
				return result;
			} catch (Exception e) {
				logger.error("sqlQuery(String, String, String, String, String, String)", e);
				return (Map<String, Object>) new EasyMap().putValue("error", e.getClass().getName()
								+ "\n" + e.getMessage());
			} finally {
				closConnection(cn, st, re);
			}
		} else {
			try {
				st = cn.createStatement();
				marker = (Integer) SafeUtil.executeQuietly("st.executeUpdate(mysql);",
						"st", st, "mysql", mysql);
				// The update count from executeUpdate is returned as text under "nonQueryTable",
				// for example "3" after deleting three rows.
				result.put("nonQueryTable", marker.toString());
				return result;
			} catch (Exception e) {
				logger.error("sqlQuery(String, String, String, String, String, String)", e);
				return (Map<String, Object>) new EasyMap().putValue("error", e.getClass().getName()
								+ "\n" + e.getMessage());
			} finally {
				closConnection(cn, st, re);
			}
		}
	}

	/**
	 * Expects a plaintext password, because callers decrypt before calling. Loading the driver
	 * class first registers it with DriverManager. Any failure is logged and turned into null, so
	 * callers must check for null.
	 */
	public Connection getConnection(String driverName, String nameOrUrl,
			String jdbcUsername, String jdbcPassword) {
		Connection cn = null;
		try {
			Class.forName(driverName);
			cn = DriverManager.getConnection(nameOrUrl, jdbcUsername,
					jdbcPassword);
			return cn;
		} catch (Exception e) {
			logger.error("getConnection(String, String, String, String)", e);
			logger.error("配置数据库连接参数时出现的异常：", e);
			return null;
		}
	}

	/**
	 * Closes the ResultSet, then the Statement, then the Connection, each in its own try. A failed
	 * close is logged and does not stop the later closes, and null arguments are skipped.
	 */
	public void closConnection(Connection cn, Statement st, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				logger.error("ResultSet结果集关闭失败：", e);
			}
		}
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				logger.error("Statement关闭失败：", e);
			}
		}
		if (cn != null) {
			try {
				cn.close();
			} catch (SQLException e) {
				logger.error("数据库关闭失败：", e);
			}
		}
	}

	/**
	 * Unlike jdbcText, this requires all JDBC fields to be non-null and accepts either an
	 * encrypted or a plaintext password. When decrypt returns null, the text as typed is used. For
	 * example, a fresh password typed into the add form can be tested before it is ever encrypted.
	 */
	@RequestMapping(value = "testDatabaseConnection.ajax", params = "f=BSYS.0404")
	@ResponseBody
	public String testDatabaseConnection(
			@RequestParam("driverName") String driverName,
			@RequestParam("nameOrUrl") String nameOrUrl,
			@RequestParam("jdbcUsername") String jdbcUsername,
			@RequestParam("jdbcPassword") String jdbcPassword,
			@RequestParam("dsType") String dsType) {
		if ("JDBC".equals(dsType) && driverName != null && nameOrUrl != null
				&& jdbcUsername != null && jdbcPassword != null) {
			String password = EncryptUtil.decrypt(jdbcPassword);
			if (password == null && jdbcPassword != null)
				password = jdbcPassword;
			Connection cn = null;
			try {
				Class.forName(driverName);
				cn = DriverManager.getConnection(nameOrUrl, jdbcUsername,
						password);
			} catch (Exception e) {
				logger.error("testDatabaseConnection(String, String, String, String, String, String, String)",
						e);
				logger.error("jdbc配置数据库连接参数时出现的异常：", e);
				return "error";
			} finally {
				if (cn != null) {
					try {
						cn.close();
					} catch (SQLException e) {
						logger.error("关闭数据库连接参数时出现的异常：", e);
					}
				}
			}
			return "success";
		} else if ("JNDI".equals(dsType) && nameOrUrl != null) {
			Connection cn = null;
			try {
				javax.naming.Context ctx = new InitialContext();
				javax.sql.DataSource ds = (javax.sql.DataSource) SafeUtil
						.executeQuietly("ctx.lookup(nameOrUrl)", "ctx", ctx,
								"nameOrUrl", nameOrUrl);
				cn = ds.getConnection();
			} catch (Exception e) {
				logger.error("testDatabaseConnection(String, String, String, String, String)",
						e);
				return "error";
			} finally {
				try {
					cn.close();
				} catch (Exception e) {
					logger.warn("testDatabaseConnection(String, String, String, String, String) - exception ignored",
							e);
				}
			}
			return "success";
		}
		return "error";
	}

	/**
	 * Inserts only when no row exists for the submitted ssId and dsName, and returns "false" for a
	 * duplicate. The password arrives as plaintext and is stored encrypted.
	 */
	@RequestMapping(value = "addDatabase.ajax", params = "f=BSYS.0404.add")
	@ResponseBody
	public Map<String, Object> addDatabase(SsDataSource dataSource) {
		Map<String, Object> result = new HashMap<String, Object>();
		SsDataSource s = ssDataSourceMapper.selectByPrimaryKeys(
				dataSource.getSsId(), dataSource.getDsName());
		if (s == null) {
			dataSource.setJdbcPassword(EncryptUtil.encrypt(dataSource
					.getJdbcPassword()));
			ssDataSourceMapper.insert(dataSource);
			result.put("success", "true");
			return result;
		}
		result.put("success", "false");
		return result;
	}

	/**
	 * The sql parameter must split on commas into exactly three parts. Part 1 is the table name
	 * and part 2 is the where text, while part 0 is not used. For example, "x,DOCS,ID=5" writes
	 * the uploaded file into the named column of DOCS where ID=5. A where text that itself
	 * contains a comma yields more parts and the upload is refused.
	 */
	@RequestMapping(value = "updateFile.do", params = "f=BSYS.0404.updata")
	@ResponseBody
	public String updateFile(@RequestParam(value = "sql") String sql,
			@RequestParam(value = "field") String field,
			@RequestParam(value = "update_file") MultipartFile file) {
		String where = "";
		String tableName = "";
		Map<String, String> map = new HashMap<String, String>();
		if (!sql.trim().isEmpty()) {
			String querysql[] = sql.split(",");
			if (querysql.length == 3) {
				tableName = querysql[1];
				where = querysql[2];
				int result = 0;
				try {
					result = sysSpringJdbcDAO.updateFile(field.trim(),
							tableName, where, file.getInputStream());
					// Success means the DAO reported at least one affected row. The answer is a
					// JSON string rather than a map.
					if (result > 0) {
						map.put("success", "true");
					} else
						map.put("success", "false");
				} catch (IOException e) {
					logger.warn(
							"updateFile(String, MultipartFile) - exception ignored",
							e);
					map.put("success", "false");
				}
			} else
				map.put("success", "false");
		} else
			map.put("success", "false");
		return StringUtil.jsonFromObject(map);
	}

	/**
	 * Uses the same three-part format as updateFile, but passes the where text before the table
	 * name to downloadFileSingle. The two DAO methods take these arguments in different orders.
	 * Nothing is written to the response when the format does not match.
	 */
	@RequestMapping(value = "downloadFile.ajax", params = "f=BSYS.0404.download")
	@ResponseBody
	public void downloadFile(@RequestParam(value = "field") String field,
			@RequestParam(value = "mysql") String sql,
			HttpServletResponse response) {
		String where = "";
		String tableName = "";
		if (!sql.isEmpty()) {
			String[] tablesql = sql.split(",");
			if (tablesql.length == 3) {
				tableName = tablesql[1];
				where = tablesql[2];
				sysSpringJdbcDAO.downloadFileSingle(field.trim(), where,
						tableName, response);
			}
		}
	}

	/**
	 * Accepts one id or a comma-separated list. The list is deduplicated in first-seen order
	 * before deleting, so "a,b,a" deletes a and b once each. The answer is "success" when at least
	 * one row in total was removed.
	 */
	@RequestMapping(value = "DatasourceDelete.ajax", params = "f=BSYS.0404.del")
	@ResponseBody
	public String deleteDasource(@RequestParam("ssId") String ssId) {
		int result = 0;
		if (ssId.contains(",")) {
			String str[] = ssId.split(",");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < str.length; i++) {
				if (!list.contains(str[i])) {
					list.add(str[i]);
				}
			}
			for (int i = 0; i < list.size(); i++) {
				String id = list.get(i);
				result += dataSourceMapper.deleteDatasource(id);
			}
		} else {
			result = dataSourceMapper.deleteDatasource(ssId);
		}
		return result > 0 ? "success" : "failure";
	}

	/**
	 * Copies the application's own connection settings from jdbc.properties on the classpath into
	 * a row with ssId "ioc" and dsName "jes". A non-empty "jndi" property makes it a JNDI entry,
	 * and otherwise jdbc.url is used.
	 */
	@RequestMapping(value = "asyncDatasource.ajax", params = "f=BSYS.0404.async")
	@ResponseBody
	public String asyncDatasource() {
		URL path = Thread.currentThread().getContextClassLoader()
				.getResource("/jdbc.properties");
		InputStream is = null;
		String t = null;
		int result = 0;
		SsDataSource dto = new SsDataSource();
		try {
			is = path.openStream();
			Properties prop = new Properties();
			prop.load(is);
			dto.setSsId("ioc");
			// Each property is passed through decrypt, and the raw value is kept when decrypt
			// returns null, so the file may hold either form.
			if (StringUtil.isEmpty(prop.getProperty("jndi"))) {
				dto.setDsType("JDBC");
				t = EncryptUtil.decrypt(prop.getProperty("jdbc.url"));
				dto.setNameOrUrl(t == null ? prop.getProperty("jdbc.url") : t);
			} else {
				dto.setDsType("JNDI");
				t = EncryptUtil.decrypt(prop.getProperty("jndi"));
				dto.setNameOrUrl(t == null ? prop.getProperty("jndi") : t);
			}
			dto.setDriverName(prop.getProperty("jdbc.driverClassName"));
			t = EncryptUtil.decrypt(prop.getProperty("jdbc.username"));
			dto.setJdbcUsername(t == null ? prop.getProperty("jdbc.username")
					: t);
			t = EncryptUtil.decrypt(prop.getProperty("jdbc.password"));
			// The password is held as plaintext at this point. It is encrypted again just before
			// the insert, so the stored form is the encrypted one whichever form the file held.
			dto.setJdbcPassword(t == null ? prop.getProperty("jdbc.password")
					: t);
			dto.setEnable("Y");
			dto.setDsName("jes");
			SsDataSource s = ssDataSourceMapper.selectByPrimaryKeys(
					dto.getSsId(), dto.getDsName());
			// An existing ("ioc","jes") row is left untouched and reported as "success" through
			// the marker 2. Any exception leaves result at 0, which reports "failure".
			if (s == null) {
				dto.setJdbcPassword(EncryptUtil.encrypt(dto.getJdbcPassword()));
				result = ssDataSourceMapper.insert(dto);
			} else
				result = 2;
		} catch (Exception e) {
			logger.error("asyncDatasource()", e);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					logger.error("asyncDatasource()", e);
				}
		}
		return result > 0 ? "success" : "failure";
	}

	/**
	 * In the request map, "tableName" holds the SELECT text, and "dsSsId" and "dsName" pick the
	 * stored data source. "fieldName" names the large column whose values are saved as files, and
	 * every other parameter is a candidate equality filter. Matching values go into per-row temp
	 * files and the rows into an export beside them, and the folder is sent zipped. It returns
	 * null because the response is written directly.
	 */
	@RequestMapping(value = "downloadBlob.do", params = "f=BSYS.0404.downloadBlob")
	public String downloadBlob(@RequestParam Map<String, String> map,
			HttpServletResponse response) {
		String tableName = map.get("tableName");
		List<Map<String, Object>> queryTable = new ArrayList<Map<String, Object>>();
		String sql = tableName;
		Connection cn = null;
		ResultSet rs = null;
		Statement st = null;
		ResultSetMetaData rsm = null;
		String name = DateUtil.getNow("yyyyMMddHHmmss");
		String exportPathName = FileUtil.TEMP_PATH_NAME + StringUtil.getUUID();
		String ssId = map.get("dsSsId");
		String dsName = map.get("dsName");
		SsDataSource ssDataSource = dataSourceMapper.selectByPrimaryKey(ssId,
				dsName);
		String fieldName = map.get("fieldName");
		cn = getConnectionByType(ssDataSource.getDriverName(),
				ssDataSource.getNameOrUrl(), ssDataSource.getJdbcUsername(),
				ssDataSource.getJdbcPassword(), ssDataSource.getDsType());
		List<String> args = new ArrayList<String>();
		try {
			// This first prepared statement exists only to read the result columns, so getSql can
			// reject filter names that are not real columns. It is closed before the filtered
			// statement is prepared.
			st = cn.prepareStatement(tableName);
			sql = getSql(map, tableName, sql, ((PreparedStatement) st).getMetaData(), args);
			st.close();
			st = cn.prepareStatement(sql);
			for (int i = 0; i < args.size(); i++) {
				((PreparedStatement) st).setString(i + 1, args.get(i));
			}
			rs = (ResultSet) SafeUtil.executeQuietly("st.executeQuery();", "st", st);
			rsm = rs.getMetaData();
			int count = rsm.getColumnCount();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 1; i <= count; i++) {
					InputStream in = null;
					if (dataSourceService.isBigCol(rsm.getColumnTypeName(i))) {
						row.put(rsm.getColumnName(i), "< "
								+ rsm.getColumnTypeName(i) + " >");
						if (fieldName.equals(rsm.getColumnName(i))) {
							in = rs.getBinaryStream(i);
							// Each file name is the timestamp, the column name and the row count
							// so far. For example, column DOC on the third row gets the suffix
							// "DOC2", because the size is taken before that row is added.
							dataSourceService.tempFile(in, name
									+ rsm.getColumnName(i) + queryTable.size(), exportPathName);
						}
					} else {
						row.put(rsm.getColumnName(i),
								rs.getObject(i));
					}
				}
				queryTable.add(row);
			}
			dataSourceService.export(queryTable, name, null, null, exportPathName);
			responseWirte(response, name, exportPathName);
			return null;
		} catch (SQLException e) {
			logger.error("downloadBlob(Map<String,String>, HttpServletResponse)", e);
			return null;
		} finally {
			closConnection(cn, st, rs);
		}
	}

	/** 附加条件只取查询结果中确有的列名，其值作为参数（两端的单引号不计）放入 args */
	public String getSql(Map<String, String> map, String tableName, String sql,
			ResultSetMetaData columns, List<String> args) throws SQLException {
		// Filter keys are matched case-insensitively against the result column names and appended
		// as typed, so only names that are real columns reach the SQL text. Their values are bound
		// as parameters in the same order the conditions are appended.
		StringBuffer where = new StringBuffer();
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= columns.getColumnCount(); i++) {
			names.add(columns.getColumnName(i).toUpperCase());
		}
		// The WHERE test is made on tableName, which downloadBlob passes equal to sql. Adding
		// "WHERE 1=1" lets every later condition start with AND. For example, "select * from T"
		// with ID='7' becomes "select * from T WHERE 1=1 AND ID=?" with args ["7"].
		if (!tableName.toUpperCase().contains("WHERE")) {
			sql = sql + " WHERE 1=1";
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			// These keys steer the request itself and are never used as filters.
			if ((!key.equals("f")) && (!key.equals("tableName"))
					&& (!key.equals("dsSsId")) && (!key.equals("dsName"))
					&& (!key.equals("fieldName"))) {
				String value = entry.getValue();
				if (names.contains(key.toUpperCase())) {
					where.append(" AND " + key + "=?");
					// One pair of surrounding single quotes is dropped, so "'7'" binds "7". A lone
					// "'" is longer than 0 but not longer than 1, so it binds as is.
					args.add(value.length() > 1 && value.startsWith("'") && value.endsWith("'")
							? value.substring(1, value.length() - 1) : value);
				}
			}
		}
		sql = sql + where;
		return sql;
	}

	/**
	 * Zips the temp folder next to itself as pathName + ".zip" and streams it as
	 * "BLOB<fileName>.zip". The folder is created first, so a query whose rows wrote no files
	 * still has a folder to zip. The zip and the folder are deleted only when the zip stream was
	 * opened.
	 */
	public void responseWirte(HttpServletResponse response,String fileName,String pathName){
		File downLoadTemp = null;
		FileInputStream zipInput = null;
		try {
			response.setContentType("application/bin");
			response.addHeader("Content-Disposition","attachment;filename=BLOB" + fileName + ".zip");
			downLoadTemp = new File(pathName);
			downLoadTemp.mkdir();
			ZipUtil.zip("", "", pathName);
			zipInput = new FileInputStream(pathName + ".zip");
			IOUtil.copy(zipInput,response.getOutputStream());
			response.flushBuffer();
		} catch (Exception e) {
			logger.warn(e);
		} finally {
			if (zipInput != null) {
				try {
					zipInput.close();
					new File(downLoadTemp + ".zip").delete();
					if (downLoadTemp!= null)
						FileUtil.deleteDir(downLoadTemp);
				} catch (IOException e) {
					if (logger.isInfoEnabled()) {
						logger.info("responseWirte(HttpServletResponse, String)");
					}
				}
			}
		}

	}

	/**
	 * Imports an .xls sheet into the table whose name is the file's base name. The connection
	 * comes from form-bound fields, and for JDBC the password is expected encrypted because
	 * getConnectionByType decrypts it. The JSON reply carries success and a message.
	 */
	@ResponseBody
	@RequestMapping(value = "dataOfTable.do", params = "f=BSYS.0404.dataOfTable")
	public String dataOfTable(@RequestParam("filePath") MultipartFile file,
							  SsDataSource ssDataSource) {
		InputStream in = null;
		Workbook wb = null;
		Connection cn = null;
		Statement st = null;
		ResultSet re = null;
		List<String> fields = null;
		String str = "";
		boolean flag = false;
		EasyResult4FormSubmit result = new EasyResult4FormSubmit();
		cn = getConnectionByType(ssDataSource.getDriverName(),
								 ssDataSource.getNameOrUrl(), ssDataSource.getJdbcUsername(),
								 ssDataSource.getJdbcPassword(), ssDataSource.getDsType());
		if (cn == null) {
			str = "数据库连接配置错误。请配置好后再尝试该操作！！";
			return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false, str));
		}
		try {
			st = cn.createStatement();
			String filename = file.getOriginalFilename();
			// The suffix test is case-sensitive and exact, so "orders.xlsx" and "ORDERS.XLS" get
			// the format message.
			if (filename.endsWith(".xls")) {
				// Everything before the last dot is the table name, so "orders.xls" gives
				// "orders".
				String name = filename.substring(0, filename.lastIndexOf("."));
				in = file.getInputStream();
				if (dataSourceService.isContanice(name)) {
					fields = dataSourceService.getFields(name, st);
					wb = WorkbookFactory.create(in);
					List<Map<String, String>> maps = dataSourceService.getDatas(wb, fields);
					result = dataSourceService.generalSql(maps, name, st);
				}else{
					str = MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DataSourceController.bbcz", null, "文件对应的表不存在，文件名应与表名一致", null);
				}
			}else{
				str = MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DataSourceController.qdr", null, "请导入后缀名为xls格式文件", null) + "!";
			}
		} catch (SQLException e1) {
			logger.error("dataOfTable(MultipartFile, String, String, String, String, String, String)", e1);
			str = MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DataSourceController.qlxgly", null, "系统 异常，请联系管理员", null) + "！！！";
		} catch (IOException e) {
			logger.error("IOException", e);
			str = MessagesSupport.getMessage("jes.ext.src.jes.ioc.web.c.ext.DataSourceController.xtyc", null, "系统异常", null);
		} finally {
			closConnection(cn, st, re);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("IOException", e);
				}
			}
		}
		// Success requires the import result to report success with no message set here. If only
		// the import failed, its own message is passed on.
		if (result.isSuccess() && str.isEmpty()) {
			flag = true;
		} else if (str.isEmpty()) {
			str = result.getMsg();
		}
		result.setMsg(str);
		result.setSuccess(flag);
		return StringUtil.jsonFromObject(result);
	}

	/**
	 * Resets each comma-separated name in order. An exception stops the loop, so later names are
	 * not reset and "false" is returned. A name listed twice is reset twice.
	 */
	@RequestMapping(value = "resetDataSource.ajax", params = "f=BSYS.0404.reset")
	@ResponseBody
	public Map<String, Object> resetDataSource(
			@RequestParam("dsNames") String dsNames) {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			String str[] = dsNames.split(",");
			for (String dsName : str) {
				muliDatasourceService.reset(dsName);
			}
			result.put("success", "true");
		} catch (Exception e) {
			logger.warn("resetDataSource(String) - exception ignored", e);
			result.put("success", "false");
		}
		return result;

	}

	/**
	 * JNDI uses only nameOrUrl. JDBC decrypts the password and delegates to getConnection. Any
	 * other dsType, a failed lookup or a failed connect returns null.
	 */
	public Connection getConnectionByType(String driverName, String nameOrUrl,
			String jdbcUsername, String jdbcPassword, String dsType) {
		Connection cn = null;
		if ("JNDI".equals(dsType)) {
			try {
				javax.naming.Context ctx = new InitialContext();
				javax.sql.DataSource ds = (javax.sql.DataSource) SafeUtil
						.executeQuietly("ctx.lookup(nameOrUrl)", "ctx", ctx,
								"nameOrUrl", nameOrUrl);
				cn = ds.getConnection();
			} catch (Exception e1) {
				logger.warn(
						"sqlQuery(String, String, String, String, String, String) - exception ignored",
						e1);
			}
		} else if ("JDBC".equals(dsType)) {
			String password = EncryptUtil.decrypt(jdbcPassword);
			cn = getConnection(driverName, nameOrUrl, jdbcUsername, password);
		}
		return cn;
	}

	/**
	 * Writes the result of a single-table SELECT to the response as SQL text named
	 * "<table>_<timestamp>.sql". A query naming zero or several tables is rejected with
	 * SQLException before any connection is opened. The download header is set before the query
	 * runs.
	 */
	@RequestMapping(value = "exportSqlData.do", params = "f=BSYS.0404.exportSqlData")
	public String exportSqlData(@RequestParam Map<String, String> map,
			HttpServletResponse response) throws Exception {
		String sql = map.get("sql");
		String tableName = getOnlyOneTableNameBySql(sql);
		if (StringUtil.isBlank(tableName))
			throw new SQLException(
					"export data sql mast be have but only one table name ! sql:"
							+ sql);
		Connection cn = null;
		ResultSet rs = null;
		Statement st = null;
		String name = DateUtil.getNow("yyyyMMddHHmmss");
		String ssId = map.get("dsSsId");
		String dsName = map.get("dsName");
		SsDataSource ssDataSource = dataSourceMapper.selectByPrimaryKey(ssId,
				dsName);
		cn = getConnectionByType(ssDataSource.getDriverName(),
				ssDataSource.getNameOrUrl(), ssDataSource.getJdbcUsername(),
				ssDataSource.getJdbcPassword(), ssDataSource.getDsType());
		DownloadUtil.makeResponseHeader(response, tableName + "_" + name
				+ ".sql");
		try {
			st = cn.createStatement();
			rs = (ResultSet) SafeUtil.executeQuietly("st.executeQuery(sql);", "st", st,
					"sql", sql);
			dataSourceService.exportSqlData(response, rs, tableName);
			return null;
		} catch (SQLException e) {
			logger.error("exportSqlData(Map<String,String>, HttpServletResponse)", e);
			return null;
		} finally {
			closConnection(cn, st, rs);
			// The buffer is flushed after closing, so whatever the export wrote is sent even when
			// the query failed.
			try {
				response.flushBuffer();
			} catch (IOException e) {
				logger.error("exportSqlData response.flushBuffer() error", e);
			}
		}
	}

	/**
	 * Returns the text between " from " and " where " after the SQL is made one line and
	 * lower-cased. For "select * from orders where id=1", the " from " match starts at index 8, so
	 * the name starts at 14 and "orders" is returned after trim. Without " where ", end is
	 * length-1 and the rest of the text is taken. A comma or " join " in the result returns null,
	 * as does a missing " from ".
	 */
	private String getOnlyOneTableNameBySql(String sql) {
		sql = JdbcUtil.makeSqlOneLineAndFormatOrderBy(sql).toLowerCase();
		int end = sql.indexOf(" where ") != -1 ? sql.indexOf(" where ") : sql
				.length() - 1;
		int start = sql.indexOf(" from ");
		if (start == -1 || start >= end) {
			return null;
		} else {
			String tableName = sql.substring(start + 6, end + 1).trim();
			if (tableName.contains(",") || tableName.contains(" join "))
				return null;
			else
				return tableName;
		}
	}
}
