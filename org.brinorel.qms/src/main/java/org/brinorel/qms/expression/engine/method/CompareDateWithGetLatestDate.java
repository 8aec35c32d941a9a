/*
 * Grid-capable engine method that, for each row, compares one date against the latest date found
 * among the answers to a list of question codes and yields a code string. Per row it reads three
 * arguments through retrieveDataByMode: the compare date, a comma-separated list of question codes
 * and a day count. Answers come from the context's INPUT map and are parsed with the MM-dd-yyyy
 * pattern; unparseable ones are skipped. Outside GRID mode the first row's code is returned,
 * otherwise a list with one code per row.
 */
package org.brinorel.qms.expression.engine.method;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.utils.NumberUtils;

@Metainfo(    name = "CompareDateWithGetLatestDate",
        core = false,
        result = Metainfo.Type.BOOLEAN,
        methodType = Metainfo.MethodType.ALL,
        description = "Compares a date value against the latest date from a set of dates "
        + "returns -1 if compare date is null or empty " 
        + " returns -2 if latest date is null or empty "
        + " returns -3 if compare date is null or empty and latest date is null or empty "
        + " returns 1 if compare date and latest date are equal " 
        + " returns 2 if compare date is before latest date "
        + " returns 3 if compare date is after latest date "
        + "returns 4 if difference between the compare date and the latest date is less than or equal to number of days (param3) and days is > 0 ",
        arguments = {
                     @Argument(type = Metainfo.Type.STRING,mask = "",
                               description = "Date to compare with greatest date of first parameter. (Value parameter)"), 
                     @Argument(type = Metainfo.Type.STRING,mask = "",
                               description = "comma seperated list of question codes that are dates. (Value parameter)"),
                     @Argument(type = Metainfo.Type.STRING,mask = "",
                               description = "Number of days greater than the Date to compare (param1) is greater or less than Latest Date (param2) ")
                    },
        usage = "Example: CompareDateWithGetLatestDate(xxxxx,xxxxx,xxxx),xxxx,xxx)"
)
public class CompareDateWithGetLatestDate extends GridMethod
{
    // Overwritten for every row with the split question codes, so between calls it only holds the
    // last row's list.
    String[] dates = null;

    @Override
    public Object internalExecute(final Context ctx) throws ExpressionEngineException
    {
        // Runs the inherited setup before any row is read.
        initializeindeterminateDataMpa(ctx);
        Object result = compareDates(ctx);
        return result;
    }


    private Object compareDates(final Context ctx) throws ExpressionEngineException
    {
        final int size = getMaxDataSize(ctx);

        List<Object> returnList = new ArrayList<Object>();

        // Maps each question code to its list of answer strings.
        Map<String, ArrayList<String>> inputMap = (Map<String, ArrayList<String>>) ctx.lookup(Context.Type.INPUT);
        Object o = "0";
        // Without an INPUT map the method returns Boolean false rather than a code string.
        if(inputMap == null)
            return false;

        //Go through the total number of results
        for(int i = 0 ; i< size;i++){

            // Get the date that we are comparing against
            String sdateCompare = (String)retrieveDataByMode(0,i,ctx);  
            // compareDate is null both for a missing value and for one getDate cannot parse.
            Date compareDate = sdateCompare == null ? null : getDate(sdateCompare);
            
            // Get the question codes of which dates we are getting the latest date from
            String commaDates = (String)retrieveDataByMode(1,i,ctx);
            dates = commaDates.split(",");

            // Get number of days that the latest date is greater than compare date
            String sDays = (String)retrieveDataByMode(2,i,ctx);                      
            int days = 0;
            // A missing or non-numeric day count leaves days at 0, which rules out code "4".
            if(NumberUtils.isNumeric(sDays)){ days = new Integer(sDays); }
                                      
            List<String> list = new ArrayList<String>();
            Date latestDate = null;
            // Keeps the latest parseable answer across all listed questions; codes absent from the
            // map and empty answer lists add nothing.
            for (int j = 0; j < dates.length; j++){
                String question = dates[j].trim();
                // Find the latest of the answered dates
                if(inputMap.containsKey(question)){
                    String dateValue = "";
                    ArrayList<String> values = inputMap.get(question);
                    ArrayList<String> valueList = values;
                    if(valueList != null && valueList.size() != 0){
                        for(String answer : valueList){
                            dateValue = answer;   
                            Date date = getDate(dateValue);
                            if(date != null){
                                if(latestDate != null){
                                    if(date.after(latestDate)){
                                    	latestDate = date;
                                    }
                                }else{
                                	latestDate = date;
                                }
                            }
                        }
                    }
                }
            }
            
           o = "0";
           boolean continueEdits = true;
           // A compare value of "-" or "--" yields "0" and skips every comparison below.
           if(sdateCompare!=null && (sdateCompare.trim().equals("-") || sdateCompare.trim().equals("--"))){
        	   o ="0";
        	   continueEdits = false;
           }
            // If we have not breaked out because of 0 then continue
            if(continueEdits){
            	// These checks run in order, so when both dates are missing "-3" overwrites "-2";
            	// when only the compare date is missing o stays "0".
            	if(latestDate == null){
	                o = "-2";
	            }
	            if(compareDate == null && latestDate == null){
	                o = "-3";
	            }
	            if(compareDate != null && latestDate != null){
	                // The dates are equal
	                if(compareDate.equals(latestDate)){
	                    o = "1";
	                }
	                // the compare date is before the latest date
	                else if(compareDate.before(latestDate)){
	                	o = "2";
	                }
	                else{
	                	o = "3";                	
	                	// Code "4" needs days > 0 and a compare date strictly after latestDate
	                	// plus days: 10 days after with days 7 gives "4", but with days 10 it
	                	// stays "3".
	                	if(days > 0){
	            	    	Calendar result = new GregorianCalendar();
	            	    	result.setTime(latestDate);
	            	    	result.add(Calendar.DATE, days);
	            	    	if(compareDate.after(result.getTime())){
	            	    		o = "4";
	                    	}
	            	    }                   
	                }
	            }
            }
                                   
            // Outside GRID mode return the single result, otherwise collect it in the list
            if(!Mode.GRID.equals(ctx.getCurrentStatementMode()))
                return o;
            returnList.add(o);
        }
        // In GRID mode each row contributes one string code, in row order.
        return returnList;
    }

    @Override
    protected void setGridDataPositions(final int[] pos)
    {
        // The pos argument is ignored; the inherited gridDataPos becomes a one-element array
        // holding 0.
        gridDataPos = new int[1];
    }

    private Date getDate(String date)
    {
        Date paramDate = null;
        // A new formatter per call means no SimpleDateFormat instance is shared; it is lenient by
        // default, so out-of-range parts such as month 13 roll over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        try
        {
            paramDate = sdf.parse(date);
        }
        catch (ParseException e)
        {
            // On a parse failure the stack trace is printed and null is returned, which callers
            // treat as no date.
            e.printStackTrace();
        }
        return paramDate;
    }
}
