/*
 * Finds template columns that are flagged as business keys but are not shown in the list, and
 * reports them as a DectectResult. When any exist, the percent is 100 and the message gives the
 * count and a quoted, semicolon-separated list of template,column-id,column-name triples; when
 * none exist, the percent is 0.
 */
package jes.ioc.s.ext;

import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Dectect;
import jes.tools.DectectResult;

import org.springframework.stereotype.Service;

@Service
public class MakeupKyMdectect extends Dectect {

	@Override
	public String getName() {
		return "补录模板的主键未配置在列表显示";
	}

	@Override
	public DectectResult test() {
		DectectResult dr = new DectectResult();
		String sql = "select TEMPLATE_ID,COLUMN_ID,COLUMN_NAME from dis_template_column where BUSINESS_KEY='Y'"+
		"and DISPLAY_IN_LIST ='N'";
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		String detailInfo = "\"";
		StringBuffer msg = new StringBuffer();
		// TEMPLATE_ID、COLUMN_ID和COLUMN_NAME组合为一条完整数据
		if (list.size() > 0) {
			for (Map<String, Object> map : list) {
				msg.append(";");
				msg.append(map.get("TEMPLATE_ID") + ",");
				msg.append(map.get("COLUMN_ID") + "," + map.get("COLUMN_NAME"));
			}
			// The substring drops the ";" written before the first row. For example, two rows
			// build ";T1,C1,N1;T2,C2,N2", which becomes "T1,C1,N1;T2,C2,N2".
			detailInfo += msg.substring(1);
			detailInfo += "\"";	
		} 
		
		if (list.size() > 0) {
			dr.setMsg("补录模板的主键有" + list.size() + "条记录没有配置在列表中显示。 "+ getStringBySize(list.size())+ detailInfo);
			dr.setPercent(100d);
		} else {
			dr.setMsg("补录模板的主键已经全部配置在列表显示");
			dr.setPercent(0d);
		}
		return dr;
	}

	/**
	 * Returns the singular label for one row and the plural label for more; test only calls it
	 * when list.size() is greater than zero.
	 */
	public String getStringBySize(int size) {
		if (size == 1)
			return ("补录模板编号,列ID,列名为:");
		else if (size > 1)
			return ("补录模板编号,列ID,列名分别为:");
		return getStringBySize(size);
	}

}
