/*
 * Answers permission questions about a user by comparing the description of the user's security
 * role, case-insensitively, with the description of a Permission constant. The four public checks
 * assert a non-null user and delegate to userHasPermission. The numeric ids are carried but never
 * compared.
 */
package com.eldano.jraven.commons.permissions;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.dao.dt.SecurityRole;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.dao.util.ISecurityRoleProvider;

public class PermissionsManager
{

	public enum Permission 
	{

		ADMIN_PERMISSION(7, "System Administrator"),
		APPLICATION_PERMISSION(0, "Application"),
		/**
		 * ABSTRACTOR_PERMISSION and MANAGER_PERMISSION share an id and description, so a role
		 * described as "Data Entry" satisfies either one, and the data-entry check cannot tell
		 * them apart.
		 */
		ABSTRACTOR_PERMISSION(9, "Data Entry"),
	    MANAGER_PERMISSION(9, "Data Entry"),
		VIEW_ONLY_PERMISSION(8, "View Only");

		private Integer permissionId;
		private String description;

		private Permission(Integer permissionId, String description) {
			this.permissionId = permissionId;
			this.description = description;
		}

		public Integer getPermissionId() {
			return permissionId;
		}

		public String getDescription() {
			return description;
		}
	}
	
	public Boolean userHasApplicationPermission(User user) {
		Assert.isNotNull(user);
		return userHasPermission(user, Permission.APPLICATION_PERMISSION);
	}
	
	public Boolean userHasDataEntryPermission(User user) {
		Assert.isNotNull(user);
		return userHasPermission(user, Permission.MANAGER_PERMISSION);
	}
	
	public Boolean userHasSystemAdminPermission(User user) {
		Assert.isNotNull(user);
		return userHasPermission(user, Permission.ADMIN_PERMISSION);
	}
	
	public Boolean userHasViewOnlyPermission(User user) {
		Assert.isNotNull(user);
		return userHasPermission(user, Permission.VIEW_ONLY_PERMISSION);
	}
	
	/**
	 * A user with no role gets FALSE. A null role description also fails, because every constant
	 * has a non-null description. For example, a role described as "view only" matches
	 * VIEW_ONLY_PERMISSION.
	 */
	public Boolean userHasPermission(ISecurityRoleProvider user, Permission permissionType) {
		SecurityRole securityRole = user.getSecurityRole();
		if(securityRole == null)
		{
			return Boolean.FALSE;
		}
		
        if(StringUtils.equalsIgnoreCase(securityRole.getDescription(), permissionType.getDescription()) == Boolean.TRUE) {
            return true;
        }
        return false;
    }
	
}
