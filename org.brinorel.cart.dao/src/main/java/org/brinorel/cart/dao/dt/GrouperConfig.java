/*
 * Serializable settings record of dates, codes and flags whose equality covers only some of them:
 * both dates, several codes matched without regard to case, logic matched exactly, and zvalue only
 * when set. hashCode follows the same fields and rules so equal configs hash alike. toString
 * prints every field.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class GrouperConfig implements Serializable {

	private static final long serialVersionUID = -6346229739856719739L;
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
	private String zvalue;
	private String nt;
	private String urban;
	private String rural;
	private String inUse;
	private String added;
	private String mcare;
	private String logic;
	private String mdsVer;
	private String row;

	public GrouperConfig() {

	}

	/**
	 * Shorter form: calc, zvalue, nt, urban, rural, added, mcare, logic, mdsVer and row stay null.
	 */
	public GrouperConfig(String id, String settingsType, String facId, Date startDate, Date endDate, String cmi, String rugVersion, String model, String internal,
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
	 * Full form, assigning every field in declaration order.
	 */
	public GrouperConfig(String id, String settingsType, String facId, Date startDate, Date endDate, String calc, String cmi, String rugVersion, String model,
			String internal, String setName, String userCreated, String zvalue, String nt, String urban, String rural, String inUse, String added, String mcare,
			String logic, String mdsVer, String row) {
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
		this.zvalue = zvalue;
		this.nt = nt;
		this.urban = urban;
		this.rural = rural;
		this.inUse = inUse;
		this.added = added;
		this.mcare = mcare;
		this.logic = logic;
		this.mdsVer = mdsVer;
		this.row = row;
	}

	public String getId() {
		return this.id;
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
		return this.facId;
	}

	public void setFacId(String facId) {
		this.facId = facId;
	}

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
		return this.internal;
	}

	public void setInternal(String internal) {
		this.internal = internal;
	}

	public String getSetName() {
		return this.setName;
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

	public String getZvalue() {
		return zvalue;
	}

	public void setZvalue(String zvalue) {
		this.zvalue = zvalue;
	}

	public String getNt() {
		return nt;
	}

	public void setNt(String nt) {
		this.nt = nt;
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

	public String getMcare() {
		return mcare;
	}

	public void setMcare(String mcare) {
		this.mcare = mcare;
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

	public String getRow() {
		return row;
	}

	public void setRow(String row) {
		this.row = row;
	}

	/**
	 * Equality will be determined by the start date, end date, model, cmi, rugVersion, logic, calc, mcare and zvalue
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (obj.getClass() != getClass())
			return false;
		// id, facId, setName, settingsType, userCreated, inUse, internal, urban, rural, nt, added,
		// mdsVer and row play no part, so rows with different ids but matching settings are equal.
		GrouperConfig rhs = (GrouperConfig) obj;
		EqualsBuilder eb = new EqualsBuilder();
		// Dates are matched by their own equals. Upper-casing null gives null, so null matches
		// only null, while "abc" and "ABC" match for calc, cmi, rugVersion, model and mcare. logic
		// is compared as is, so "x" and "X" differ.
		eb.append(this.startDate, rhs.startDate).append(this.endDate, rhs.endDate).append(StringUtils.upperCase(this.calc), StringUtils.upperCase(rhs.calc)).append(
				StringUtils.upperCase(this.cmi), StringUtils.upperCase(rhs.cmi)).append(StringUtils.upperCase(this.rugVersion), StringUtils.upperCase(rhs.rugVersion))
				.append(this.logic, rhs.logic).append(StringUtils.upperCase(this.model), StringUtils.upperCase(rhs.model)).append(StringUtils.upperCase(this.mcare),
						StringUtils.upperCase(rhs.mcare));
		// zvalue counts when either side has a non-blank value, so blank against "X" is not equal
		// in either order, keeping equals symmetric.
		if (StringUtils.isNotBlank(this.zvalue) || StringUtils.isNotBlank(rhs.zvalue))
			eb.append(StringUtils.upperCase(this.zvalue), StringUtils.upperCase(rhs.zvalue));

		// Example: zvalue "X" against null appends "X" and null, giving false; " " against null
		// skips the step and leaves the other fields to decide.
		return eb.isEquals();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {

		// The hash upper-cases the same values as equals, so configs that differ only in case
		// hash alike.
		HashCodeBuilder hcb = new HashCodeBuilder(608123, 574969);

		// Same fields and case handling as equals, with logic again raw, so any pair that equals
		// accepts gets equal hashes.
		hcb.append(startDate).append(endDate).append(StringUtils.upperCase(calc)).append(StringUtils.upperCase(cmi)).append(StringUtils.upperCase(rugVersion))
				.append(logic).append(StringUtils.upperCase(model)).append(StringUtils.upperCase(mcare));
		// A blank zvalue adds nothing to the hash.
		if (this.zvalue != null && StringUtils.isNotBlank(this.zvalue))
			hcb.append(StringUtils.upperCase(zvalue));
		// Example: zvalues null and " " both skip the append and hash alike, as they must, since
		// equals treats them as equal.
		return hcb.toHashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints every field, facId under the label fac_id_FK, so the output differs for configs
		// that equals treats as the same.
		return new ToStringBuilder(this).append("startDate", this.startDate).append("endDate", this.endDate).append("model", this.model).append("cmi", this.cmi)
				.append("rugVersion", this.rugVersion).append("logic", this.logic).append("calc", this.calc).append("mcare", this.mcare).append("zvalue", this.zvalue)
				.append("urban", this.urban).append("rural", this.rural).append("fac_id_FK", this.facId).append("setName", this.setName)
				.append("mdsVer", this.mdsVer).append("settingsType", this.settingsType).append("internal", this.internal).append("userCreated", this.userCreated)
				.append("nt", this.nt).append("inUse", this.inUse).append("added", this.added).append("row", this.row).toString();
	}
}
