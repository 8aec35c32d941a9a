/*
 * Grouper configuration that adds one boolean flag, statePdpmObraCd, to the inherited provider and
 * date range. The flag is not part of the inherited equals, hashCode or ordering, so two objects
 * that differ only in this flag are equal.
 */
package com.eldano.jraven.dao.dt;

import java.util.Date;

import org.brinorel.cart.dao.dt.Provider;

public class GrouperConfigPdpm extends AbstractGrouperConfiguration {
	private static final long serialVersionUID = -3198621816610666440L;

	private boolean statePdpmObraCd;

	public GrouperConfigPdpm() {
	}

	public GrouperConfigPdpm(Provider facility, boolean statePdpmObraCd, Date startDate, Date endDate) {
		super(facility, startDate, endDate);
		this.statePdpmObraCd = statePdpmObraCd;
	}

	public boolean isStatePdpmObraCd() {
		return statePdpmObraCd;
	}

	public void setStatePdpmObraCd(boolean statePdpmObraCd) {
		this.statePdpmObraCd = statePdpmObraCd;
	}

}
