/*
 * Decides, as an expression-engine rule, whether a user's termination date may stand. An empty
 * user id or termination date passes at once. An admin-type role passes when its termination date
 * is still in the future or fails to parse. Otherwise the rule passes only if getCount finds
 * another active System Administrator. A SearchException ends in FALSE.
 */
package org.brinorel.cart.formvalidation;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.util.CommonManager;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.expression.engine.utils.DateUtils;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;

public class IsValidAdmin extends Method {

	public IsValidAdmin() {
	}

	protected Boolean internalExecute(Context context)
			throws ExpressionEngineException {
		String currentUserId = null;
		String currentTermDate = null;
		String dateFormat = null;
		List currentUserRoles = null;

		currentUserId = parseSingleValueArgument(0);
		currentTermDate = parseSingleValueArgument(1);
		dateFormat = parseSingleValueArgument(2);
		currentUserRoles = parseListValueArgument(3);

		if (StringUtils.isEmpty(currentUserId))
			return true;

		if (StringUtils.isEmpty(currentTermDate))
			return true;

		Date today = DateUtils.getDate(System.currentTimeMillis(), false);
		String currentRoleId = null;

		// Argument 3 must be supplied, because the list is iterated without a null check. Roles
		// are compared as text, so only "System Administrator" and "Admin", in any letter case,
		// take the admin path.
		for (Iterator roleItr = currentUserRoles.iterator(); roleItr.hasNext();) {
			currentRoleId = (String) roleItr.next();

			if (currentRoleId == null)
				continue;

			if (currentRoleId.equalsIgnoreCase("System Administrator") || currentRoleId.equalsIgnoreCase("Admin"))
			{
				// The termination date is already known to be non-empty at this point, so a value
				// that does not match dateFormat raises an INFO-severity method exception.
				if (!StringUtils.isEmpty(currentTermDate) && !DateUtils.isValidDate(currentTermDate, dateFormat)) 
				{
					throw createMethodException(
							(new StringBuilder("Termination date is not valid ")).append(
									currentTermDate).toString(),
									org.brinorel.qms.expression.engine.exception.ExpressionEngineException.Severity.INFO);
				}

				Date termDate = null;
				try 
				{
					termDate = DateUtils.getDate(currentTermDate, dateFormat);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				// Example: if today is 10 Jan, a termination date of 10 Jan or earlier moves on to
				// the next role and then to the count. A date of 11 Jan returns TRUE at once, as
				// does a date that failed to parse and left termDate null.
				if (termDate != null && !today.before(termDate))
					continue;
				else
					return Boolean.TRUE;
			}
		}
		// A SearchException is only printed, so the method then returns FALSE, the same result as
		// finding no other administrator.
		try {
		int i = getCount(currentUserId,today);
		if (i > 0)
			return true;
		} catch (SearchException se) {
			se.printStackTrace();
		}
		return Boolean.FALSE;
	}

	/**
	 * Returns the raw list at argIndex. It returns null when the arguments are empty, the index is
	 * out of range or the entry is null.
	 */
	public List parseListValueArgument(int argIndex) {
		if (!getArguments().isEmpty() && argIndex < arguments.size()
				&& getArguments().get(argIndex) != null)
			return (List) getArguments().get(argIndex);
		else
			return null;
	}
	
	/**
	 * Counts users joined through securityRole whose role description is "System Administrator"
	 * and whose termination date is null or strictly after today. The id must differ from userId,
	 * so the user being checked is never counted.
	 */
	public int getCount(String userId, Date today) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();

		q.add(new Alias[] { new Alias("securityRole", "role") });
		q.add(new Criterion[] { Restrictions.eq("role.description",
				"System Administrator") });
		q.add(new Criterion[]{Restrictions.or(Restrictions.isNull("terminationDate"), Restrictions.gt("terminationDate", today))});
		q.add(new Criterion[]{Restrictions.ne("id", userId)});

		return CommonManager.newInstance().findUsersByQuery(q).size();
	}
}
