/*
 * Plain holder for one grouper configuration, with every value kept as a string in package-private
 * fields. The constructor assigns all thirteen string fields in declaration order, so a null
 * argument replaces the "" default with null. cmiSet is not set by the constructor and stays null
 * until assigned.
 */
package com.eldano.grouper.code;

class RugConfiguration {
	String	startDate = "",
			endDate = "",	
			model = "",
			calc = "",	
			internal = "",
			CMItext = "";
	
	//grouper cache reference info
	String rugVersion = "";
	String rugID = "";
	String setName = "";
	String settingsType = "";
	
	String zValue = "";
	String rehabType = "";
	String logic = "";
	
	CMI cmiSet;
	
	
	
	public RugConfiguration(String startDate, String endDate, String model,
			String calc, String internal, String CMItext, String rugVersion,
			String rugID, String setName, String settingsType, String zValue, String rehabType, String logic) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.model = model;
		this.calc = calc;
		this.internal = internal;
		this.CMItext = CMItext;
		this.rugVersion = rugVersion;
		this.rugID = rugID;
		this.setName = setName;
		this.settingsType = settingsType;
		this.zValue = zValue;
		this.rehabType = rehabType;
		this.logic= logic;
	}
}
