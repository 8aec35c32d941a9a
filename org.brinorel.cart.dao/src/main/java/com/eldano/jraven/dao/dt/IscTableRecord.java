/*
 * Models one row of a lookup table as a label, a version and seven nullable Byte codes, with value
 * equality, hashing and ordering over those nine fields. The id field is excluded from equals,
 * hashCode and compareTo, so records that differ only by id count as equal. The ordering compares
 * the label first, ignoring case, then the version, then the Byte fields in declaration order, and
 * puts null before any set value. toString tags each Byte field with a bracketed item code.
 */
package com.eldano.jraven.dao.dt;

import java.io.Serializable;
import java.text.MessageFormat;

public class IscTableRecord implements Serializable, Comparable<IscTableRecord> {
	private static final long serialVersionUID = 2797693072583074814L;

	private String id = null;

	private String version = null;

	private String iscLabel = null;

	/**
	 * Each Byte field is nullable. Null is a distinct value for equals and sorts before any number
	 * in compareTo.
	 */
	private Byte facilityType = null;

	private Byte obra = null;
	
	private Byte pps = null;
	
	private Byte omra = null;
	
	private Byte sbClinicalChange = null;
	
	private Byte entryDischargeReporting = null;
	
	private Byte snfPpsPartADischarge = null;
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIscLabel() {
		return iscLabel;
	}

	public void setIscLabel(String iscLabel) {
		this.iscLabel = iscLabel;
	}

	public Byte getFacilityType() {
		return facilityType;
	}

	public void setFacilityType(Byte facilityType) {
		this.facilityType = facilityType;
	}

	public Byte getObra() {
		return obra;
	}

	public void setObra(Byte obra) {
		this.obra = obra;
	}

	public Byte getPps() {
		return pps;
	}

	public void setPps(Byte pps) {
		this.pps = pps;
	}

	public Byte getOmra() {
		return omra;
	}

	public void setOmra(Byte omra) {
		this.omra = omra;
	}

	public Byte getSbClinicalChange() {
		return sbClinicalChange;
	}

	public void setSbClinicalChange(Byte sbClinicalChange) {
		this.sbClinicalChange = sbClinicalChange;
	}

	public Byte getEntryDischargeReporting() {
		return entryDischargeReporting;
	}

	public void setEntryDischargeReporting(Byte entryDischargeReporting) {
		this.entryDischargeReporting = entryDischargeReporting;
	}

	public Byte getSnfPpsPartADischarge() {
		return snfPpsPartADischarge;
	}

	public void setSnfPpsPartADischarge(Byte snfPpsPartADischarge) {
		this.snfPpsPartADischarge = snfPpsPartADischarge;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The runtime classes must match exactly, so a subclass instance never equals an
		// IscTableRecord.
		if (getClass() != obj.getClass()) {
			return false;
		}
		IscTableRecord rhs = (IscTableRecord) obj;
		// Fields are checked in the same order hashCode mixes them. The label comparison here is
		// case-sensitive.
		if (iscLabel == null) {
			if (rhs.iscLabel != null) {
				return false;
			}
		} else if (!iscLabel.equals(rhs.iscLabel)) {
			return false;
		}
		if (version == null) {
			if (rhs.version != null) {
				return false;
			}
		} else if (!version.equals(rhs.version)) {
			return false;
		}
		if (facilityType == null) {
			if (rhs.facilityType != null) {
				return false;
			}
		} else if (!facilityType.equals(rhs.facilityType)) {
			return false;
		}
		if (obra == null) {
			if (rhs.obra != null) {
				return false;
			}
		} else if (!obra.equals(rhs.obra)) {
			return false;
		}
		if (pps == null) {
			if (rhs.pps != null) {
				return false;
			}
		} else if (!pps.equals(rhs.pps)) {
			return false;
		}
		if (omra == null) {
			if (rhs.omra != null) {
				return false;
			}
		} else if (!omra.equals(rhs.omra)) {
			return false;
		}
		if (sbClinicalChange == null) {
			if (rhs.sbClinicalChange != null) {
				return false;
			}
		} else if (!sbClinicalChange.equals(rhs.sbClinicalChange)) {
			return false;
		}
		if (entryDischargeReporting == null) {
			if (rhs.entryDischargeReporting != null) {
				return false;
			}
		} else if (!entryDischargeReporting.equals(rhs.entryDischargeReporting)) {
			return false;
		}
		if (snfPpsPartADischarge == null) {
			if (rhs.snfPpsPartADischarge != null) {
				return false;
			}
		} else if (!snfPpsPartADischarge.equals(rhs.snfPpsPartADischarge)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 147;
		int result = 1;
		// Example: with only iscLabel set, result starts at 147 + the label's hash and is
		// multiplied by 147 eight more times in int arithmetic, wrapping on overflow; each null
		// field adds 0.
		result = prime * result + ((iscLabel == null) ? 0 : iscLabel.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result + ((facilityType == null) ? 0 : facilityType.hashCode());
		result = prime * result + ((obra == null) ? 0 : obra.hashCode());
		result = prime * result + ((pps == null) ? 0 : pps.hashCode());
		result = prime * result + ((omra == null) ? 0 : omra.hashCode());
		result = prime * result + ((sbClinicalChange == null) ? 0 : sbClinicalChange.hashCode());
		result = prime * result + ((entryDischargeReporting == null) ? 0 : entryDischargeReporting.hashCode());
		result = prime * result + ((snfPpsPartADischarge == null) ? 0 : snfPpsPartADischarge.hashCode());
		return result;
	}

	@Override
	public int compareTo(IscTableRecord rhs) {
		// Identity shortcut; comparing a record with itself gives 0 without reading any field.
		if (this == rhs) {
			return 0;
		}
		int result = 0;
		// A field that is null sorts before one that is set; two nulls compare as equal.
		if (iscLabel != null || rhs.iscLabel != null) {
			// When both labels are set, compareToIgnoreCase decides, so "abc" and "ABC" tie here
			// and the version decides instead, even though equals treats them as different. When
			// exactly one label is null, compareNullable sorts that side first.
			result = (iscLabel == null || rhs.iscLabel == null) ? compareNullable(iscLabel, rhs.iscLabel) : iscLabel.compareToIgnoreCase(rhs.iscLabel);
			if (result != 0) {
				return result;
			}
		}
		// The guard skips a field only when both sides are null, which compareNullable would also
		// score as 0.
		if (version != null || rhs.version != null) {
			result = compareNullable(version, rhs.version);
			if (result != 0) {
				return result;
			}
		}
		if (facilityType != null || rhs.facilityType != null) {
			// Byte values compare numerically; for example, a facilityType of 2 against 5 gives a
			// negative result, so the record with 2 sorts first.
			result = compareNullable(facilityType, rhs.facilityType);
			if (result != 0) {
				return result;
			}
		}
		if (obra != null || rhs.obra != null) {
			result = compareNullable(obra, rhs.obra);
			if (result != 0) {
				return result;
			}
		}
		if (pps != null || rhs.pps != null) {
			result = compareNullable(pps, rhs.pps);
			if (result != 0) {
				return result;
			}
		}
		if (omra != null || rhs.omra != null) {
			result = compareNullable(omra, rhs.omra);
			if (result != 0) {
				return result;
			}
		}
		if (sbClinicalChange != null || rhs.sbClinicalChange != null) {
			result = compareNullable(sbClinicalChange, rhs.sbClinicalChange);
			if (result != 0) {
				return result;
			}
		}
		if (entryDischargeReporting != null || rhs.entryDischargeReporting != null) {
			result = compareNullable(entryDischargeReporting, rhs.entryDischargeReporting);
			if (result != 0) {
				return result;
			}
		}
		if (snfPpsPartADischarge != null || rhs.snfPpsPartADischarge != null) {
			result = compareNullable(snfPpsPartADischarge, rhs.snfPpsPartADischarge);
			if (result != 0) {
				return result;
			}
		}
		// Only reached when all nine fields tie, so the result is 0.
		return result;
	}

	/**
	 * Null-aware comparison: (null, null) gives 0, (null, 3) gives -1 and (3, null) gives 1. When
	 * both values are set, their natural compareTo decides.
	 */
	private static <T extends Comparable<T>> int compareNullable(T lhs, T rhs) {
		if (lhs == null) {
			return (rhs == null) ? 0 : -1;
		}
		return (rhs == null) ? 1 : lhs.compareTo(rhs);
	}

	@Override
	public String toString() {
		// Prints the class name and the hexadecimal identity hash rather than id. The bracketed
		// codes beside each Byte field are fixed text in the output only.
		return MessageFormat.format("{0}@{1}[iscLabel={2}, version={3}, facilityType (A0200)={4}, obra (A0310A)={5}, pps (A0310B)={6}, omra (A0310C)={7}, sbClinicalChange (A0310D)={8}, entryDischargeReporting (A0310F)={9}, snfPpsPartADischarge (A0310H)={10}]", this.getClass().getName(), Integer.toHexString(System.identityHashCode(this)), iscLabel, version, facilityType, obra, pps, omra, sbClinicalChange, entryDischargeReporting, snfPpsPartADischarge);
	}
    
}
