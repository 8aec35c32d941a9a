package com.eldano.jraven.admin.impl;

import com.eldano.jraven.dao.UserHistoryDAO;
import com.eldano.jraven.search.engine.UsersHistoryQueryBuilder;
import com.eldano.jraven.search.engine.UsersQueryBuilder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.SecurityRoleDAO;
import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.dt.SecurityRole;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

public class UserManager  extends AbstractAdminManager {

	private static final long serialVersionUID = -9024058037284378634L;
	private final UserDAO uDao;
	private final SecurityRoleDAO securityRoleDao;
	
	public UserManager() {
	  uDao = new UserDAO(); 
    securityRoleDao = new SecurityRoleDAO(); 
	}

	
	/**
	 * Factory method for creating a new <code>User</code>.
	 * @return <code>User</code> 
	 */
	public User createNewUser() {
	  return new User();
	}

	
	/**
	 * Delete the given <code>User</code> objects.
	 * @param users <code>User</code>[]
	 * @throws PersistenceException if an error occurs during deletion
	 */
	public void doDelete(User[] users) throws PersistenceException {
		Assert.isNotNull(users);
		
	  if (users.length == 0) { return; }

		uDao.delete(users);

	}

	/**
	 * Retrieves the user objects, excluding those with the application role.
	 * @return List<User>
	 */
	public List<User> find() throws SearchException{
		CriteriaQuery q = new CriteriaQuery();
		// The alias lets the restriction below filter on the joined role's description.
		q.add(new Alias("securityRole", "role"));
		q.add(Restrictions.ne("role.description", "Application"));
		q.add(Order.asc("id"));
		return uDao.find(q);
	}

	public User findByUserId(String userId) throws SearchException {
        return uDao.find(userId);
	}

	
/**
 * This method returns the user if a matching record is found in the Users table or the UsersHistory table.  Otherwise, 
 * null is returned.
 * @param userId
 * @return
 * @throws Exception
 */


	public User findUserByUserIdInUsersOrUsersHistory(String userId) throws Exception {
		   
		//Check if valid userid is currently in Users table
        IQuery q = new UsersQueryBuilder().findUserById(userId);
        // A separate DAO instance is used for this lookup rather than the shared field.
        UserDAO usersDao = new UserDAO();
        List<?> userResults = null;
        
        User userResult = null;
        userResults = usersDao.find(q);
        if(userResults != null && !userResults.isEmpty()) {
        	userResult = (User)userResults.get(0);
        }
        
        else {
        	    // Check if valid userid was previously in Users table
                q = new UsersHistoryQueryBuilder().findUserById(userId); 
                UserHistoryDAO usersHistoryDao = new UserHistoryDAO();
				userResults = usersHistoryDao.find(q);
                // The null check on the first element keeps a list holding a null row from
                // counting as a match.
                if(userResults != null && !userResults.isEmpty() && userResults.get(0) != null) {
                	// A history match returns a new, empty User with no fields copied, so callers
                	// can only rely on it being non-null.
                	userResult = new User();
                }
        }
		return userResult;
	}


	/**
	 * Save the given User object.
	 * @param saveMe User
	 * @param oldKey String
     *  
	 */
	public User save(User saveMe, String oldKey) {
		User detachedUser = null;
		try {
		  uDao.save(saveMe);
			detachedUser = saveMe;
			// Fires only after a successful save; a listener that throws is caught below and also
			// yields null.
			firePropertyChange("USER", oldKey, detachedUser);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), true);
		}
		return detachedUser;
	}
	
	
  public User getLoggedInUser() {
	  ISession session = SessionManager.newInstance()
        .getSession(PerspectiveUtils.getCurrentPerspectiveId());
      // No session for the current perspective means no logged-in user.
      if(session == null) {
        return null;
      }
      return (User) session.getAttribute("USER");
  }
  
  public void setLoggedInUser(User user) {
    Assert.isNotNull(user);
    // Unlike the getter, a missing session is not checked here and throws NullPointerException.
    ISession session = SessionManager.newInstance()
    .getSession(PerspectiveUtils.getCurrentPerspectiveId());
    session.setAttribute("USER", user);
  }
  

  /**
	 * Get the Security Role that matches the given description.
	 * @param description String
	 * @return SecurityRole
	 * @throws SearchException 
	 */
	public SecurityRole getSecurityRole(String description) throws SearchException {
		Assert.isNotNull(description);
    CriteriaQuery query = new CriteriaQuery();
    query.add(Restrictions.eq("description", description));
    List<SecurityRole> roles = this.securityRoleDao.find(query);
    // Compares the primitive with an unboxed Boolean, which is the same as a plain isEmpty check.
    if (roles.isEmpty() == Boolean.TRUE) {
      return null;
    }
    // Several roles with the same description yield only the first.
    return roles.get(0);
	}

  private Collection<SecurityRole> getSecurityRoles() throws SearchException {
    CriteriaQuery query = new CriteriaQuery();
    // Excludes the "Application" role so it is never offered as a user type.
    query.add(Restrictions.ne("description", "Application"));
    query.add(Order.asc("id"));
    return this.securityRoleDao.find(query);
  }
  
  /**
   * Read the security role descriptions for use as user types.
   * @return String[]
   */
  public String[] getAllUserTypeList() {
    try {
      Collection<SecurityRole> roles = getSecurityRoles();
      List<String> items = new ArrayList<String>(roles.size());
      for (SecurityRole securityRole : roles) {
        items.add(securityRole.getDescription());
      }
      return items.toArray(new String[items.size()]);
    } catch(HibernateException he) {
      ExceptionHandler.handleException(he, this.getClass().getName(), false);
      // Null, not an empty array, signals a failed read.
      return null;
    }
  }

  /**
   * Read the user-type depending on what the caller has.
   * @param userRole String
   * @return String[]
   */
  public String[] getUserTypeList(String userRole) {
    CriteriaQuery q = new CriteriaQuery();
    q.add(new Alias("securityRole", "sr"));
    q.add(Restrictions.eq("sr.id", "7"));
    int sysAdmins = 0;
    try {
      // If counting fails, sysAdmins stays 0, so a "7" caller is offered only role "7".
      sysAdmins = uDao.count(q);
    } catch (SearchException e) {
      LogUtils.log(MessageFormat.format("Unable to get the number of system admins to see if the user role = {0} is a system admin role.",
          userRole), this.getClass().getName(), e);
    }
    
    try {
      Collection<SecurityRole> roles = getSecurityRoles();
      List<String> items = new ArrayList<String>(roles.size());
      for (SecurityRole securityRole : roles) {
        // Only a caller whose role is "7" is limited; every other caller gets all listed roles.
        if (StringUtils.equals(userRole, "7")) {
          // With fewer than two system admins, only the system admin role is offered
          if (sysAdmins < 2) {
            if (StringUtils.equals(securityRole.getId(), "7")) {
              items.add(securityRole.getDescription());
            }
          } else {
            items.add(securityRole.getDescription());
          }
        } else {
          items.add(securityRole.getDescription());
        }
      }     
      return items.toArray(new String[items.size()]);
    } catch(HibernateException he) {
      ExceptionHandler.handleException(he, false);
      return null;
    }
  }

  /**
   * Get the changed user data.
   * @param userPojo User bean that has been changed
   * @param validationMap Map
   * @return SortedMap<String, String[]>
   */
  @SuppressWarnings("unchecked")
  public SortedMap<String, String[]> getChangedData(User userPojo, Map<String, PropertyEditor> validationMap)
    throws Exception {
    // Both arguments must be non-null; the User model resources are loaded on every call.
    Assert.isNotNull(validationMap);
    Assert.isNotNull(userPojo);
    PluginResourceManager prm = new PluginResourceManager();
    QMSProjectResources pr = prm.loadModelResources("User");
    Model model = pr.getModel();
    return uDao.getChangedData(userPojo, validationMap, model);
  }
}
