/*
 * Three plain string key values with no checks; equals and hashCode are not overridden, so two
 * instances holding the same three values are still different objects in sets and maps.
 */
package jes.ext.entity;

/**
 * 表 jes_v_desc 的主键（SS_ID, TABLE_ID, COLUMN_ID）。
 */
public class VMessageKey {

    private String ssId;

    private String tableId;

    private String columnId;

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }
}
