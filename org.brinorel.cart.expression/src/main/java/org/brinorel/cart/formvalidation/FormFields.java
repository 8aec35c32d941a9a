package org.brinorel.cart.formvalidation;

/**
 * Form field keys for this application, adding to the shared qms keys; the values are the names
 * looked up in form data, so changing a value breaks every form or rule that uses the old name.
 */
public interface FormFields extends org.brinorel.qms.form.validation.FormFields {

    public static final String SELECTED_TOPICS = "SELECTED_TOPICS";

    public static final String PROVIDER_PREFERENCES = "PROVIDER_PREFERENCES";

    public static final String TIME_PERIOD = "TIME_PERIOD";

    public static final String VALID_DT_RANGE = "VALID_DT_RANGE";

    public static final String VALID_DT = "VALID_DT";
    
    public static final String NEW_VALID_CROSS_DISCHARGE_DT = "NEW_VALID_CROSS_DISCHARGE_DT";
    
    public static final String VALID_CROSS_DISCHARGE_DT = "VALID_CROSS_DISCHARGE_DT";

    public static final String TOPIC = "TOPIC";

    public static final String USER_TERMINATION_DATE = "USER_TERMINATION_DATE";

    public static final String PROVIDER_TERMINATION_DATE = "PROVIDER_TERMINATION_DATE";

    public static final String REPORTS_TOPIC = "REPORTS_TOPIC";

    public static final String REPORTS_MEASURES = "REPORTS_MEASURES";

    public static final String REPORTS_TIMEPERIOD = "REPORTS_TIMEPERIOD";

    public static final String BIRTH_DATE = "BIRTH_DATE";

    public static final String CURRENT_TOPIC = "CURRENT_TOPIC";
    
    /**
     * The constant name and its value differ; lookups use the value "STATE_CD".
     */
    public static final String PRVDR_STATE_CD = "STATE_CD";
    
    /**
     * Provider and resident keys with values such as "A0100A" follow the MDS item numbering, while
     * others use plain names; keep each value exactly as the data source names the item.
     */
    public static final String PRVDR_NATL_PRVDR_ID = "A0100A";
    
    public static final String CMS_CERTIFICATION_NUMBER = "A0100B";
    
    public static final String PRVDR_ID = "PRVDR_ID";
    
    public static final String PRVDR_STATE_PRVDR_NUMBER = "A0100C";
    
    public static final String PRVDR_PRVDR_TYPE = "A0200";
    
    public static final String PRVDER_FAC_ID = "FAC_ID";
    
    /**
     * These two values are mixed case unlike most keys here, and matching is by exact string.
     */
    public static final String ADMIT_DATE = "AdmitDate";
    
    public static final String ABSTRACTION_DATE = "ABSTRACT_DATE";
    
    public static final String ABSTRACTOR = "ABSTRACTOR";
    
    public static final String DISCHARGE_DATE = "DischargeDate";
    
    public static final String RSDNT_1ST_NAME = "A0500A";
    
    public static final String RSDNT_MIDDLE_NAME = "A0500B";
    
    public static final String RSDNT_LAST_NAME = "A0500C";
    
    /**
     * A plain name rather than an item code, so it sits alongside the coded name parts without
     * replacing them.
     */
    public static final String RSDNT_FULL_NAME = "RSDNT_FULL_NAME";
    
    /**
     * Code that represents the gender type of a resident.
     */
    public static final String RSDNT_GNDR_CD = "A0800";

    /**
     * Description of the gender type of a resident.
     */
    public static final String RSDNT_GNDR_DESC = "A0800DESC";

    /**
     * Birth date as per MDS data set.
     */
    public static final String RSDNT_BIRTH_DT = "A0900";

    /**
     * The provider ID of the resident.
     */
    public static final String RSDNT_PROVIDER_ID = "RSDNT_PROVIDER_ID";

    /**
     * Code that represents the ethnicity of a resident.
     */
    public static final String RSDNT_ETHNICITY = "A1000";

    /**
     * Description of the ethnicity of a resident.
     */
    public static final String RSDNT_ETHNICITY_DESC = "A1000DESC";

    /**
     * A flag indicating if an interpreter is needed when interacting with the given resident.
     */
    public static final String RSDNT_INTERPRETER_NEEDED = "A1100A";

    /**
     * The preferred spoken language of the resident.
     */
    public static final String RSDNT_PREFERRED_LANGUAGE = "A1100B";

    /**
     * The suffix of the resident's name.
     */
    public static final String RSDNT_SUFFIX = "A0500D";

    /**
     * The Social Security number of the resident.
     */
    public static final String RSDNT_SSN = "A0600A";

    /**
     * The Medicare number of the resident.
     */
    public static final String RSDNT_MEDICARE_NUMBER = "A0600B";

    /**
     * The Medicaid number of the resident.
     */
    public static final String RSDNT_MEDICAID_NUMBER = "A0700";

    /**
     * The marital status of the resident.
     */
    public static final String RSDNT_MARITAL_STATUS = "A1200";

    /**
     * Description of the marital status of a resident.
     */
    public static final String RSDNT_MARITAL_DESC = "A1200DESC";

    /**
     * The medical record number assigned to the resident.
     */
    public static final String RSDNT_MEDICAL_RECORD_NUMBER = "A1300A";

    /**
     * The room number and bed of the resident.
     */
    public static final String RSDNT_ROOM_NUMBER = "A1300B";
    
    /**
     * The selected user Id
     */
    public static final String USER_ID = "USER_ID";
    
    /**
     * The users first name
     */
    public static final String USER_1ST_NAME = "USER_1ST_NAME";

    /**
     * The users middle name
     */
    public static final String USER_MDL_NAME = "USER_MDL_NAME";
  
    /**
     * The users last name
     */
    public static final String USER_LAST_NAME = "USER_LAST_NAME";
    
    /**
     * The user's phone number
     */
    public static final String USER_PHNE_NUM = "USER_PHNE_NUM";
    
    /**
     * The users phone extension number
     */
    public static final String USER_PHNE_EXTNS_NUM = "USER_PHNE_EXTNS_NUM";
    
    /**
     * The users e-mail address
     */
    public static final String USER_EMAIL_ADR_TXT = "USER_EMAIL_ADR_TXT";

    /**
     * The users activation date
     */
    public static final String USER_ACTVTN_DT = "USER_ACTVTN_DT";
    
    /**
     * The users termination date
     */
    public static final String USER_TRMNTN_DT = "USER_TRMNTN_DT";
    
    /*
     * The selected user's provider
     */
    
    public static final String USER_PROVIDER = "USER_PROVIDER";
    
    /*
     * The selected user's role Id
     */
    public static final String USER_ROLE_ID = "USER_ROLE_ID";

    /**
     * String representing whether the user supports the source MDS 2.0 data.
     */
    public static final String USER_MDS_20_SUPPORT = "MDS20SUPPORT";

}
