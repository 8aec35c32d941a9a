/*
 * Collects the criteria, joins and orders of one query and applies them to a Hibernate Criteria.
 * Every criterion is added to the target, so a match must satisfy each one; orders and the page
 * apply only when apply is asked for ordered results.
 */
package org.brinorel.qms.hibernate.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;

/**
 * A query made of Hibernate criteria, joins and orders, all of which must hold.
 */
public class CriteriaQuery implements IQuery {

	private final List<Criterion> criteria = new ArrayList<Criterion>();

	private final List<Alias> aliases = new ArrayList<Alias>();

	private final List<Order> orders = new ArrayList<Order>();

	/**
	 * Null means no page: all matches are returned.
	 */
	private PagingModel pagingModel;

	public void add(Criterion criterion) {
		criteria.add(criterion);
	}

	public void add(Criterion[] criterions) {
		criteria.addAll(Arrays.asList(criterions));
	}

	public void add(Alias alias) {
		aliases.add(alias);
	}

	public void add(Alias[] newAliases) {
		aliases.addAll(Arrays.asList(newAliases));
	}

	public void add(Order order) {
		orders.add(order);
	}

	public void add(Order[] newOrders) {
		orders.addAll(Arrays.asList(newOrders));
	}

	public Collection<Alias> getAliases() {
		return aliases;
	}

	public Collection<Order> getOrders() {
		return orders;
	}

	public void setPagingModel(PagingModel pagingModel) {
		this.pagingModel = pagingModel;
	}

	/**
	 * Joins go in first so that criteria can name aliased properties, such as "pat.lastName"; with
	 * ordered false, as for a row count, orders and the page are left out so that the count covers
	 * every match.
	 */
	public void apply(Criteria target, boolean ordered) {
		for (Alias alias : aliases) {
			target.createAlias(alias.getKey(), alias.getAlias());
		}
		for (Criterion criterion : criteria) {
			target.add(criterion);
		}
		if (ordered) {
			for (Order order : orders) {
				target.addOrder(order.isAscending() ? org.hibernate.criterion.Order.asc(order.getField())
						: org.hibernate.criterion.Order.desc(order.getField()));
			}
			if (pagingModel != null) {
				target.setFirstResult(pagingModel.getStart());
				// A maximum of zero or less leaves the rows after the start unlimited; start 20
				// with maximum 10 returns the 21st to the 30th match.
				if (pagingModel.getMaxLength() > 0) {
					target.setMaxResults(pagingModel.getMaxLength());
				}
			}
		}
	}
}
