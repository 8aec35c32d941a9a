/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package org.brinorel.cart.admin.ui.state;

public class AdminStateEngine {

}
