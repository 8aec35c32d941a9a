package org.brinorel.cart.formvalidation;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.util.CommonManager;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.LogUtils;

public class ValidateAdminForUserTypes extends Method{
	
	/**
	 * Validates the current user's roles against the active System Administrators.
	 * 
	 * If the current user does not have the System Administrator role, returns TRUE
	 * only when at least one active System Administrator exists.
	 * If the current user has the System Administrator role and no active
	 * System Administrator exists, returns FALSE when the activation date is
	 * in the future or cannot be parsed; otherwise returns TRUE.
	 * An empty user id always results in TRUE.
	 */
	protected Boolean internalExecute(Context context)
			throws ExpressionEngineException {
		String currentUserId = null;
		String activationDateStr = null;
		String dateFormat = null;
		List<String> currentUserRoles = null;

		// Arguments by position: user id, activation date, date format, list of role names.
		currentUserId = parseSingleValueArgument(0);
		activationDateStr = parseSingleValueArgument(1);
		dateFormat = parseSingleValueArgument(2);
		currentUserRoles = parseListValueArgument(3);

		if (currentUserId == null || currentUserId.equals("")){
			return true;
		}

		// Role matching here is exact and case-sensitive, unlike IsValidAdmin; a null role list
		// throws NullPointerException.
		if (!currentUserRoles.contains("System Administrator")) 
		{
			int i = 0;
			try 
			{
				// The count includes the current user if already an active administrator.
				i = getCount(currentUserId);
				if (i > 0) {
					return true;
				}
			} catch (SearchException se) {
				// On a failed search i is still 0 in the message, and the method returns FALSE.
				LogUtils.log(MessageFormat.format("Unable to get count=[{0}] for {1} for the System Administration role.", 
						String.valueOf(i),currentUserId),this.getClass().getName(), se);
			}
			return Boolean.FALSE;
		} 
		else {
			int i = 0;
			try {
				i = getCount(currentUserId);
				// The activation date is checked only when no active administrator exists at all.
				if (i == 0) {
					//no alternative admin identified.  We want to push with admin date validation
					if(validActivationDate(activationDateStr, dateFormat) == false) {
						return Boolean.FALSE;
					}
				}
		
			} catch (SearchException se) {
				// A failed search is logged and the user passes.
				LogUtils.log(MessageFormat.format("Unable to get count=[{0}] for {1} with date=[{2}] formatted as [{3}].", 
						String.valueOf(i), currentUserId, activationDateStr, dateFormat), 
				this.getClass().getName(), se);
			}
			return Boolean.TRUE;
		}
	}

	/**
	 * Returns null when the index is out of range or the argument is null.
	 */
	public List<String> parseListValueArgument(int argIndex) {
		if (!getArguments().isEmpty() && argIndex < arguments.size()
				&& getArguments().get(argIndex) != null)
			return (List<String>) getArguments().get(argIndex);
		else
			return null;
	}
	
	/**
	 * This method returns the count of users who have the System Administrator role
	 * and are active (no termination date or a termination date after today).
	 * @param userId not used by the query
	 * @return count
	 * @throws SearchException
	 */
	public int getCount(String userId) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
	
		//default to current date
		Date today = DateUtils.getDate(System.currentTimeMillis(), false);
		
		q.add(new Alias[] { new Alias("securityRole", "role") });
		q.add(new Criterion[] { Restrictions.eq("role.description", "System Administrator")});
		
		Criterion termDtNullCriteria = Restrictions.isNull("terminationDate");
		// Termination dates strictly after today, so a user ending
		// today is no longer counted.
		Criterion termDtAfterCriteria = Restrictions.gt("terminationDate", today);
		LogicalExpression orExp = Restrictions.or( termDtNullCriteria,termDtAfterCriteria );
		q.add(new Criterion[]{orExp});

		return CommonManager.newInstance().findUsersByQuery(q).size();
	}
	/**
	 * This method is used to check if the user's activation date and current date is valid
	 * @param activationDate string activation date of the user
	 * @param formatDate the format to be used to convert and compare
	 * @return true if activation date is not after current date, return false otherwise.
	 * @throws SearchException
	 */
	
	public boolean validActivationDate(String activationDate, String formatDate)
	throws SearchException {
		Date activDate = null;
		try {
			activDate = DateUtils.getDate(activationDate, formatDate);
			Date today = DateUtils.getDate(System.currentTimeMillis(), false);
			//if the date is after current date then activation date is in the future
			if (activDate.after(today)) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			LogUtils.log(MessageFormat.format("Unable to parse [{0}] into format=[{1}].", 
					activationDate, formatDate), 
			this.getClass().getName(), e);
		}
		// Reached only when parsing or comparing throws, so an unparseable or null date is treated
		// as invalid.
		return false;
	}

}
