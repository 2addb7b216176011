/*
 * Builds an Excel 97 (.xls) report of detection results and streams it to the HTTP response as a
 * download. export writes a bold five-column header in row 0. It then writes one row per Dectect
 * item through createExcelCellRow, using status to turn each percent into a label and
 * getSystemTime for both the date cells and the file name. If building or writing the file fails,
 * the response is switched to an HTML page with a script alert instead.
 */
package jes.ioc.s.ext;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import jes.tools.Dectect;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.stereotype.Service;

@Service
public class SysDataDetectService {
	private static final Logger logger = Logger.getLogger(SysDataDetectService.class);

	/**
	 * testList must be non-null, and an empty list yields a header-only sheet. Exceptions from the
	 * row loop, such as an unparsable percent in status, are thrown before the try and so never
	 * reach the alert page.
	 */
	public void export(HttpServletResponse response, List<Dectect> testList) {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		// head
		HSSFRow row = sheet.createRow(0);
		// 设置列头单元格样式
		HSSFCellStyle headstyle = sheet.getWorkbook().createCellStyle();
		HSSFFont headfont = sheet.getWorkbook().createFont();
		headfont.setBold(true);// 加粗标题
		headstyle.setFont(headfont);
		HSSFCell cell = row.createCell(0);// 第1列
		cell.setCellValue(new HSSFRichTextString("测试主题"));
		cell.setCellStyle(headstyle);
		// Widths are in 1/256ths of a character, so 5000 is about 19 characters; column 1 keeps
		// the sheet default width.
		sheet.setColumnWidth(0, 5000);// 设置列脚宽度
		cell = row.createCell(1);// 第2列
		cell.setCellValue(new HSSFRichTextString("进度"));
		cell.setCellStyle(headstyle);
		// 下一个单元
		cell = row.createCell(2);// 第3列
		cell.setCellValue(new HSSFRichTextString("状态"));
		cell.setCellStyle(headstyle);
		sheet.setColumnWidth(2, 4000);// 设置列脚宽度
		cell = row.createCell(3);// 第4列
		cell.setCellValue(new HSSFRichTextString("信息"));
		cell.setCellStyle(headstyle);
		sheet.setColumnWidth(3, 18000);// 设置列脚宽度
		cell = row.createCell(4);// 第5列
		cell.setCellValue(new HSSFRichTextString("测试日期"));
		cell.setCellStyle(headstyle);
		sheet.setColumnWidth(4, 6000);// 设置列脚宽度
		// Data rows start at 1 because row 0 holds the header; test() is called three times per
		// item, once for each value read.
		for (int i = 0; i < testList.size(); i++) {
			createExcelCellRow(sheet, i + 1, testList.get(i).getName(), testList.get(i).test().getPercent(),
					status(testList.get(i).test().getPercent()), testList.get(i).test().getMsg());
		}
		response.setContentType("application/excel");
		try {
			// URLEncoder form-encodes the name, so the space in the timestamp becomes + and each
			// colon becomes %3A.
			response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder
					.encode("Test_系统数据检测_" + getSystemTime() + ".xls", "UTF-8"));
			workbook.write(response.getOutputStream());
			response.flushBuffer();
		} catch (Exception e) {
			// Only reached when building or writing the file throws; the exception message is
			// shown in a browser alert and the window is closed.
			response.setContentType("text/html;charset=UTF-8");
			try {
				response.getWriter().println("<script>alert('生成文件失败.失败原因：" + e.getMessage() + "');window.close();</script>");
				response.flushBuffer();
			} catch (IOException e1) {
				logger.warn("export(HttpServletResponse) - exception ignored", e1); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The thresholds are half-open: 59.9 gives the first label, 60 through 89.99 the second, and
	 * 90 or more the warning. Null or non-numeric text throws.
	 */
	public String status(String percent) {
		if (Double.parseDouble(percent) < 60)
			return "状态很好";
		if (Double.parseDouble(percent) < 90)
			return "状态一般";
		else
			return "警告：状况槽糕";
	}

	public String getSystemTime() {
		// Creating the formatter here gives each call its own SimpleDateFormat instance, so its
		// internal parsing state is not shared between threads.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		return df.format(new Date());
	}

	public void createExcelCellRow(HSSFSheet sheet, int rownum, String testSubject, String percent, String state,
			String testInformation) {
		// All five cells hold plain strings, so the percent column is text such as 75% rather than
		// a number. The date is read per row, so rows written across a second boundary can show
		// different times.
		HSSFRow row = sheet.createRow(rownum);
		HSSFCell cell = row.createCell(0);
		cell.setCellValue(testSubject + ":");

		cell = row.createCell(1);
		cell.setCellValue(percent + "%");

		cell = row.createCell(2);
		cell.setCellValue(state);

		cell = row.createCell(3);
		cell.setCellValue(testInformation);

		cell = row.createCell(4);
		cell.setCellValue(getSystemTime());
	}

}
