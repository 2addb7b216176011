/*
 * Extends VMessageKey with one description string, depict, and nothing else.
 */
package jes.ext.entity;

public class VMessage extends VMessageKey{

    private String depict;
    

	public String getDepict() {
		return depict;
	}

	public void setDepict(String depict) {
		this.depict = depict;
	}
	
}
