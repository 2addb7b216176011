/*
 * Checks every template business-key column against the physical table. A key is reported when its
 * type code, length or decimal digits differ from the database column. For each key it opens its
 * own connection, reads the column metadata and derives a one-letter type code, then compares the
 * column with VALUE_TYPE, MAX_LENGTH and MAX_DIGIT. Mismatches are gathered into one message; a
 * percent of 100 marks a failed check and 0 a passed one.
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
public class MakeupKyDBDectect extends Dectect {

	@Override
	public String getName() {
		return "补录模板的主键及其类型与数据库不一致";
	}

	@Override
	public DectectResult test() {
		DectectResult dr = new DectectResult();
		String selectCSql = "select a.TEMPLATE_ID,b.TABLE_NAME ,a.COLUMN_ID,a.COLUMN_NAME ,a.VALUE_TYPE,a.MAX_LENGTH,a.MAX_DIGIT  FROM  dis_template_column a ,dis_template_info b WHERE a.TEMPLATE_ID=b.TEMPLATE_ID AND a.BUSINESS_KEY='Y'";
		List<Map<String,Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(selectCSql);
		List<Map<String,Object>> errList = new ArrayList<Map<String,Object>>();
		String detailInfo = "\"" ;
		StringBuffer msg = new StringBuffer();
		for(Map<String,Object> map : list){
			String templateId = (String)map.get("TEMPLATE_ID");
			String tableName = (String)map.get("TABLE_NAME");
			Object columnId = map.get("COLUMN_ID");
			Object valueType = map.get("VALUE_TYPE");
			Object maxLength = map.get("MAX_LENGTH");
			Object maxDigit = map.get("MAX_DIGIT");
			String dataType = "";
			// The connection and result sets are declared per key, so each pass of the loop closes
			// only its own resources in the finally block.
			Connection cn = null;
			ResultSet rs = null;
			ResultSet rsColumn = null;
			try {
				cn = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
				rs = cn.getMetaData().getPrimaryKeys(null, JdbcSupportDAO.getDatabaseInfo().getSchema(), tableName.toUpperCase());
				rsColumn = cn.getMetaData().getColumns(null, JdbcSupportDAO.getDatabaseInfo().getSchema(), tableName.toUpperCase(), String.valueOf(columnId));
				Map<String,Object> errMap = new HashMap<String,Object>();
				while (rsColumn.next()) {
					if(JdbcUtil.isStringType(rsColumn.getInt("DATA_TYPE"))){
						dataType = "S";
					}else if(JdbcUtil.isIntType(rsColumn.getInt("DATA_TYPE"))){
						// The coding matches the string check: -127 gives M, 0 gives N, other
						// integer types D, and a string type S.
						if(rsColumn.getInt("DATA_TYPE")==-127){
							dataType = "M";
						}else if(rsColumn.getInt("DATA_TYPE")==0){
							dataType = "N";
						}else{
							dataType = "D";
						}
					}
					// Length and digits are compared as text, so MAX_LENGTH 20 must equal COLUMN_SIZE
					// "20". A null MAX_LENGTH becomes "null" and never matches; digits are compared
					// only where the physical column has them.
					if(valueType.equals(dataType)&&String.valueOf(maxLength).equals(rsColumn.getString("COLUMN_SIZE")) &&(rsColumn.getString("DECIMAL_DIGITS")==null || String.valueOf(maxDigit).equals(rsColumn.getString("DECIMAL_DIGITS")))){
						continue;
					}else{
						// A type, length or digits mismatch is recorded with template id, column and
						// both type codes.
						errMap.put("tableName", tableName);
						errMap.put("templateId", templateId);
						errMap.put("columnId", columnId);
						errMap.put("valueType", valueType);
						errMap.put("dataType", dataType);
						errList.add(errMap);
					}
				}
			} catch (SQLException e) {
				// This message survives only if no mismatch is found later, because the mismatch
				// summary overwrites it.
				dr.setMsg("对应的数据库物理表中没有对应的主键："+columnId);
				dr.setPercent(100.00D);
			}finally{
				if(cn != null){
					try {
						cn.close();
					} catch (SQLException e) {
					}
				}
				if(rs != null){
					try {
						rs.close();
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
				msg.append("};{");
				msg.append(m.get("templateId")+","+m.get("columnId")+","+m.get("valueType")+","+m.get("dataType"));
			}
			// Each entry is preceded by "};{" and the first two characters are dropped, so two
			// mismatches give "{T1,C1,S,N};{T2,C2,D,S" before the closing quote and brace are
			// appended.
			detailInfo = detailInfo + msg.substring(2);
			detailInfo = detailInfo + "\"}"; 
			dr.setMsg("补录模板的主键及其类型与数据库中有"+errList.size()+"条数据不一致"+getStringBySize(errList.size())+detailInfo);
			dr.setPercent(100.00D);
		}else if(dr.getMsg()==null){
			dr.setMsg("dis_template_column表中的数据不存在异常数据 ");
			dr.setPercent(0.00D);
		}
		return dr;
	}
	
	/**
	 * Picks the header wording for a single entry or for several.
	 */
	public String getStringBySize(int size) {
		if (size == 1) {
			return "模板ID,列ID,模板中数据类型,物理表中数据类型为:";
		} else if (size > 1) {
			return "模板ID,列ID,模板中数据类型,物理表中数据类型分别为:";
		}
		return getStringBySize(size);
	}
}
