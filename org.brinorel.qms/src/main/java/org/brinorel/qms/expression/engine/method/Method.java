package org.brinorel.qms.expression.engine.method;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;

/**
 * Base for expression methods: execute validates arguments, runs the subclass logic, then records
 * the result in the context under the Metainfo name. Subclasses fill arguments in declared
 * parameter order, because helpers read them by index.
 */
public abstract class Method implements IMethod {

    /**
     * A list of arguments for the method. When calling a method, it is important to retain the order of parameters. For
     * example, parameter position 1 should correspond to runtime value in index position X. If this convention is not
     * preserved, it will result in comparison of the wrong parameters.
     */
    protected List<Object> arguments = new ArrayList<Object>();

    /**
     * An input list.
     */
    protected List<Object> input = new ArrayList<Object>();

    /**
     * Standard is empty string.
     */
    public static final String IS_EMPTY = "IsEmpty";

    /**
     * Is email address valid.
     */
    public static final String IS_EMAIL = "IsValidEmailAddress";

    /**
     * Is future date.
     */
    public static final String IS_FUTURE_DATE = "IsFutureDate";

    /**
     * Standard is numeric.
     */
    public static final String IS_NUMERIC = "IsNumeric";

    /**
     * Is phone number valid.
     */
    public static final String IS_PHONE_NO = "IsValidPhoneNo";

    /**
     * Is zip valid.
     */
    public static final String IS_ZIP = "IsValidZipCode";

    /**
     * Is social security number valid.
     */
    public static final String IS_SSN = "IsValidSSN";

    /**
     * Is date valid.
     */
    public static final String IS_DATE = "IsValidDate";

    /**
     * Is length exceeded.
     */
    public static final String IS_LENGTH_EXCEED = "IsLengthExceeded";

    /**
     * Is blank date.
     */
    public static final String IS_BLANK_DATE = "IsBlankDate";

    /**
     * Is past date.
     */
    public static final String IS_PAST_DATE = "IsPastDate";

    /**
     * UTD.
     */
    public static final String UTD = "UTD";

    /**
     * Time Nines.
     */
    public static final String TIME_NINES = "99:99";

    /**
     * Constructs this Method.
     */
    protected Method() {
        // Both lists start empty, so addArgument and addInput work without any setup.
        super();
    }

    /**
     * Add an argument to the method.
     *
     * @param arg
     *        An Argument instance.
     */
    @Override
    public void addArgument(final Object arg) {
        arguments.add(arg);
    }

    /**
     * Add an input as argument to the method.
     *
     * @param inp
     *        An Argument instance.
     */
    @Override
    public void addInput(final Object inp) {
        input.add(inp);
    }

    /**
     * set arguments for the method.
     *
     * @param args
     *        Argument list
     */
    private void setArguments(final List<Object> args) {
        arguments = args;
    }

    /**
     * set input for the method.
     *
     * @param newInput
     *        List
     */
    private void setInput(final List<Object> newInput) {
        input = newInput;
    }

    /**
     * get arguments of this method instance.
     */
    @Override
    public List<Object> getArguments() {
        return arguments;
    }

    /**
     * get input of this method instance.
     */
    @Override
    public List getInput() {
        return input;
    }

    /**
     * Internal method execute.
     *
     * @param ctx
     *        Context
     * @return Object
     * @throws ExpressionEngineException
     *         ex
     */
    protected abstract Object internalExecute(final Context ctx) throws ExpressionEngineException;

    /**
     * Executes the Method.
     *
     * @param ctx
     *        The content to execute
     * @return The Object result
     * @throws ExpressionEngineException
     *             If an error occurs during execution
     */
    @Override
    public Object execute(final Context ctx) throws ExpressionEngineException {

        // Handle arguments
        handleParams();

        // call to business logic
        Object result = internalExecute(ctx);

        // save the result for audit and tracing
        CachedResult cResult = new CachedResult();
        // The arguments are copied into a new list so the cached record keeps this call's values
        // even if the live argument list later changes.
        cResult.setResult(result);
        List<Object> args = new ArrayList<Object>();
        args.addAll(getArguments());
        cResult.setArguments(args);
        
        // get the meta information of this method
        Metainfo metaInfo = this.getClass().getAnnotation(Metainfo.class);

        // Classes without Metainfo are never cached, because there is no name to store the result
        // under.
        if (metaInfo != null) {
            String name = metaInfo.name();
            
            // get method results so far
            List<CachedResult> items = (List<CachedResult>) ctx.lookup(org.brinorel.qms.expression.engine.adapter.Context.Type.METHODRESULT, name);
            // Any earlier results under this name are dropped, so only the latest call's result is
            // kept.
            if (items != null && !items.isEmpty()) {
                ctx.remove(org.brinorel.qms.expression.engine.adapter.Context.Type.METHODRESULT, name);
            }
            
            // cache the current value
            items = new ArrayList<CachedResult>();
            // The list is assigned before the result is added to it. A lookup then sees the entry
            // only if the context keeps this same list reference.
            ctx.assign(org.brinorel.qms.expression.engine.adapter.Context.Type.METHODRESULT, name, items);
            items.add(cResult);
        }

        return result;
    }

    /**
     * Process method parameters.
     *
     * @throws MethodException
     *         If a parameter requirement is not met.
     */
    protected void handleParams() throws MethodException {
        // Argument checks run only for classes annotated with Metainfo; without it every argument
        // is accepted.
        int i = 0;
        int argsSz = 0;

        Metainfo m = getClass().getAnnotation(Metainfo.class);
        if (m != null) {
            Object param = null;

            argsSz = arguments.size();
            for (; i < argsSz; i++) {

                param = arguments.get(i);
                // An argument is missing if it is null, an empty list, or a list holding an empty
                // string or an empty list. The reported index is one-based, so the first argument
                // is reported as 1.
                if (param == null || (param instanceof List && ((List<?>) param).isEmpty()) || isNullList(param)) {
                    throw createMethodException(MessageFormat.format(
                                    " Method name : {0}, Parameter missing at index : {1}.", m.name(),
                                    String.valueOf(i + 1)), ExpressionEngineException.Severity.INFO);
                }
            }
        }
    }

    /**
     * Checks for null list.
     *
     * @param param
     *        Object
     * @return boolean
     */
    protected boolean isNullList(final Object param) {
        Object temp = null;

        // Only the direct elements are checked. A null element, or a list whose own contents are
        // empty, does not count as missing.
        if (param instanceof List && !((List) param).isEmpty()) {
            List<?> temp1 = (List) param;
            Iterator iterator = temp1.iterator();

            while (iterator.hasNext()) {
                temp = iterator.next();
                if (temp instanceof String && temp.toString().isEmpty()) {
                    return true;
                }
                if (temp instanceof List && ((List<?>) temp).isEmpty()) {
                    return true;
                }
            }
            return false;
        }
        return false;

    }

    /**
     * Creates new instance of MethodException.
     *
     * @param message
     *        The message to use
     * @param sev
     *        The severity
     * @return The new MethodException
     */
    public MethodException createMethodException(final String message, final ExpressionEngineException.Severity sev) {
        MethodException me = new MethodException(message);
        me.setSeverity(sev);
        return me;
    }

    /**
     * validates a string against a pattern.
     *
     * @param str
     *        The string to match.
     * @param pattern
     *        The pattern as a string
     * @return A boolean return type.
     */
    protected Boolean validateRegExPattern(final String str, final String pattern) {
        return validateRegExPattern(str, pattern, 0);

    }

    /**
     * validates a string against a pattern.
     *
     * @param str
     *        The string to match.
     * @param pattern
     *        The pattern as a string
     * @param flag
     *        The flag to use on the pattern.
     * @return A boolean return type.
     */
    protected Boolean validateRegExPattern(final String str, final String pattern, final int flag) {
        Boolean retValue = Boolean.FALSE;
        Pattern rangePattern;

        // A flag of 0 compiles the pattern with no flags; any other value is passed to
        // Pattern.compile unchanged.
        if (flag == 0) {
            rangePattern = Pattern.compile(pattern);
        } else {
            rangePattern = Pattern.compile(pattern, flag);
        }

        // matches() requires the whole string to match, not just a part of it. A null str throws
        // here instead of returning false.
        Matcher m = rangePattern.matcher(str);
        if (m.matches()) {
            retValue = Boolean.TRUE;
        }

        return retValue;
    }

    /**
     * Checks if a date string is valid using a specified date format.
     *
     * @param dateStr
     *        The date string
     * @param dateFormat
     *        The date format
     * @return true if the string represents a valid date, false otherwise
     */
    protected boolean isGoodDate(final String dateStr, final String dateFormat) {
        // The literal "TODAY" is always accepted without parsing. Any parse failure, including a
        // null or malformed format, makes the result false.
        boolean retValue = Boolean.TRUE;

        if ("TODAY".equals(dateStr)) {
            return Boolean.TRUE;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            // Strict parsing rejects rolled-over dates such as 02-30-2006 instead of turning them
            // into a March date.
            sdf.setLenient(false);
            @SuppressWarnings("unused")
            Date dt = sdf.parse(dateStr);
        } catch (Exception e) {
            retValue = Boolean.FALSE;
        }

        return retValue;
    }

    /**
     * @param dateAsStr
     *        the String to be parsed.
     * @return true is the date is blank otherwise false.
     */
    protected boolean isBlankDate(final String dateAsStr) {
        // Only this exact dash-and-space pattern counts as a blank date; null and the empty string
        // do not.
        return "-  -".equals(dateAsStr);
    }

    /**
     * Returns date from an answer string.
     *
     * @param dateStr
     *        The date string
     * @param dateFormat
     *        The date format
     * @return The Date
     */
    protected Date getDate(final String dateStr, final String dateFormat) {
        Date dt = null;

        // "TODAY" resolves to the current instant, including the time of day. Unparseable input
        // returns null instead of throwing.
        if ("TODAY".equals(dateStr)) {
            return new Date();
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setLenient(false);
            dt = sdf.parse(dateStr);
            return dt;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param argIndex
     *        The position of the argument in question, e.g. first argument passed is index position 0.
     * @return The String value of the argument.
     */
    protected String parseSingleValueArgument(final int argIndex) {
        String str = null;

        // This returns null when the index is out of range, the argument is null, or it is an
        // empty list. For a list, only the first element is used, so [" 5 ", "7"] gives "5".
        if (!getArguments().isEmpty() && argIndex < arguments.size() && getArguments().get(argIndex) != null) {
            if (getArguments().get(argIndex) instanceof List) {
                if (!((List<?>) getArguments().get(argIndex)).isEmpty()) {
                    Object obj = ((List<?>) getArguments().get(argIndex)).get(0);
                    if (obj != null) {
                        str = ((List<?>) getArguments().get(argIndex)).get(0).toString().trim();
                    }
                }

            } else {
                str = getArguments().get(argIndex).toString().trim();
            }
        }

        return str;
    }

    /**
     * @param argIndex
     *        The position of the argument in question, e.g. first argument passed is index position 0.
     * @return The String value of the argument.
     */
    protected String parseSingleValueArgumentWithOutTrim(final int argIndex) {
        String str = null;

        // This works the same as parseSingleValueArgument, except whitespace is kept, for callers
        // where spaces are significant.
        if (!getArguments().isEmpty() && argIndex < arguments.size() && getArguments().get(argIndex) != null) {
            if (getArguments().get(argIndex) instanceof List) {
                if (!((List<?>) getArguments().get(argIndex)).isEmpty()) {
                    Object obj = ((List<?>) getArguments().get(argIndex)).get(0);
                    if (obj != null) {
                        str = ((List<?>) getArguments().get(argIndex)).get(0).toString();
                    }
                }

            } else {
                str = getArguments().get(argIndex).toString();
            }
        }

        return str;
    }

    /**
     * Method to validate if data is entered.
     *
     * @param str
     *        A String.
     * @return boolean
     */
    protected boolean isDataEntered(final String str) {
        if (str != null && str.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Return true if the time is a valid time of day.
     *
     * @param value
     *        The time string
     * @return true if both hours and minutes are valid
     */
    public static boolean isValidTimeOfDay(final String value) {

        if (validHr(value) && validMin(value)) {
            return true;
        }
        return false;
    }

    /**
     * return true if the hours moiety of the time is valid.
     *
     * @param value
     *        The time string
     * @return true if the hours are between 0 and 23
     */
    public static boolean validHr(final String value) {

        try {
            // Only the first whitespace-separated token is read, so "13:45 PM" is checked as
            // "13:45". Bad or missing input returns false instead of throwing.
            StringTokenizer strtok = new StringTokenizer(value);
            String[] times = strtok.nextToken().split(":");
            // "7:30" gives hour 7, which is valid; "24:00" fails because hours must be 0 to 23.
            Integer hr = new Integer(times[0]);
            if (hr >= 0 && hr < 24) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * return true if the minutes moiety of the time is valid.
     *
     * @param value
     *        The time string
     * @return true if the minutes are between 0 and 59
     */
    public static boolean validMin(final String value) {

        try {
            StringTokenizer strtok = new StringTokenizer(value);
            String[] times = strtok.nextToken().split(":");
            // If there is no colon, times[1] throws, and that is caught and treated as invalid.
            // "7:60" fails because minutes must be 0 to 59.
            Integer min = new Integer(times[1]);
            if (min >= 0 && min < 60) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Method to check if a given value is UTD.
     *
     * @param val
     *        The value to check
     * @return boolean
     */
    public static boolean isUTD(final String val) {
        // The comparison trims the value and ignores case, so " utd " matches.
        if (val != null && val.trim().equalsIgnoreCase(UTD)) {
            return true;
        }
        return false;
    }

    /**
     * Method to check if a given time is in 99:99 or UTD format.
     *
     * @param time
     *        The time to check
     * @return boolean
     */
    public static boolean isIndeterminate(final String time) {
        // Either the nines placeholder or UTD counts as indeterminate, after trimming and ignoring
        // case.
        if (time != null && (time.trim().equalsIgnoreCase(TIME_NINES) || time.trim().equalsIgnoreCase(UTD))) {

            return true;
        }
        return false;
    }
}
