package org.brinorel.qms.skip;

import org.brinorel.qms.expression.QMSTopic;

/**
 * The skip rules of a topic or model.
 */
public interface Topic extends QMSTopic {

}
