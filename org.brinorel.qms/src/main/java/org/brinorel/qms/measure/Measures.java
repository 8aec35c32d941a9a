package org.brinorel.qms.measure;

import org.brinorel.qms.expression.QMSTopic;

/**
 * The measures of a topic; its items are {@link MeasureitemType}s.
 */
public interface Measures extends QMSTopic {

}
