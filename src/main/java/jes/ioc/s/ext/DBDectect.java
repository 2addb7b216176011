/*
 * Health check that opens a DataSource connection, reads the database product, version and driver
 * version from its metadata, and scores the elapsed time. A higher percent means a slower or
 * failed connection.
 */
package jes.ioc.s.ext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Date;

import javax.sql.DataSource;

import jes.ioc.web.c.ext.DataSourceController;
import jes.tools.Dectect;
import jes.tools.DectectResult;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DBDectect extends Dectect {

	public DBDectect() {
		super();
	}

	@Autowired
	private DataSource dataSource;
	/**
	 * Logs under the DataSourceController class name, not this one.
	 */
	private static final Logger logger = Logger.getLogger(DataSourceController.class);

	@Override
	public String getName() {
		return "数据库连接情况";
	}

	@Override
	public DectectResult test() {
		String productName = null;
		String dbVersion = null;
		String driverVersion = null;
		DectectResult dr = new DectectResult();
		// Timing starts before getConnection. Because dateE is taken after the finally block, the
		// time also includes closing the connection.
		Date dateS = new Date();
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			DatabaseMetaData metaData = connection.getMetaData();
			// 获取数据库产品名称
			productName = metaData.getDatabaseProductName();
			// 获取数据库版本号
			dbVersion = metaData.getDatabaseMajorVersion() + "." + metaData.getDatabaseMinorVersion();
			// 获取驱动版本号
			driverVersion = metaData.getDriverVersion();
		} catch (Exception e) {
			logger.error("数据库连接出现异常", e);
			// Any failure while connecting or reading metadata returns 100 at once, after the
			// finally block has closed the connection.
			dr.setMsg("数据库断开连接");
			dr.setPercent(100);
			return dr;
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
				logger.error("connection.close()", e);
			}
		}
		Date dateE = new Date();
		long timeMs = dateE.getTime() - dateS.getTime();
		String msg = "DB版本:" + productName + dbVersion + " 驱动版本:" + driverVersion;
		// Under 100ms the score is 0.6 per millisecond, e.g. 50ms gives 30. The formulas meet at
		// about 60 at 100ms and 90 at 200ms, so the score rises without jumps until it reaches 100
		// at 300ms.
		if (timeMs < 100) {
			dr.setMsg(msg + "，数据库连接正常，速度快，耗时" + timeMs + "ms");
			dr.setPercent(0.6 * timeMs);
		} else if (timeMs < 200) {
			dr.setMsg(msg + "，数据库连接正常，速度一般，耗时" + timeMs + "ms");
			// e.g. 150ms gives 75.
			dr.setPercent(0.3f * timeMs + 30);
		} else {
			// Above 300ms the score is 100; 200 to 300ms goes on rising, e.g. 250ms gives 95.
			if (timeMs > 300)
				dr.setPercent(100);
			else
				dr.setPercent(0.1f * timeMs + 70);
			dr.setMsg(msg + "，数据库连接正常，速度慢，耗时" + timeMs + "ms");
		}
		return dr;
	}
}
