/*
 * Copies patient demographic values between a Demographic entity and a cart Topic DAO in both
 * directions, reading and writing each property by its string key through DemographicModelUtil.
 * mapDemographicToDAO pulls the abstractor, total abstraction time and dates out of the
 * demographic; mapDAOToDemographic pushes the DAO's values back under the same keys.
 * DATE_PROPERTIES and STRING_PROPERTIES group those keys by the type of value they hold.
 */
package org.brinorel.cart.topic.util;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.topic.util.DemographicModelUtil;

public class DemographicUtil {
    // Patient demographic constant definitions
    public static final String DEMO_ADMIT_DATE = "AdmitDate";
    public static final String DEMO_DISCHG_DATE = "DischargeDate";
    /**
     * Query keys start in lower case, so they are distinct keys from the assessment keys
     * "AdmitDate" and "DischargeDate" above.
     */
    public static final String QUERY_DEMO_ADMIT_DATE = "admitDate";
    public static final String QUERY_DEMO_DISCHG_DATE = "dischargeDate";
    public static final String CART_DEMO_ABSTRACTOR = "Abstractor";
    public static final String CART_DEMO_ABSTRACTION_DATE = "abstractionDate";
    public static final String CART_DEMO_TARGET_DATE = "targetDate";
    public static final String CART_DEMO_TOTAL_ABSTRACTION_TIME = "TotalAbstractionTime";
    public static final String CART_DEMO_IMPORT_DATE = "ImportDate";
    public static final String CART_DEMO_EXPORT_DATE = "exportDate";
    public static final String CART_DEMO_STATUS = "status";
    public static final String CART_DEMO_REAB_COMPLETE_DATE = "ReabCompleteDate";

    /**
     * Arrays.asList gives a fixed-size list: elements can be replaced, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> DATE_PROPERTIES = Arrays.asList(
    // CART Cart Patient Demographic Properties
            CART_DEMO_ABSTRACTION_DATE, CART_DEMO_IMPORT_DATE,
            CART_DEMO_EXPORT_DATE,
            // Assessment Patient Demographic Properties
            DEMO_ADMIT_DATE, DEMO_DISCHG_DATE,
            // CART Query Demographic Properties
            CART_DEMO_TARGET_DATE, QUERY_DEMO_ADMIT_DATE,
            QUERY_DEMO_DISCHG_DATE, CART_DEMO_REAB_COMPLETE_DATE);

    public static final List<String> STRING_PROPERTIES = Arrays.asList(
            CART_DEMO_ABSTRACTOR,
            CART_DEMO_TOTAL_ABSTRACTION_TIME);

    /**
     * maps a demographic from a demographic model to a DAO
     * 
     * @param demo the demographic
     * @param dao the dao to return
     */
    public static void mapDemographicToDAO(Demographic demo, Topic dao) {
        DemographicModelUtil modelDelegate = new DemographicModelUtil();
        // getString turns whatever object is stored into its string form, and a missing value
        // stays null.
        dao.setAbstractor(getString(modelDelegate.getDemographicProperty(demo,
                CART_DEMO_ABSTRACTOR)));

        // Doesn't set the total abstraction time if the value is null
        BigInteger absTime = (BigInteger) modelDelegate.getDemographicProperty(
                demo, CART_DEMO_TOTAL_ABSTRACTION_TIME);
        if (absTime != null) {
            dao.setTotalAbstractionTime((absTime).intValue());
        }

        // A missing date is null, which passes the cast and clears the DAO field.
        dao.setAbstractionDate((Date) modelDelegate.getDemographicProperty(
                demo, CART_DEMO_ABSTRACTION_DATE));
        dao.setAdmitDate((Date) modelDelegate.getDemographicProperty(demo,
                DEMO_ADMIT_DATE));
        dao.setDischargeDate((Date) modelDelegate.getDemographicProperty(demo,
                DEMO_DISCHG_DATE));
        dao.setReabCompleteDate((Date) modelDelegate.getDemographicProperty(
                demo, CART_DEMO_REAB_COMPLETE_DATE));
        dao.setExportDate((Date) modelDelegate.getDemographicProperty(demo,
                CART_DEMO_EXPORT_DATE));
        dao.setImportDate((Date) modelDelegate.getDemographicProperty(demo,
                CART_DEMO_IMPORT_DATE));

        // Only an unset correction number is defaulted to "00", so a value already on the DAO is
        // kept.
        if (dao.getCorrectionNumber() == null) {
            dao.setCorrectionNumber("00");
        }
    }

    /**
     * Map a topics fields to the demographics
     * 
     * @param demo the demographic model
     * @param dao the dao
     */
    public static void mapDAOToDemographic(Demographic demo, Topic dao) {
        // The target date, status and query keys are not copied in this direction or in
        // mapDemographicToDAO.
        DemographicModelUtil modelDelegate = new DemographicModelUtil();
        modelDelegate.setDemographicProperty(demo, CART_DEMO_ABSTRACTION_DATE,
                dao.getAbstractionDate());
        modelDelegate.setDemographicProperty(demo, CART_DEMO_ABSTRACTOR,
                dao.getAbstractor());
        modelDelegate
                .setDemographicProperty(demo, DEMO_ADMIT_DATE, dao.getAdmitDate());
        modelDelegate.setDemographicProperty(demo, DEMO_DISCHG_DATE,
                dao.getDischargeDate());
        modelDelegate
                .setDemographicProperty(demo, CART_DEMO_EXPORT_DATE,
                        dao.getExportDate());
        modelDelegate
                .setDemographicProperty(demo, CART_DEMO_IMPORT_DATE,
                        dao.getImportDate());
        modelDelegate.setDemographicProperty(demo,
                CART_DEMO_REAB_COMPLETE_DATE, dao.getReabCompleteDate());

        // The DAO getter's value is handed over as is, with no null check like the one in
        // mapDemographicToDAO.
        modelDelegate.setDemographicProperty(demo,
                CART_DEMO_TOTAL_ABSTRACTION_TIME, dao.getTotalAbstractionTime());

    }

    private static String getString(Object o) {
        if (o == null)
            return null;
        return o.toString();
    }

}
