package org.brinorel.qms.form.validation;

/**
 * The keys of form data that the rules of form validation read; an application names its own keys in an interface
 * that extends this one.
 */
public interface FormFields {
}
