/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package pj.ahnw.gov.util;

public class AppParams {

}
