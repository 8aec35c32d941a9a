/*
 * Serializable bean with the same dates and codes as GrouperConfig, without zvalue, nt, mcare and
 * row and with abc added. It defines no equals, hashCode or toString, so instances compare by
 * identity and print the Object default. Getters and setters store and return fields directly.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;
import java.util.Date;

public class GrouperConfig2 implements Serializable{

	private static final long serialVersionUID = 1502452097727849139L;
	private String id;
	private String settingsType;
	private String facId;
	private Date startDate;
	private Date endDate;
	private String calc;
	private String cmi;
	private String rugVersion;
	private String model;
	private String internal;
	private String setName;
	private String userCreated;
	private String urban;
	private String rural;
	private String inUse;
	private String added;
	private String abc;
	private String logic;
	private String mdsVer;

	public GrouperConfig2() {
		super();
	}
	/**
	 * Same argument list as the shorter GrouperConfig constructor; calc, urban, rural, added, abc,
	 * logic and mdsVer stay null.
	 */
	public GrouperConfig2(String id, String settingsType, String facId, Date startDate, Date endDate, String cmi, String rugVersion, String model, String internal,
			String setName, String userCreated, String inUse) {
		super();
		this.id = id;
		this.settingsType = settingsType;
		this.facId = facId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.cmi = cmi;
		this.rugVersion = rugVersion;
		this.model = model;
		this.internal = internal;
		this.setName = setName;
		this.userCreated = userCreated;
		this.inUse = inUse;
	}
	/**
	 * Full form assigning every field, with abc in the position mcare holds in the full
	 * GrouperConfig argument list.
	 */
	public GrouperConfig2(String id, String settingsType, String facId, Date startDate, Date endDate, String calc, String cmi, String rugVersion, String model,
			String internal, String setName, String userCreated, String urban, String rural, String inUse, String added, String abc, String logic, String mdsVer
			) {
		super();
		this.id = id;
		this.settingsType = settingsType;
		this.facId = facId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.calc = calc;
		this.cmi = cmi;
		this.rugVersion = rugVersion;
		this.model = model;
		this.internal = internal;
		this.setName = setName;
		this.userCreated = userCreated;
		this.urban = urban;
		this.rural = rural;
		this.inUse = inUse;
		this.added = added;
		this.abc = abc;
		this.logic = logic;
		this.mdsVer = mdsVer;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSettingsType() {
		return settingsType;
	}
	public void setSettingsType(String settingsType) {
		this.settingsType = settingsType;
	}
	public String getFacId() {
		return facId;
	}
	public void setFacId(String facId) {
		this.facId = facId;
	}
	/**
	 * Dates are stored as given, not copied, so a caller that later changes the Date also changes
	 * this bean.
	 */
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getCalc() {
		return calc;
	}
	public void setCalc(String calc) {
		this.calc = calc;
	}
	public String getCmi() {
		return cmi;
	}
	public void setCmi(String cmi) {
		this.cmi = cmi;
	}
	public String getRugVersion() {
		return rugVersion;
	}
	public void setRugVersion(String rugVersion) {
		this.rugVersion = rugVersion;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getInternal() {
		return internal;
	}
	public void setInternal(String internal) {
		this.internal = internal;
	}
	public String getSetName() {
		return setName;
	}
	public void setSetName(String setName) {
		this.setName = setName;
	}
	public String getUserCreated() {
		return userCreated;
	}
	public void setUserCreated(String userCreated) {
		this.userCreated = userCreated;
	}
	public String getUrban() {
		return urban;
	}
	public void setUrban(String urban) {
		this.urban = urban;
	}
	public String getRural() {
		return rural;
	}
	public void setRural(String rural) {
		this.rural = rural;
	}
	public String getInUse() {
		return inUse;
	}
	public void setInUse(String inUse) {
		this.inUse = inUse;
	}
	public String getAdded() {
		return added;
	}
	public void setAdded(String added) {
		this.added = added;
	}
	public String getAbc() {
		return abc;
	}
	public void setAbc(String abc) {
		this.abc = abc;
	}
	public String getLogic() {
		return logic;
	}
	public void setLogic(String logic) {
		this.logic = logic;
	}
	public String getMdsVer() {
		return mdsVer;
	}
	public void setMdsVer(String mdsVer) {
		this.mdsVer = mdsVer;
	}
}
