/*
 * Applies the cross time period check to each topic in a comma-separated list: the from and to
 * dates must land in different periods of every listed topic. The first topic that lacks a period
 * for either date, or whose two periods share start, end and version, returns FALSE. An empty
 * topic list or a date that parses to null also fails. Any exception is printed and the method
 * returns TRUE.
 */
package org.brinorel.cart.formvalidation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.brinorel.cart.CARTPlugin;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.ProjectUtils;

public class ValidateCrossTimePeriodForMultipleTopics  extends Method {

	@Override
	public Boolean internalExecute(Context ctx)  {
		try{
				String topicNames = parseSingleValueArgument(0);
				String fromDateStr = parseSingleValueArgument(1);
				String toDateStr = parseSingleValueArgument(2);
				String format = parseSingleValueArgument(3);
				ArrayList<String> topicList = new ArrayList<String>();
				StringTokenizer st = new StringTokenizer(topicNames,",");
				// Quotes become spaces before trimming, so the argument "'Topic A', 'Topic B'"
				// yields the topics Topic A and Topic B.
				while(st.hasMoreTokens())
					topicList.add(st.nextToken().replace("'", " ").trim());
				Date fromDate=DateUtils.getDate(fromDateStr,format);
				Date toDate=DateUtils.getDate(toDateStr,format);
				TimePeriod fromDateTP=null;
				TimePeriod toDateTP=null;
				
				if(topicList==null || topicList.isEmpty())
         		    return Boolean.FALSE;
				
				Iterator itr = topicList.iterator();
			
				while(itr.hasNext())
				{
					String topicName = (String)itr.next();
					// The date test sits inside the loop, so it is reached only after the topic
					// list is known to be non-empty.
					if(fromDate==null || toDate==null)
	                return Boolean.FALSE;
					
					fromDateTP=ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topicName,fromDate);
					toDateTP=ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topicName,toDate);
					
				if(fromDateTP==null || toDateTP==null)
					return Boolean.FALSE;
				
				// One matching topic is enough for FALSE; TRUE needs every topic's two periods to
				// differ.
				if(((XMLCalendar)fromDateTP.getStartDate()).getDate().equals(((XMLCalendar)toDateTP.getStartDate()).getDate()) &&
						((XMLCalendar)fromDateTP.getEndDate()).getDate().equals(((XMLCalendar)toDateTP.getEndDate()).getDate()) &&
						fromDateTP.getVersion().equals(toDateTP.getVersion()))
					return Boolean.FALSE;
				}
				
		}catch(Exception e){
			e.printStackTrace();
		}
		return Boolean.TRUE;
	}
}
