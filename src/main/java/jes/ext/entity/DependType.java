/*
 * Plain mutable holder for a dependency type, two SQL strings and a level, with no logic of its
 * own; any checks on these values, or their meaning, rest with the code that fills and reads it.
 */
package jes.ext.entity;

public class DependType {

    private String dependType;
    
    private String dependSql;
    
    private String flagIdSql;
    
    private Short dependLevel;
    
	public String getDependType() {
		return dependType;
	}

	public void setDependType(String dependType) {
		this.dependType = dependType;
	}

	public String getDependSql() {
		return dependSql;
	}

	public void setDependSql(String dependSql) {
		this.dependSql = dependSql;
	}

	public String getFlagIdSql() {
		return flagIdSql;
	}

	public void setFlagIdSql(String flagIdSql) {
		this.flagIdSql = flagIdSql;
	}

	public Short getDependLevel() {
		return dependLevel;
	}

	public void setDependLevel(Short dependLevel) {
		this.dependLevel = dependLevel;
	}
    
    
    
}
