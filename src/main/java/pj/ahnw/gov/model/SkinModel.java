/*
 * Wraps a single int for a skin's text style, with no behavior.
 */
package pj.ahnw.gov.model;

public class SkinModel {
	
	public int textStyle;
}
