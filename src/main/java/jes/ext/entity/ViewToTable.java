/*
 * Describes one view and its copy into a table, plus the state of its latest data sync. isSyning
 * decides whether a sync still counts as running by combining the conversion flag, the status text
 * and the age of the last finish time. getLastSynToNowDiffSeconds measures that age against the
 * current time through DateUtil.
 */
package jes.ext.entity;

import jes.utils.DateUtil;
import jes.utils.StringUtil;

public class ViewToTable {

    private String viewName;
    
    private String convertToTableFlag;
    
    private String keyColumns;
    
    //最后一次数据同步的时间
    private String lastDataSynFinishTime;
    
    //数据同步的状态，"3-starting"表示正在同步
    private String dataSynStatus;
    
    //最后一次操作返回的消息
    private String lastDataSynMsg;
    
    private String description;
    
    private String convertToTableMsg;
    
    private Integer viewSort;
    
    private String dataSynType;

    private String serverName;
    
	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getConvertToTableFlag() {
		return convertToTableFlag;
	}

	public void setConvertToTableFlag(String convertToTableFlag) {
		this.convertToTableFlag = convertToTableFlag;
	}

	public String getKeyColumns() {
		return keyColumns;
	}

	public void setKeyColumns(String keyColumns) {
		this.keyColumns = keyColumns;
	}

	public String getLastDataSynFinishTime() {
		return lastDataSynFinishTime;
	}

	public void setLastDataSynFinishTime(String lastDataSynFinishTime) {
		this.lastDataSynFinishTime = lastDataSynFinishTime;
	}

	public String getDataSynStatus() {
		return dataSynStatus;
	}

	public void setDataSynStatus(String dataSynStatus) {
		this.dataSynStatus = dataSynStatus;
	}

	public String getLastDataSynMsg() {
		return lastDataSynMsg;
	}

	public void setLastDataSynMsg(String lastDataSynMsg) {
		this.lastDataSynMsg = lastDataSynMsg;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getConvertToTableMsg() {
		return convertToTableMsg;
	}

	public void setConvertToTableMsg(String convertToTableMsg) {
		this.convertToTableMsg = convertToTableMsg;
	}

	public Integer getViewSort() {
		return viewSort;
	}

	public void setViewSort(Integer viewSort) {
		this.viewSort = viewSort;
	}

	public String getDataSynType() {
		return dataSynType;
	}

	public void setDataSynType(String dataSynType) {
		this.dataSynType = dataSynType;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * 如果处于同步状态，且10分钟以内不算超时，就返回true
	 */
	public Boolean isSyning(){
		
		// All three guards must pass. A null flag passes, since only the exact text N disables the
		// check, while a blank status or a blank finish time gives false.
		if(!"N".equals(this.convertToTableFlag)&&!StringUtil.isBlank(this.dataSynStatus)&&!StringUtil.isBlank(this.lastDataSynFinishTime)){
			
			if("3-starting".equals(this.dataSynStatus)){
				
				// More than 600 seconds means the run is treated as stale: a start 540 seconds ago
				// gives true, 660 seconds gives false, and exactly 600 still gives true.
				if(10*60 < getLastSynToNowDiffSeconds()){
					
					return false;
				}else{
					return true;
				}
				
			}else {
				return false;
			}
			
		}else{
			return false;
		}
		
	}
	
	/**
	 * Returns -1 when no finish time is recorded, otherwise the seconds from that time to now;
	 * isSyning never sees the -1 because it rejects a blank time first.
	 */
	public int getLastSynToNowDiffSeconds(){
		
		if(StringUtil.isBlank(this.lastDataSynFinishTime)){
			
			return -1;
		}else{
			
			return DateUtil.getDiffSeconds(this.lastDataSynFinishTime, DateUtil.getNowTime());
		}
	}
}
