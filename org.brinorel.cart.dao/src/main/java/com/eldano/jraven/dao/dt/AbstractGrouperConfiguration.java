/*
 * Holds a provider and a start/end date range for grouper configuration subclasses, and gives them
 * value equality, hashing and ordering built from those three fields. The id field is left out of
 * equals, hashCode, compareTo and toString, so two configurations with different ids but the same
 * provider and dates are equal. equals also requires the same runtime class, so subclasses of
 * different types never match even when their fields agree.
 */
package com.eldano.jraven.dao.dt;

import com.eldano.qutf.admin.model.provider.IProvider;
import com.eldano.qutf.admin.model.provider.impl.AbstractProvider;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;

public abstract class AbstractGrouperConfiguration implements Serializable, Comparable<AbstractGrouperConfiguration> {
	private static final long serialVersionUID = -5064414724176664934L;

	/**
	 * Identifier only; it plays no part in equality, hashing or ordering.
	 */
	protected String id;
	protected IProvider provider;
	protected Date startDate;
	protected Date endDate;

	public AbstractGrouperConfiguration() {
	}

	public AbstractGrouperConfiguration(IProvider facility, Date startDt, Date endDt) {
		provider = facility;
		startDate = startDt;
		endDate = endDt;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public IProvider getProvider() {
		return provider;
	}

	public void setProvider(IProvider provider) {
		this.provider = provider;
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

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (obj.getClass() != this.getClass()) {
			return false;
		} else {
			AbstractGrouperConfiguration rhs = (AbstractGrouperConfiguration) obj;
			// Each field matches when both sides are null or when equals holds; the first mismatch
			// returns false.
			if (provider == null) {
				if (rhs.provider != null) {
					return false;
				}
			} else if (!provider.equals(rhs.provider)) {
				return false;
			}
			if (startDate == null) {
				if (rhs.startDate != null) {
					return false;
				}
			} else if (!startDate.equals(rhs.startDate)) {
				return false;
			}
			if (endDate == null) {
				if (rhs.endDate != null) {
					return false;
				}
			} else if (!endDate.equals(rhs.endDate)) {
				return false;
			}
			return true;
		}
	}

	@Override
	public int hashCode() {
		int result = 1;
		int prime = 108413;
		// Mixes the same three fields that equals compares, so equal objects hash alike, although
		// the order here is provider, endDate, then startDate.
		result = prime * result + ((provider == null) ? 0 : provider.hashCode());
		result = prime * result + ((endDate == null) ? 0 : endDate.hashCode());
		result = prime * result + ((startDate == null) ? 0 : startDate.hashCode());
		return result;
	}

	@Override
	public int compareTo(AbstractGrouperConfiguration rhs) {
		int result = 0;
		// Keys are compared in the order provider, startDate, endDate. A key is used only when
		// this object's value is non-null; otherwise it is skipped and the next key decides.
		if (provider != null) {
			// Precondition: the provider must be an AbstractProvider, or this cast throws
			// ClassCastException.
			AbstractProvider absProv = (AbstractProvider) provider;
			result = absProv.compareTo(rhs.provider);
			if (result != 0) {
				return result;
			}
		}
		if (startDate != null) {
			result = startDate.compareTo(rhs.startDate);
			if (result != 0) {
				return result;
			}
		}
		if (endDate != null) {
			result = endDate.compareTo(rhs.endDate);
			if (result != 0) {
				return result;
			}
		}
		// Reaching this point means every compared key tied, so the result is 0.
		return result;
	}

	@Override
	public String toString() {
		// Prints the class name and the hexadecimal identity hash rather than id, so two equal
		// objects print different prefixes.
		return MessageFormat.format("{0}@{1}[provider={2}, startDate={3}, endDate={4}]", this.getClass().getName(), Integer.toHexString(System.identityHashCode(this)), provider, startDate, endDate);
	}
}
