/*
 * Runtime-retained annotation on method classes that records a method's name, whether it is core,
 * its result type, its category and its arguments, each described by an Argument. The two nested
 * enums supply the allowed categories and value types; CheckFormat below shows a filled-in
 * example.
 */
package org.brinorel.qms.expression.engine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Metainfo {

	public enum MethodType{
        SKIP,
        EDIT,
        MEASURES,
        ADMIN,
        ABSTRACTION,
        ALL,
        DEPRECATED
    }
    
    public enum Type{
        STRING,
        NUMBER,
        DATE,
        DATETIME,
        LIST,
        OBJECT,
        BOOLEAN,
        LOOKUP
    }

    public abstract String name();

    boolean core();
    
    public abstract Metainfo.Type result();

    Metainfo.MethodType methodType();

    public abstract String description();

	public abstract Argument[] arguments();

    public abstract String usage();
	
}
