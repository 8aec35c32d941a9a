package com.eldano.jraven.topic;

public interface Constants {
	
	/**
	 * Date format used for all non-data submission related things.
	 * <p>
	 * The format is MM-dd-yyyy (e.g. 02-21-2009).
	 */
	public static final String DATE_FORMAT_DISPLAY = "MM-dd-yyyy";
	
	/**
	 * Date and time format used for all non-data submission related things.
	 * <p>
	 * The format is MM/dd/yyyy kk:mm:ss a
	 */
	public static final String DATE_TIME_FORMAT_DISPLAY = "MM/dd/yyyy kk:mm:ss a";
	
	/**
	 * Date format used for the database.
	 * <p> 
	 * The format is yyyy-MM-dd (e.g. 2009-02-21).
	 */
	public static final String DATE_FORMAT_DATABASE = "yyyy-MM-dd";
	
	/**
	 * Date format used for the data submission specifications (data specs).
	 * <p>
	 * The format is yyyyMMdd (e.g. 20090221).
	 */
	public static final String DATE_FORMAT_DATA_SUBMISSION_SPECS = "yyyyMMdd";
	
	public static final String DEMO_ADMIT_DATE = "AdmitDate";
	public static final String DEMO_DISCHG_DATE = "DischargeDate";
	/** Visible record types */
	public static final String VISIBLE_RECORD_TYPE = "visibleRecordType";
	/** Visible record types used by reports */
	public static final String VISIBLE_REPORT_RECORD_TYPE = "reportVisibleRecordType";
	/** Visible states */
	public static final String VISIBLE_STATE = "visibleState";
	/** Visible MDS20 record types */
	public static final String VISIBLE_MDS20_REC_TYPE = "visibleMDS20RecType";
		
	public static final String NOT_ASSESSED = "-";  // "Not Assessed" value
	public static final String SKIPPED = "^";  // "Skipped" value

}
