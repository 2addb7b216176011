/*
 * Mutable holder of four strings that link a member and its member type to a role under an ssId;
 * the setters store whatever they get, including null, without checks.
 */
package jes.ext.entity;

public class RoleMember {

    private String ssId;
    
    private String roleId;
    
    private String roleMember;
    
    private String memberType;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleMember() {
		return roleMember;
	}

	public void setRoleMember(String roleMember) {
		this.roleMember = roleMember;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}
    
    
    
}
