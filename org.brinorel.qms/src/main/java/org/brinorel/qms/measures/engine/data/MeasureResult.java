/*
 * Carries the result of one measure evaluation: the Outcome it came from, an indicator copied from
 * that outcome's value when built, and a measure id and value set later. getData hands back the
 * outcome itself, and createNew makes a copy that shares the same Outcome.
 */
package org.brinorel.qms.measures.engine.data;

import org.brinorel.qms.expression.engine.data.Result;

public class MeasureResult implements Result {

    private String measureId = null;

    private String indicator = null;

    Outcome anOutCome = null;

    private String measureValue = null;

    /**
     * The outcome must be non-null, since its value is read at once; later changes to that value
     * do not reach the indicator.
     */
    public MeasureResult( Outcome anOutCome ) {
        this.anOutCome = anOutCome;
        setIndicator( anOutCome.getValue() );
    }

    @Override
    public Object getData() {
        return anOutCome;
    }

    public String getMeasureId() {
        return measureId;
    }

    public void setMeasureId( String aMsrId ) {
        this.measureId = aMsrId;
    }

    public String getIndicator() {
        return indicator;
    }

    public void setIndicator( String aInd ) {
        this.indicator = aInd;
    }

    public String getMeasureValue() {
        return measureValue;
    }

    public void setMeasureValue( String mVal ) {
        this.measureValue = mVal;
    }

    @Override
    public String toString() {
        return new StringBuilder().append( indicator ).append( ":" ).append( measureId ).append( ":" )
                .append( measureId ).toString();
    }

    public static MeasureResult createNew( MeasureResult result ) {

        if ( result == null ) {
            return null;
        }
        MeasureResult temp = new MeasureResult( result.getAnOutCome() );
        temp.setMeasureId( result.getMeasureId() );
        // The copy's measure value comes from the shared outcome, not from the source's own
        // measureValue field.
        temp.setMeasureValue( result.getAnOutCome().getMeasureValue() );
        return temp;

    }

    public Outcome getAnOutCome() {
        return anOutCome;
    }

    public void setAnOutCome( Outcome anOutCome ) {
        this.anOutCome = anOutCome;
    }
}
