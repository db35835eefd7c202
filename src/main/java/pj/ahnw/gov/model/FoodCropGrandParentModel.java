/*
 * Plain holder for a top-level crop category's numeric id and name.
 */
package pj.ahnw.gov.model;

public class FoodCropGrandParentModel {
	public int id;
	public String name;
}
