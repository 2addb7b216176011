/*
 * Moves table data between the configured database and files. It lists the tables of the current
 * schema and checks names against them, reads column names from an empty probe query, turns
 * spreadsheet rows into column-to-text maps and inserts them as quoted INSERT statements, writes
 * maps into an .xls file or streams rows as INSERT script lines, and zips a folder of files into
 * an HTTP response. Table lookups use JdbcSupportDAO's shared template and database info, while
 * column reads and inserts use the caller's Statement. An import runs getDatas and then
 * generalSql, which checks the table itself and calls getFields, so map keys must match that
 * table's columns in any letter case.
 */
package jes.ioc.s.ext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 数据源导入导出类
 */
@Service
public class DataSourceService {

	/** EXCEL导出服务 */
	@Autowired
	private ExcelExportService excelExportService;

	/** 日志服务 */
	private static final Logger logger = Logger.getLogger(DataSourceService.class);

	/**
	 * 获取所有的表
	 * @return
	 */
	public List<Map<String, Object>> getAllTable() {
		// The table-list query is built for the current database type and schema with an empty
		// third argument. The query text and the named values it refers to go to
		// SafeUtil.executeQuietly, and the result is cast to a list of row maps.
		final JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		final DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		String tablesSql = JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(),dbInfo.getSchema(), "");
		return (List) SafeUtil.executeQuietly("jdbcTemplate.queryForList(tablesSql);", new Object[]{"jdbcTemplate", jdbcTemplate, "tablesSql", tablesSql});
	}
	/**
	 * 是否存在表名
	 * @param tableName 新建的表名
	 * @return
	 */
	public boolean isContanice(String tableName){
		// Scans every row without stopping at a match, upper-casing both sides, so "users" matches
		// a TABLE_NAME of "USERS". tableName must be non-null, and each row is expected to carry a
		// TABLE_NAME value.
		boolean flag=false;
		final JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		final DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		String tablesSql = JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(),dbInfo.getSchema(), "");
		List<Map<String,Object>> tableNames=(List) SafeUtil.executeQuietly("jdbcTemplate.queryForList(tablesSql);", new Object[]{"jdbcTemplate", jdbcTemplate, "tablesSql", tablesSql});
		for(Map<String,Object> mp:tableNames){
			if(mp.get("TABLE_NAME").toString().toUpperCase().equals(tableName.toUpperCase())){
				flag=true;
			}
		}
		return flag;
	}
   /**
    * 判断是否存在名为name的表（忽略大小写）
    * @return
    */
	public boolean iscontanice(String name){
		final JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		final DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		String tablesSql = JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(),dbInfo.getSchema(), "");
		List<Map<String, Object>> tableNames=(List) SafeUtil.executeQuietly("jdbcTemplate.queryForList(tablesSql);", new Object[]{"jdbcTemplate", jdbcTemplate, "tablesSql", tablesSql});
		// Same lookup as isContanice, but it stops at the first match and uses String.valueOf, so
		// a row without TABLE_NAME compares as the text "null" instead of throwing.
		return tableNames.stream().anyMatch(mp -> String.valueOf(mp.get("TABLE_NAME")).equalsIgnoreCase(name));
	}
	/**
	 * 获取数据库表的所有字段
	 * @param tableName 表名
	 * @param st Statement对象
	 * @return
	 */
	public List<String> getFields(String tableName, Statement st) {
		ResultSet resultSet = null;    		 
		List<String> fields = new ArrayList<String>();
		ResultSetMetaData metaData = null;
		// A null or unknown table yields an empty list, so the name spliced into the query below
		// is always one found in the table list, compared ignoring case.
		if(tableName == null || !isContanice(tableName)){
			return fields;
		}
		// The condition is always false, so no rows come back and only the result metadata is
		// read; column names are read 1-based, in the order the query returns them.
		String sql = "select * from " + tableName + " where 1=0";		
		try {
			resultSet = (ResultSet) SafeUtil.executeQuietly("st.executeQuery(sql);", new Object[]{"st", st, "sql", sql});
			metaData = resultSet.getMetaData(); 
			int count = metaData.getColumnCount(); 
			for(int i=1; i<=count; i++){
				fields.add(metaData.getColumnName(i));
			}
		} catch (SQLException e) {
			// A metadata failure is logged, and whatever names were collected up to that point are
			// returned.
			logger.error("getFields(String, Statement)", e);
		}finally{
			try {
				if(resultSet != null){
					resultSet.close();
				}
			} catch (SQLException e) {
				logger.error("ResultSet结果集关闭失败：", e);
			}	
		}		
		return fields;
	}

	/**
	 * 判断2个List是否相等
	 * @param fields1
	 * @param fields2
	 * @return
	 */
	public boolean fieldIsEqual(List<String> fields1, List<String> fields2){
		// Order and case are ignored: [ID, NAME] and [name, id] have the same size, ID finds id
		// and NAME finds name, so the result is true.
		if(fields1.size() != fields2.size())
			return false;		
		for(String field1 : fields1){
			boolean flag = false;
			for(String field2 : fields2){
				if(field1.toUpperCase().equals(field2.toUpperCase())){
					flag = true;
				}
			}
			if(!flag)
				return false;
		}
		return true;
	}

	/**
	 * 获取上传的excel文件的数据（key:字段名;value:数据）
	 * @param wb Workbook对象
	 * @param fields 表的列名集合
	 * @return
	 */
	public List<Map<String,String>> getDatas(Workbook wb, List<String> fields){
		// Every sheet is read, and row 0 of each is skipped as its heading row; cell i of a row is
		// stored under fields.get(i), so spreadsheet columns must follow the order of fields.
		List<Map<String,String>> maps = new ArrayList<Map<String,String>>();		
		for(int i=0; i<wb.getNumberOfSheets();i++){
			Sheet sheet = wb.getSheetAt(i);	
			// getLastRowNum is 0-based: a sheet with a heading and 3 data rows gives 3, so q runs
			// from 1 to 3. Rows missing in between still add a map of empty strings through
			// getCell.
			int rows =sheet.getLastRowNum();
			for(int q=1; q<=rows; q++){
				Row row = sheet.getRow(q);
				maps.add(getCell(row, fields));
			}	
		}
		return maps;
	}

	/**
	 * 由excel文件生成Map
	 * @param row 从excel中取得的行对象
	 * @param fields 
	 * @return
	 */
	public Map<String,String> getCell(Row row,List<String> fields){
		// Exactly one entry per field, even past the row's last cell, so every map has the same
		// keys. Cell text comes from toString, so a numeric cell can read as 5.0 rather than 5.
		Map<String,String> map = new HashMap<String,String>();	
		for(int i=0; i<fields.size(); i++){
			map.put(fields.get(i), row == null || row.getCell(i) == null ? "" : row.getCell(i).toString());//得到指定单元格，空行空格为空串		
		}	
		return map;
	}

	public static void main(String [] args){
		System.out.println(System.getProperty("user.home"));
	}

	/**
	 * 由excel中取得的数据生成SQL
	 * @param datas
	 * @param name 表名
	 * @return
	 */
	public EasyResult4FormSubmit generalSql(List<Map<String,String>> datas,String name,Statement st){
		// Stops at the first problem. An unknown table, a map key that is not a column, or a
		// failed insert each return false with a message, and rows inserted earlier in the loop
		// are not undone here.
		if(name == null || !isContanice(name)){
			return new EasyResult4FormSubmit(false, name + "表不存在");
		}
		// Columns are read once per call and then used to check every key of every row.
		List<String> columns = getFields(name, st);
		for(Map<String,String> map : datas){
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO  "+name);		
			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();
			Set<Map.Entry<String, String>> set = map.entrySet();
			Iterator<Map.Entry<String, String>> iter = set.iterator();
			while(iter.hasNext()){
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				// The key check comes before the empty-value check, so an unknown key fails the
				// import even when its value is empty.
				if(!containsIgnoreCase(columns, key)){
					return new EasyResult4FormSubmit(false, key + "字段在表" + name + "中不存在");
				}
				// Null or empty values are left out of both lists, so the insert does not name
				// that column at all. Quotes are doubled, turning O'Neil into 'O''Neil'.
				if(null != value && !value.equals("")){
					fields.append(key+",");
					values.append("'"+value.replace("'", "''")+"',");
				}
			}
			// A row whose values are all empty builds no column list and is skipped rather than
			// reported.
			if(fields.length() == 0){
				continue;//整行为空，不导入
			}
			// Both lists grow in the same map iteration, so names and values stay paired whatever
			// the HashMap order. Trailing commas are cut: "ID,NAME," with "'1','a'," gives INSERT
			// INTO  T ( ID,NAME) VALUES ('1','a').
			sql.append(" ( "+fields.substring(0, fields.length()-1)+") VALUES ("+values.substring(0, values.length()-1)+")");
			try {				
				SafeUtil.execute("st.execute(sql.toString());", new Object[]{"st", st, "sql", sql});				
			} catch (Throwable e) {
				logger.error("generalSql(List<Map<String,String>>, String, Statement)", e);
				// Any failed insert is reported as the row already existing, with the row rendered
				// as JSON.
				return new EasyResult4FormSubmit(false,StringUtil.jsonFromObject(map)+"此信息已经存在数据中");
			}
		}		
		return new EasyResult4FormSubmit(true);
	}

	/**
	 * 判断列名集合中是否包含指定列名（忽略大小写）
	 * @param columns 列名集合
	 * @param name 列名
	 * @return
	 */
	private boolean containsIgnoreCase(List<String> columns, String name){
		if(name == null){
			return false;
		}
		for(String column : columns){
			if(column != null && column.equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}


	/**
	 * 将流数据写入临时文件
	 * @param in InputStream对象
	 */
	public void tempFile(InputStream in, String fileName, String pathName){		
		// Copies the stream into pathName/fileName.unkown, creating the folder first, and does
		// nothing for a null stream. The finally block closes the stream whether or not the copy
		// worked, so callers must not reuse it.
		FileOutputStream  fop = null;
		try {  	
		if (in != null){			
			createFileDir(pathName);				
	        fop = new FileOutputStream(new File(pathName+File.separator+fileName+".unkown"));  
	        byte[] buffer = new byte[400];    
	        int length = 0;    
	        // Copies in 400-byte chunks until read signals the end of the stream.
	        while ((length = in.read(buffer)) > 0) { 
	            fop.write(buffer, 0, length);    
	        }    
		}	
	} catch (UnsupportedEncodingException e) {
		logger.error("tempFile(HttpServletResponse, InputStream)", e);		
	}catch (IOException e) {
		logger.error("tempFile(HttpServletResponse, InputStream)", e);		
	} finally{
		try {
			if(fop != null){
				fop.close();
			}
		} catch (IOException e) {
			logger.error("tempFile(HttpServletResponse, InputStream, String, String)", e);
		}
		try{
		  if(in != null){
		      in.close();
		  }
		}catch(IOException e){
		  logger.error("tempFile(HttpServletResponse, InputStream, String, String)", e);
		}				
	}			
}	

	/**
	 * 数据导出
	 * @param datas
	 * @param fileName 文件名
	 * @param titleNames 抬头名称
	 * @param titleFields
	 * @param pathName 路径
	 */
	public void export(List<Map<String,Object>> datas, final String fileName, final List<String> titleNames, final List<String> titleFields, String pathName) {
			// Builds one sheet: row 0 holds the headings and each map becomes the next row. When
			// titleNames is null, the first map's key order supplies both headings and lookup
			// keys, so datas must then hold at least one map.
			final HSSFWorkbook wb = new HSSFWorkbook();
			final List<String> tempFileNames=new ArrayList<String>();
			try{
				final List<String> list;
				if(titleNames==null) {
					list=new ArrayList<String>();
					list.addAll(datas.get(0).keySet());
				} else {
					list=titleNames;
				}
				HSSFSheet sheet = wb.createSheet();
				makeTitle(list,sheet);
				int rows=0;
				for (Map<String,Object> map : datas) {
					rows++;
					HSSFRow r = sheet.createRow(rows);
					// Without titleFields, the heading texts double as map keys. With titleFields,
					// those ids are looked up in their own order, so titleFields[i] fills the
					// column under heading i. Null values become empty cells.
					if(CollectionUtils.isEmpty(titleFields)) {
						for(int c=0;c<list.size();c++) {
							HSSFCell cell = r.createCell(c);
							//放置内容
							cell.setCellValue(new HSSFRichTextString(map.get(list.get(c))==null ? "" :map.get(list.get(c)).toString()));
						}
					}
					else {
						int c=0;
						for(String titleId : titleFields) {
							HSSFCell cell = r.createCell(c++);
							cell.setCellValue(new HSSFRichTextString(map.get(titleId)==null ? "" :map.get(titleId).toString()));
						}
					}
				}
				// A file is written only when at least one data row exists. Any exception,
				// including an empty datas with no titleNames, is logged and not thrown.
				if(rows>0) {
					writeWorkbook(wb,tempFileNames,fileName,pathName);
				}
			}catch(Exception e){
				logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)",e);
			}
	}

	/**
	 * Writes pathName/tempName.xls and adds tempName to fileNames only after the write succeeds;
	 * failures are logged and not thrown.
	 */
	private void writeWorkbook(Workbook wb,List<String> fileNames,String tempName,String pathName) {
		FileOutputStream fos = null;
		try {
			createFileDir(pathName);
			fos = new FileOutputStream(pathName+File.separator+tempName+".xls");
			wb.write(fos);
			fileNames.add(tempName);
		} catch (Exception e) {
			logger.error("数据导出写入临时文件失败：", e);			
		} finally {
			try {
				if(fos != null){
					fos.close();
				}
			} catch (IOException e) {
				logger.error("数据导出临时文件关闭失败：", e);
			}
		}			
	}

	private void makeTitle(List<String> list,HSSFSheet sheet) {
		// A single bold, centred style is created and shared by every heading cell.
		HSSFCellStyle headstyle = sheet.getWorkbook().createCellStyle();
		/* 设置单元格字体 */
		HSSFFont headfont = sheet.getWorkbook().createFont();
		headfont.setBold(true);
		headstyle.setFont(headfont);
		/* 设置单元格内容居中  */
		headstyle.setAlignment(HorizontalAlignment.CENTER);
		HSSFRow rowCaption = sheet.createRow(0);
		for(int c=0;c<list.size();c++) {
			HSSFCell cell = rowCaption.createCell(c);
			//放置内容
			cell.setCellValue(new HSSFRichTextString(list.get(c)));
			cell.setCellStyle(headstyle);
		}
	}

	/**
	 * 创建文件夹
	 * @param pathName 路径名
	 */
	private void createFileDir(String pathName) {
		// mkdirs also creates missing parent folders, and its result is not checked.
		File f = new File(pathName);
		if(!f.exists()){
			f.mkdirs();
		}
	}

	/**
	 * Blob数据导出
	 * @param response HttpServletResponse对象
	 * @param fileName 
	 * @param filePath 
	 */
	public void exportBlob(HttpServletResponse response, String fileName, String filePath){		
		// Streams every file directly inside filePath into a download named fileName.zip, with
		// each entry named by the file's simple name. filePath must end with a separator, because
		// each file is reopened as filePath plus its name. Each file is deleted after its entry is
		// written.
		File file = new File(filePath);	
		ZipOutputStream zos = null;
		try {
			response.setContentType("application/bin");
			response.addHeader("Content-Disposition", 
					"attachment;filename="
							+ URLEncoder.encode(fileName == null ? "null" : fileName, "UTF-8")
							+ ".zip");			
			zos = new ZipOutputStream(response.getOutputStream());
		} catch (IOException e) {
			logger.error("导出数据失败：", e);		
		}
		for(int i=0; i < file.listFiles().length; i++){
			ZipEntry zipEntry = new ZipEntry(file.listFiles()[i].getName());
			FileInputStream fis = null;
			File f = null;
			try {
				zos.putNextEntry(zipEntry);
				f = new File(filePath+file.listFiles()[i].getName());
				fis = new FileInputStream(f);	
				// Each file is read into a single buffer sized from available() and written as the
				// entry body.
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				zos.write(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}				
			try {
				if(fis != null){
					fis.close();
				}	
				// The file is deleted after each entry, whatever the outcome of the copy above.
				f.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}		
		try {
			// Closing the zip stream writes the archive's closing directory and also closes the
			// response stream.
			zos.flush();
			zos.close();
		} catch (IOException e) {
			logger.error("导出数据失败：", e);
		}
	}
	
	/**
	 * SQL 数据导出
	 * @param response
	 * @param rs
	 * @param tableName
	 * @throws Exception
	 */
	public void exportSqlData(HttpServletResponse response, ResultSet rs, String tableName) throws Exception{
		// Writes one INSERT line per result row, each ending in CRLF. The template holds a
		// ${column} slot for each string or integer column, and each row's values are handed with
		// it to StringUtil.makeTruthString.
		final ResultSetMetaData rsm = rs.getMetaData();
		final String insertDemoSql = getInsertDemoSql(rsm,tableName);
		if(StringUtil.isBlank(insertDemoSql)) {
			throw new SQLException("Export Data Sql Mast Have Colum Without Type like Clob");
		}
		final int count = rsm.getColumnCount();
		final PrintWriter printWriter = response.getWriter();
		while (rs.next()) {
			Map<String,Object> dataMap = new HashMap<String,Object>();
			for (int i = 1; i <= count ; i++) {
				// A string column becomes a quoted literal with its quotes doubled, so it's
				// becomes 'it''s', and SQL NULL becomes the bare word null. An integer column
				// keeps its raw object, and other types get no entry, just as the template has no
				// slot for them.
				if(JdbcUtil.isStringType(rsm.getColumnType(i))) {
					String value = rs.getString(i);
					if(null == value){
						dataMap.put(rsm.getColumnName(i), "null");
					}else{
						if(StringUtil.isNotBlank(value) && value.contains("'")){
							value = value.replace("'", "''");
						}
						dataMap.put(rsm.getColumnName(i), "'"+ value +"'");
					}					
				}
				else if(JdbcUtil.isIntType(rsm.getColumnType(i))) {
					dataMap.put(rsm.getColumnName(i), rs.getObject(i));
				}
			}
			printWriter.write(StringUtil.makeTruthString(insertDemoSql, dataMap) + "\r\n");
		}
		// Closing the writer ends the response body.
		printWriter.close();
	}

	
	/**
	 * 生成模板SQL
	 * @param rsm
	 * @param tableName
	 * @return
	 * @throws SQLException
	 */
	private String getInsertDemoSql(ResultSetMetaData rsm,final String tableName) throws SQLException{
		// Only string and integer columns are listed, each as a name plus a ${name} placeholder.
		// For columns ID and NAME on table T, the result is insert into T ( ID, NAME) values (
		// ${ID}, ${NAME});.
		StringBuffer insertSqlBf = new StringBuffer("insert into " + tableName + " (");
		StringBuffer valBf = new StringBuffer(") values (");
		final int count = rsm.getColumnCount();
		for (int i = 1; i <= count; i++) {
			if(JdbcUtil.isStringType(rsm.getColumnType(i))
					|| JdbcUtil.isIntType(rsm.getColumnType(i))
					) {
				insertSqlBf.append(" "+rsm.getColumnName(i)+",");
				valBf.append(" ${"+rsm.getColumnName(i)+"},");
			}
		}
		// With no placeholder there is no usable column, and the null return makes exportSqlData
		// throw before it writes anything.
		if(valBf.indexOf("$") == -1 ) {
			return null;
		}
		insertSqlBf.deleteCharAt(insertSqlBf.length()-1);
		valBf.deleteCharAt(valBf.length()-1);
		return insertSqlBf.toString() + valBf.toString() + ");";
	}
	
	/**
	 * 判断改列类型是否为大数据列
	 * @param cilumTypeName 列类型名
	 * @return
	 */
	public boolean isBigCol(String cilumTypeName) {
		// Matches exact, case-sensitive names: BLOB, CLOB and BFILE in upper case and text in
		// lower case, so "blob" or "TEXT" return false.
		if("BLOB".equals(cilumTypeName) ||
				"CLOB".equals(cilumTypeName) ||
				"BFILE".equals(cilumTypeName) ||
				"text".equals(cilumTypeName))
			return true;
		else
			return false;
	}
}
