package org.brinorel.qms.expression.engine.operator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.exception.ComparatorException;
import org.brinorel.qms.expression.engine.utils.DateUtils;

/**
 * This is an abstract implementation of Comparator interface to make standard implementation for data formatting.
 * 
 */
public abstract class AbstractDateComparator implements Comparator {
    /**
     * Date pattern used by both isComparable and compare; subclasses must set it in their
     * constructor.
     */
    private String format = null;

    private DataTypes.Type dataType = null;

    /**
     * Sets the format that can be one of the date format (MM-dd-yyyy, MMddyyyy, MM/dd/yyyy, YYYY-MM-dd, etc) or datetime
     * format
     * 
     * @param format
     */
    protected void setFormat(String format) {
        this.format = format;
    }

    /**
     * Sets the data type this comparator handles, such as Date or DateTime
     * 
     * @param type
     */
    protected void setDataType(DataTypes.Type type) {
        this.dataType = type;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isComparable(Data inObj) {
        Data obj = inObj;
        // Assigning type to date if type is null
        if (obj.getType() == null) {
            // Mutates the caller's Data: a data item with no type is permanently retyped as Date.
            obj.setType(DataTypes.Type.Date);
        }
        // Unless the data is a single value of the same type, check that it parses with the format
        if (obj.size() != 1 || !obj.getType().equals(dataType)) {
            try {
                DateFormat sdf = new SimpleDateFormat(format);
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them over.
                sdf.setLenient(false);
                sdf.parse(obj.getValue().toString());
                return true;
            } catch (Exception e) {
                // Any failure, including a null value or a null format, means the data is not
                // comparable.
                return false;
            }
        }
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public int compare(Object obj1, Object obj2) throws ComparatorException {
        try {
            // Both operands are cast to String, so non-string values end up as a
            // ComparatorException.
            if (DateUtils.isValidDate((String) obj1, format) && DateUtils.isValidDate((String) obj2, format)) {
                Date date1 = DateUtils.getDate((String) obj1, format);
                Date date2 = DateUtils.getDate((String) obj2, format);
                return date1.compareTo(date2);
            }
            throw new ComparatorException ("The date comparator data was invalid");
        } catch (Exception e) {
            // Every failure, including the one just thrown, is rewrapped so callers see only
            // ComparatorException.
            throw new ComparatorException ("The date comparator data was invalid", e);
        }
    }
}
