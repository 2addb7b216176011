/*
 * Checks every template business-key column listed in dis_template_column against the physical
 * table's column metadata. It reports the keys whose template type or database type is not a
 * string. For each key it opens a new connection, reads the column's JDBC type, maps it to a
 * one-letter code and collects the mismatches, then builds one result message. A percent of 100
 * marks a failed check and 0 a passed one.
 */
package jes.ioc.s.ext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Dectect;
import jes.tools.DectectResult;
import jes.utils.JdbcUtil;

import org.springframework.stereotype.Service;

@Service
public class KeyIsStringDectect extends Dectect {

	@Override
	public String getName() {
		return "补录模板的主键字段必须是字符串类型";
	}

	@Override
	public DectectResult test() {
		DectectResult dr = new DectectResult();
		String selectCSql = "select a.TEMPLATE_ID,b.TABLE_NAME ,a.COLUMN_ID,a.COLUMN_NAME,a.VALUE_TYPE  FROM  dis_template_column a ,dis_template_info b WHERE a.TEMPLATE_ID=b.TEMPLATE_ID AND a.BUSINESS_KEY='Y'";
		List<Map<String,Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(selectCSql);
		Connection cn = null;
		ResultSet rsColumn = null;
		StringBuffer msg = new StringBuffer();
		String detailInfo = "\"" ;
		List<Map<String,Object>> errList = new ArrayList<Map<String,Object>>();
		for(Map<String,Object> map : list){
			String templateId = (String)map.get("TEMPLATE_ID");
			String tableName = (String)map.get("TABLE_NAME");
			Object columnId = map.get("COLUMN_ID");
			Object valueType = map.get("VALUE_TYPE");
			String dataType = "";
			try {
				cn = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
				// The table name is upper-cased for the metadata lookup, and the column id is
				// passed as the column name pattern.
				rsColumn = cn.getMetaData().getColumns(null, JdbcSupportDAO.getDatabaseInfo().getSchema(), tableName.toUpperCase(), String.valueOf(columnId));
				Map<String,Object> errMap = new HashMap<String,Object>();
				while (rsColumn.next()) {
					if(JdbcUtil.isStringType(rsColumn.getInt("DATA_TYPE"))){
						dataType = "S";
					}else if(JdbcUtil.isIntType(rsColumn.getInt("DATA_TYPE"))){
						// Integer-family JDBC types are coded M for -127, N for 0 and D for the
						// rest; a type in neither family leaves the code unchanged.
						if(rsColumn.getInt("DATA_TYPE")==-127){
							dataType = "M";
						}else if(rsColumn.getInt("DATA_TYPE")==0){
							dataType = "N";
						}else{
							dataType = "D";
						}
					}
					if("S".equals(valueType)&&"S".equals(dataType)){
						continue;
					}else{
						errMap.put("templateId", templateId);
						errMap.put("columnId", columnId);
						errMap.put("tableName", tableName);
						// Listed when either the template type or the physical type is not a string.
						errMap.put("valueType", valueType);
						errMap.put("typeName", rsColumn.getString("TYPE_NAME"));
						errList.add(errMap);
					}
				}
			} catch (SQLException e) {
				// A metadata error records its message but the loop goes on to the next key; if
				// any mismatch is found, the summary below overwrites this message.
				dr.setMsg("对应的数据库物理表中没有对应的主键："+columnId);
				dr.setPercent(100.00D);
			}finally{
				if(cn != null){
					try {
						cn.close();
					} catch (SQLException e) {
					}
				}
				if(rsColumn != null){
					try {
						rsColumn.close();
					} catch (SQLException e) {
					}
				}
			}
		}
		if(errList.size()>0){
			for(Map<String,Object> m : errList){
				msg.append(";");
				msg.append(m.get("templateId")+","+m.get("columnId")+","+m.get("valueType")+","+m.get("typeName"));
			}
			// Entries are joined with ";" and the leading separator is dropped, so two mismatches
			// give "T1,C1,S,VARCHAR;T2,C2,N,NUMBER" inside double quotes.
			detailInfo = detailInfo + msg.substring(1);
			detailInfo = detailInfo + "\"";
			dr.setMsg("补录模板中有"+errList.size()+"条数据不正确"+getStringBySize(errList.size())+detailInfo);
			dr.setPercent(100.00D);
		}else if(dr.getMsg()==null){
			dr.setMsg("补录模板的主键字段全是是字符串类型，且物理表中字段类型均为char或者varchar类型 ");
			dr.setPercent(0.00D);
		}
		return dr;
	}
	
	public String getStringBySize(int size) {
		if (size == 1) {
			return "模板ID,列ID,dis_template_column中数据类型,物理表中数据类型为:";
		} else if (size > 1) {
			return "模板ID,列ID,dis_template_column中数据类型,物理表中数据类型分别为:";
		}
		return getStringBySize(size);
	}
}
