/*
 * Annotation element describing one method argument: its value type, an input mask string and a
 * description.
 */
package org.brinorel.qms.expression.engine.annotation;

public @interface Argument {

	public Metainfo.Type type();

	public String mask();

	public String description();

}
