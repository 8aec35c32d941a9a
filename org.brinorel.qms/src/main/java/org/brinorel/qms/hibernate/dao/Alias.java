package org.brinorel.qms.hibernate.dao;

/**
 * A join of a query: the association path and the alias its properties are named under, e.g. "patient" as "pat"
 * gives "pat.lastName".
 */
public class Alias {

	private final String key;

	private final String alias;

	/**
	 * CriteriaQuery hands each alias to Criteria.createAlias before any restriction, so
	 * restrictions may name it.
	 */
	public Alias(String key, String alias) {
		this.key = key;
		this.alias = alias;
	}

	/**
	 * @return the association path
	 */
	public String getKey() {
		return key;
	}

	public String getAlias() {
		return alias;
	}
}
