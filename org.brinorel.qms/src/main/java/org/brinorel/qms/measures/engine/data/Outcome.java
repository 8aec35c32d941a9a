/*
 * Describes one measure outcome as a type, a display value, extra data and a measure value, all
 * plain strings with setters. The four-argument constructor rewrites the value for the "Bucket"
 * type using a description from the current project; the no-argument one leaves every field null.
 */
package org.brinorel.qms.measures.engine.data;

import java.util.Date;

import org.brinorel.qms.expression.engine.data.Result;
import org.brinorel.qms.util.ProjectUtils;

public class Outcome implements Result {

    public final static String MEASURE_EXCLUDED = "MEASURE_EXCLUDED";

    public final static String MEASURE_MISSING_DATA = "MEASURE_MISSING_DATA";

    public final static String MEASURE_PASSED = "MEASURE_PASSED";

    public final static String MEASURE_FAILED = "MEASURE_FAILED";

    private String type;

    private String value;

    private String addnlData;

    private String measureValue;

    public Outcome( String type, String value, Date stDt, Date endDt ) {

        super();

        // Type is stored first because the Bucket check reads it back, so it must be non-null
        // here.
        setType( type );
        if ( getType().equals( "Bucket" ) ) {
            String appName = ProjectUtils.getCurrentProject().getName();
            // For example, Bucket value "3" becomes the project's description of bucket 3 for the
            // given dates followed by " - (3)"; the dates matter only on this path.
            setValue( new StringBuilder().append( ProjectUtils.getBucketDescriptionForCurrentProject( appName, value, stDt, endDt ) ).append( " - (" ).append( value).append(")").toString() );
        } else {
            setValue( value );
        }

    }

    public Outcome() {
        super();
    }

    @Override
    public Object getData() {
        return null;
    }

    public String getType() {
        return type;
    }

    public void setType( String type ) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue( String value ) {
        this.value = value;
    }

    public String getAdditionalData() {
        return addnlData;
    }

    public void setAdditionalData( String addnlData ) {
        this.addnlData = addnlData;
    }

    public String getMeasureValue() {
        return measureValue;
    }

    public void setMeasureValue( String measureValue ) {
        this.measureValue = measureValue;
    }
}
