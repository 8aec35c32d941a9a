/*
 * Stores User records through the generic DAO. Deletes go by the users' String ids rather than by
 * the entities, and each save gets audit stamps first. save reads the acting user from the session
 * of the current perspective, and getChangedData hands change detection to UserMetaData.
 */
package org.brinorel.cart.dao;

import com.eldano.jraven.dao.metadata.UserMetaData;

import java.util.Date;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.PerspectiveUtils;

public class UserDAO extends CARTGenericDAO<User, String> {

  @Override
  public void delete(User...objects ) throws PersistenceException {
    // The array has one slot per argument, in argument order; a null user or one with an empty id
    // leaves its slot null.
    String [] ids = new String[objects.length];
    for (int i = 0; i < objects.length; i++) {
      if (objects[i] != null && StringUtils.isNotEmpty(objects[i].getId()))
        ids[i] = objects[i].getId();
    }      
    super.delete(ids);
  }
  
  @Override
  public void save(User t) throws PersistenceException {
    ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
    // With no session, the user being saved counts as the actor; with a session that has no "USER"
    // attribute, the actor falls back to "SYSTEM" below.
    User currentUser = (session == null) ? t: (User)session.getAttribute("USER");
    String currentUserId = (currentUser == null) ? "SYSTEM" : currentUser.getId();
    
    // A missing create date marks a first save and gets one; later saves find it set and get an
    // update date instead, so the create stamp is not overwritten here.
    if (t.getCreateDate() == null) {
      t.setCreateDate(new Date());
    }
    else {
      t.setUpdateDate(new Date());
    }
    // The same first-save rule applies to the user stamps, checked apart from the date check.
    if (t.getCreateUser() == null) {
      t.setCreateUser(currentUserId);
    }
    else {
      t.setUpdateUser(currentUserId);
    }
    super.save(t);
  }
  
  
  public SortedMap<String, String[]> getChangedData(User userPojo, Map<String, PropertyEditor> propertyEditors, Model model) throws HibernateException {
    // Each Assert throws an Eclipse assertion exception before any metadata is built.
    Assert.isNotNull(model);
    Assert.isNotNull(propertyEditors);
    Assert.isNotNull(userPojo);
    UserMetaData umd = new UserMetaData(model, propertyEditors);
    return umd.getChangedData(userPojo);
  }
}
