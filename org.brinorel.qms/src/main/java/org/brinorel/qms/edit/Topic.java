package org.brinorel.qms.edit;

import org.brinorel.qms.expression.QMSTopic;

/**
 * The edit rules of a topic or model.
 */
public interface Topic extends QMSTopic {

}
