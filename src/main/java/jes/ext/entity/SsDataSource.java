/*
 * Carries one data source's settings under an ssId: how to reach it (type, name or URL, driver,
 * credentials), whether it is enabled, its name and database type, a table name, and pool sizing.
 * Every field is a String with a plain getter and setter, so nothing here parses, checks or
 * defaults a value.
 */
package jes.ext.entity;

public class SsDataSource {

    private String ssId;
    
    private String dsType;
    
    private String nameOrUrl;
    
    private String driverName;
    
    private String jdbcUsername;
    
    /**
     * The password is stored and returned exactly as set; this class neither encodes nor hides it.
     */
    private String jdbcPassword;
    
    /**
     * enable is kept as text, not a boolean, and its accepted values are not fixed here.
     */
    private String enable;
    
    private String dsName;
    
    private String dbType;
    
    private String validTable;
    
    /**
     * Pool sizes and wait time are strings too, so whoever builds a pool from them must convert
     * them to numbers and handle null or non-numeric text.
     */
    private String initialSize;
    
    private String maxActive;
    
    private String maxWait;
    
    

    public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getDsType() {
		return dsType;
	}

	public void setDsType(String dsType) {
		this.dsType = dsType;
	}

	public String getNameOrUrl() {
		return nameOrUrl;
	}

	public void setNameOrUrl(String nameOrUrl) {
		this.nameOrUrl = nameOrUrl;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getJdbcUsername() {
		return jdbcUsername;
	}

	public void setJdbcUsername(String jdbcUsername) {
		this.jdbcUsername = jdbcUsername;
	}

	public String getJdbcPassword() {
		return jdbcPassword;
	}

	public void setJdbcPassword(String jdbcPassword) {
		this.jdbcPassword = jdbcPassword;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getValidTable() {
		return validTable;
	}

	public void setValidTable(String validTable) {
		this.validTable = validTable;
	}

	public String getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(String initialSize) {
		this.initialSize = initialSize;
	}

	public String getMaxActive() {
		return maxActive;
	}

	public void setMaxActive(String maxActive) {
		this.maxActive = maxActive;
	}

	public String getMaxWait() {
		return maxWait;
	}

	public void setMaxWait(String maxWait) {
		this.maxWait = maxWait;
	}
    
    
}
