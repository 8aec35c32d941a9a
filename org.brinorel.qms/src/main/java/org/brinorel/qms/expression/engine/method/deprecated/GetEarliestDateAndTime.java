/*
 * Scans grid rows of date and time values and returns the earliest date combined with the earliest
 * time recorded on that date, or null when no row qualifies. internalExecute walks the rows up to
 * getMaxDataSize and checks each value with the grid validation policies. It skips rows whose time
 * is UTD or 99:99, and it tracks the earliest parsed date along with the list of times seen on it.
 * pickEarliestTime then applies each kept time to that date through setHrMin and keeps the
 * earliest result.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.method.GridMethod;
import org.brinorel.qms.expression.engine.utils.DateUtils;

public class GetEarliestDateAndTime extends GridMethod {

    @Override
    public Date internalExecute(Context ctx)
            throws ExpressionEngineException {

        int DATE1_INDEX = 0;
        int TIME1_INDEX = 1;

        int FORMAT_INDEX = 2;

        // earliest date found so far, null until a usable date is seen
        Date earlyDt = null;
        // times recorded for the earliest date
        List earlyTimeList = new ArrayList();
        
        Date antibioticDate = null;
        
        // Example: rows (07-02-2006, 10:00), (07-01-2006, 14:00) and (07-01-2006, 09:30) leave
        // earlyDt at 07-01-2006 with times [14:00, 09:30], and pickEarliestTime returns 07-01-2006
        // 09:30.
        for (int i = 0; i < getMaxDataSize(ctx); i++) {
            String currentDate = (String) retrieveDataByMode(DATE1_INDEX, i, ctx);
            applyDateValidationPolicy(currentDate, ctx, true);

            String currentTime = (String) retrieveDataByMode(TIME1_INDEX, i, ctx);
            applyTimeValidationPolicy(currentTime, ctx, true);
            
            String format = (String) getArguments().get(FORMAT_INDEX);
            
            // A row whose time is UTD or 99:99 contributes nothing even when its date is known, so
            // its date can never become earlyDt.
            if (!("UTD".equals(currentTime.trim())) && (!currentTime.trim().equals("99:99"))) {
            	 try {
 					if (!currentDate.equalsIgnoreCase("UTD"))
 					antibioticDate = DateUtils.getDate(currentDate, format);
 					else
 					antibioticDate = null;
 					} catch (Exception e) {
 					e.printStackTrace();
 					}
            if (earlyDt == null) {
                earlyDt = antibioticDate;
                if (earlyDt != null)
                    earlyTimeList.add(currentTime);
                antibioticDate = null;
            }
            else if ((antibioticDate != null) && antibioticDate.before(earlyDt)) {
                earlyDt = antibioticDate;
                earlyTimeList.clear();
                earlyTimeList.add(currentTime);
                antibioticDate = null;
            }
            else if ((antibioticDate != null) && antibioticDate.equals(earlyDt))
                earlyTimeList.add(currentTime);
            }
        }
        return pickEarliestTime(earlyDt, earlyTimeList);
    }

    /**
     * Times of 99:99 or UTD are skipped, and any other time that fails isValidTime raises an INFO
     * exception; an empty list returns null.
     */
    private Date pickEarliestTime(Date earlyDt, List earlyTimeList)
            throws MethodException {

        Date earliestDateTime = null;
        for (int i = 0; i < earlyTimeList.size(); ++i) {
            String currentTimeStr = (String) earlyTimeList.get(i);
            if (!currentTimeStr.trim().equals("99:99")) {
            if (!currentTimeStr.trim().equalsIgnoreCase("UTD")) {
            if (!DateUtils.isValidTime(currentTimeStr)) {
                throw createMethodException(
                        "One of the times received are not valid "
                                + currentTimeStr,
                        ExpressionEngineException.Severity.INFO);
                }
            }
            }            
            if (!currentTimeStr.trim().equals("99:99")) {
            if (!currentTimeStr.trim().equalsIgnoreCase("UTD")) {    
            Date compareDateTime = DateUtils.setHrMin(earlyDt, currentTimeStr);
            if (earliestDateTime == null)
                earliestDateTime = compareDateTime;
            else if (compareDateTime.before(earliestDateTime)) {
                earliestDateTime = compareDateTime;
            	}
            }
            }
        }
        return earliestDateTime;

    }
    
    /**
     * The incoming positions are not used; a single-slot array is allocated instead.
     */
    @Override
    protected void setGridDataPositions(int[] pos) {
        gridDataPos = new int[1];
    }

}
