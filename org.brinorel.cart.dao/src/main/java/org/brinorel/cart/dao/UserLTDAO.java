/*
 * Binds the generic DAO to UserLT entities keyed by String ids, adding no members.
 */
package org.brinorel.cart.dao;

import org.brinorel.cart.dao.dt.UserLT;

public class UserLTDAO extends CARTGenericDAO<UserLT, String> {

}
