/*
 * Reads grouper configuration, grouper set and provider records through DAOs held in shared static
 * fields. The loaders fill an SWT Combo and return a map from each item's text to the record or id
 * behind it. The getters read one column from GrouperConfig or GrouperConfig2 rows, found by cmi,
 * set name or primary key. The combo-select methods load one row by id and pick the matching item
 * through Grouper.matchComboItem. Facility selection formats the provider with the same
 * ProviderFormat that loadFacilityToCombo used, so the combo must already be filled by that loader
 * for a match. Most methods catch SearchException, print it and return their default value.
 */
package com.eldano.grouper.code;

import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.ProviderAdapter;
import com.eldano.jraven.dao.GrouperConfigPdpmDAO;
import com.eldano.jraven.dao.dt.GrouperConfigPdpm;
import com.eldano.qutf.admin.text.provider.ProviderFormat;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Combo;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.GrouperConfig2DAO;
import org.brinorel.cart.dao.GrouperConfigDAO;
import org.brinorel.cart.dao.GrouperSetDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.dt.GrouperConfig;
import org.brinorel.cart.dao.dt.GrouperConfig2;
import org.brinorel.cart.dao.dt.GrouperSet;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;

/**
 * The loaders build raw Map instances and return them as generic maps, which this suppression
 * allows.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Database {
	
	private static final ProviderAdapter providerAdapter = MDS3AdaptersManager.getProviderAdapter();
	// One formatter builds both the combo text in loadFacilityToCombo and the text searched in
	// selectFacilityFromCombo, so the two always agree.
	private static final ProviderFormat pf = new ProviderFormat();
	
	// Created once at class load and shared by every static method; gcDAO and gc2DAO do the same
	// kinds of lookup against GrouperConfig and GrouperConfig2 rows.
	private static final ProviderDAO pDAO = new ProviderDAO();
	private static final GrouperSetDAO gsDAO = new GrouperSetDAO();
	private static final GrouperConfigDAO gcDAO = new GrouperConfigDAO();
	private static final GrouperConfig2DAO gc2DAO = new GrouperConfig2DAO();
	private static final GrouperConfigPdpmDAO gcPdpmDao = new GrouperConfigPdpmDAO();

	// Adds providers to the combo in ascending facilityName order, since the query sorts them that
	// way. The HashMap is only for lookup by text. If two providers format to the same text, the
	// combo shows both but the map keeps the later one. A failed search goes to ExceptionHandler,
	// and the map holds whatever was added before the failure.
	public static Map<String, Provider> loadFacilityToCombo(Combo cmbFac) {
		Map facilityMap = new HashMap();
		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Order.asc("facilityName"));
		
		List<Provider> pList = Collections.emptyList();
		try {
			pList = providerAdapter.find(q);
			String key = null;
			for(Provider p : pList){
				key = pf.format(p);
				facilityMap.put(key, p);
				cmbFac.add(key);
			}
			
		}catch (SearchException e) {
			ExceptionHandler.handleException(e, Database.class.getName(), false); 
	    }
		
		return facilityMap;
	}
	
	// Maps each label to its set id. For example, set name "A" and grp "1" give the label "A - 1
	// Group". A repeated label appears twice in the combo, but the map keeps the later id.
	public static Map<String, String> loadCustomCMIToCombo(Combo cmbCMI) {
		Map facilityMap = new HashMap();
		
		try {
			List<GrouperSet> gsList = gsDAO.find();
			for (GrouperSet gs: gsList) {
				String name = gs.getSetName();
				String grp = gs.getGrp();
				String id = gs.getId();
				
				facilityMap.put(name + " - " + grp + " Group", id);
				cmbCMI.add(name + " - " + grp + " Group");
			}

		} catch (SearchException e) {
			e.printStackTrace();
		}
		return facilityMap;
	}
	
	// The loop overwrites ret on each row, so the last matching row wins. With no matching rows,
	// or after a caught SearchException, the result is "".
	public static String getLogicForSet(String set) {
		String ret ="";
		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("setName", set));
		
		try {
			List<GrouperConfig> gcList = gcDAO.find(q);
			for (GrouperConfig gc: gcList) {
				ret = gc.getLogic();
			}
		} catch (SearchException e) {
			e.printStackTrace();
		}
		return ret;
	}
			
			
	public static String getMdsVer(String CMI) {
		String ret = "";
		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("cmi", CMI));
		
		try {
			List<GrouperConfig> gcList = gcDAO.find(q);
			for (GrouperConfig gc: gcList) {
				ret = gc.getMdsVer();
			}
		} catch (SearchException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// Matches on cmi like getMdsVer but returns the row's logic column.
	public static String getLogicVer(String CMI) {
		String ret = "";
		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("cmi", CMI));
		
		try {
			List<GrouperConfig> gcList = gcDAO.find(q);
			for (GrouperConfig gc: gcList) {
				ret = gc.getLogic();
			}
		} catch (SearchException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// Returns the mcare column of the last row with this cmi, or "" if there is none.
	public static String getRehab(String CMI) {
		String ret = "";
		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("cmi", CMI));
		
		try {
			List<GrouperConfig> gcList = gcDAO.find(q);
			for (GrouperConfig gc: gcList) {
				ret = gc.getMcare();
			}
		} catch (SearchException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// Unlike the other getters, this one lets SearchException reach the caller instead of printing
	// it.
	public static String getRehabTypeWithDbPkId(String Id) throws SearchException
	{
		String ret = null;
        GrouperConfig gc = gcDAO.find(Id);       
		ret = gc.getMcare();
		return ret;
	}
	
	// Only rows whose facId is "all" or "none" count, which are the same two values
	// selectFacilityFromCombo skips. The last such row's mcare wins.
	public static String getRehabWithSetName(String setName) {
		String ret = "";
		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("setName", setName));
		q.add(Restrictions.in("facId", new String[] {"all", "none"}));
		
		try {
			List<GrouperConfig> gcList = gcDAO.find(q);
			for (GrouperConfig gc: gcList) {
				ret = gc.getMcare();
			}
		} catch (SearchException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String getCalcWithSetName(String setName) {
		String ret = "";
		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("setName", setName));
		q.add(Restrictions.in("facId", new String[] {"all", "none"}));
		
		try {
			List<GrouperConfig> gcList = gcDAO.find(q);
			for (GrouperConfig gc: gcList) {
				ret = gc.getCalc();
			}
		} catch (SearchException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// Looks up by primary key. If the search fails, the caught exception leaves the result as "".
	public static String getRow(String ID) {
		String ret = "";
		
		try {
			GrouperConfig gc = gcDAO.find(ID);
			ret = gc.getRow();
		} catch (SearchException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	
	// Same as getMdsVer, but reads GrouperConfig2 rows through gc2DAO.
	public static String getMdsVer2(String CMI) {
		String ret = "";
		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("cmi", CMI));
		
		try {
			List<GrouperConfig2> gcList = gc2DAO.find(q);
			for (GrouperConfig2 gc: gcList) {
				ret = gc.getMdsVer();
			}
		} catch (SearchException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String getLogicVer2(String CMI) {
		String ret = "";
		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("cmi", CMI));
		
		try {
			List<GrouperConfig2> gcList = gc2DAO.find(q);
			for (GrouperConfig2 gc: gcList) {
				ret = gc.getLogic();
			}
		} catch (SearchException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// Because "".equals is used, a null id is not caught here and goes on to the lookup. An empty
	// id returns at once and leaves the combo unchanged.
	public static void getFacIdFromPdpmID(String pdpmID, Combo cmb)  {
		if ("".equals(pdpmID)) {
			return;
		}
		try {
			GrouperConfigPdpm gc = gcPdpmDao.find(pdpmID);
			selectFacilityFromCombo(cmb, gc.getProvider().getId());
		} catch (SearchException e) {
			e.printStackTrace(System.err);
		}
	}
	
	// rugID must not be null, since equals is called on it. An empty id leaves the combo
	// unchanged.
	public static void getFacIdFromRugID(String rugID, Combo cmb) {
		if (rugID.equals("")) {
			return;
		}
		
		try {
			GrouperConfig gc = gcDAO.find(rugID);
			selectFacilityFromCombo(cmb, gc.getFacId());
		} catch (SearchException e) {
			e.printStackTrace();
		}
	}
	
	public static void getFacIdFromRugID2(String rugID, Combo cmb) {
		if (rugID.equals("")) {
			return;
		}
		
		try {
			GrouperConfig2 gc = gc2DAO.find(rugID);
			selectFacilityFromCombo(cmb, gc.getFacId());
		} catch (SearchException e) {
			e.printStackTrace();
		}
		
	}
	
	// "all" and "none" name no single provider, so the combo is left as it is. Any other id is
	// loaded, and its formatted text is matched against the items without regard to case.
	public static void selectFacilityFromCombo(Combo cmb, String fac_ID) {
		//load the from database
		
		if (fac_ID.equals("all")) {
			return;
		}
		if (fac_ID.equals("none")) {
			return;
		}
		
		try {
			Provider p = pDAO.find(fac_ID);
			Grouper.matchComboItem(pf.format(p), cmb);
		} catch (SearchException e) {
			e.printStackTrace();
		}
		return;
	}
	
	// Selects the combo item equal, ignoring case, to the row's rugVersion. If no item matches,
	// the selection does not change.
	public static void getRugVersionFromRugID(String rugID, Combo cmb) {
		if (rugID.equals("")) {
			return;
		}
		
		try {
			GrouperConfig gc = gcDAO.find(rugID);
			Grouper.matchComboItem(gc.getRugVersion(), cmb);
		} catch (SearchException e) {
			e.printStackTrace();
		}
	}
	
	public static void getRugVersionFromRugID2(String rugID, Combo cmb) {
		if (rugID.equals("")) {
			return;
		}
		
		try {
			GrouperConfig2 gc = gc2DAO.find(rugID);
			Grouper.matchComboItem(gc.getRugVersion(), cmb);
		} catch (SearchException e) {
			e.printStackTrace();
		}
	}
	
	public static void getLogicVersionFromRugID2(String rugID, Combo cmb) {
		if (rugID.equals("")) {
			return;
		}
		
		try {
			GrouperConfig2 gc = gc2DAO.find(rugID);
			Grouper.matchComboItem(gc.getLogic(), cmb);
		} catch (SearchException e) {
			e.printStackTrace();
		}
	}
	
	// This overload returns the GrouperConfig2 logic text instead of selecting it in a combo. It
	// gives "" for an empty id or a failed search.
	public static String getLogicVersionFromRugID2(String rugID) {
		if (rugID.equals("")) {
			return "";
		}
		
		String rugText = "";
		
		try {
			GrouperConfig2 gc = gc2DAO.find(rugID);
			rugText =  gc.getLogic();
		} catch (SearchException e) {
			e.printStackTrace();
		}
		
		return rugText;
	}
}
