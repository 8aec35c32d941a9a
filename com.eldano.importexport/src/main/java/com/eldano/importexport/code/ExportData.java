/*
 * Holds one assessment's export record: its ID, RFA, RUGs, corr and target date strings, a
 * facility header Properties object and a failed flag. The class doubles as its own Comparator,
 * ordering records by ID, then RFA, then corr, then target date. The equals, hashCode and toString
 * methods read those same four fields. RUGs, the header and the failed flag take no part in
 * ordering, equality or hashing, so two records that differ only there count as equal.
 */
package com.eldano.importexport.code;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Properties;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.eclipse.core.runtime.Assert;

public class ExportData implements Serializable, Comparator<ExportData> {
	private Properties facHeaderObj;
	private String RFA;
	private String RUGs;
	private String corr;
	private String	ID;
	private String targetDate;
	private boolean failed = false;

	public Properties getfacHeaderObj() {
		return this.facHeaderObj;
	}

	/**
	 * Sets the facility header record object.
	 * @param fHObj
	 */
	public void setFacHeaderObj(Properties fHObj) {
		this.facHeaderObj = fHObj;
	}

	public String getRFA() {
		return RFA;
	}

	public void setRFA(String rFA) {
		RFA = rFA;
	}

	public String getRUGs() {
		return RUGs;
	}

	public void setRUGs(String rUGs) {
		RUGs = rUGs;
	}

	public String getCorr() {
		return corr;
	}

	public void setCorr(String corr) {
		this.corr = corr;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTargetDate() {
		return targetDate;
	}

	public void setTargetDate(String targetDate) {
		this.targetDate = targetDate;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	/**
	 * Reads the arguments' fields, not this instance's, so any ExportData can serve as the
	 * comparator. A field that is null on lhs is skipped and the next field decides. ID and RFA
	 * compare ignoring case, corr and target date exactly; for example IDs "a1" and "A1" tie and
	 * the order falls through to RFA.
	 */
	@Override
	public int compare(ExportData lhs, ExportData rhs) {
		Assert.isNotNull(lhs);
		Assert.isNotNull(rhs);
		int result = 0;
		if (lhs.ID != null) {
			result = lhs.ID.compareToIgnoreCase(rhs.ID);
			if (result != 0) {
				return result;
			}
		}
		if (lhs.RFA != null) {
			result = lhs.RFA.compareToIgnoreCase(rhs.RFA);
			if (result != 0) {
				return result;
			}
		}
		if (lhs.corr != null) {
			result = lhs.corr.compareTo(rhs.corr);
			if (result != 0) {
				return result;
			}
		}
		if (lhs.targetDate != null) {
			result = lhs.targetDate.compareTo(rhs.targetDate);
			if (result != 0) {
				return result;
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
	        return false;
	    }
	    if (obj == this) {
	        return true;
	    }
	    if (obj.getClass() != getClass()) {
	        return false;
	    }
	    ExportData rhs = (ExportData)obj;
	    EqualsBuilder eb = new EqualsBuilder();
		// Only fields that are set on this object are appended, so a null field here is left out
		// of the comparison with rhs.
		if (this.ID != null) {
			eb = eb.append(ID, rhs.ID);
		}
		if (this.RFA != null) {
			eb = eb.append(RFA, rhs.RFA);
		}
		if (this.corr != null) {
			eb = eb.append(corr, rhs.corr);
		}
		if (this.targetDate != null) {
			eb = eb.append(targetDate, rhs.targetDate);
		}
		return eb.isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires both seeds to be odd numbers; fields are appended under the
		// same null checks that equals uses.
		HashCodeBuilder hcb = new HashCodeBuilder(511387, 999983);
		if (this.ID != null) {
			hcb = hcb.append(ID);
		}
		if (this.RFA != null) {
			hcb = hcb.append(RFA);
		}
		if (this.corr != null) {
			hcb = hcb.append(corr);
		}
		if (this.targetDate != null) {
			hcb = hcb.append(targetDate);
		}
		return hcb.toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("ID", this.ID).append("RFA", this.RFA).append("corr", this.corr).append("targetDate",
				this.targetDate).toString();
	}
}
