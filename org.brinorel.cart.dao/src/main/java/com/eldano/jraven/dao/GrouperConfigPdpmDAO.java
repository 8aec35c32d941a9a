/*
 * Data-access object for GrouperConfigPdpm entities keyed by String; it adds nothing to
 * CARTGenericDAO.
 */
package com.eldano.jraven.dao;

import com.eldano.jraven.dao.dt.GrouperConfigPdpm;

import org.brinorel.cart.dao.CARTGenericDAO;

public class GrouperConfigPdpmDAO extends CARTGenericDAO<GrouperConfigPdpm, String> {

}
