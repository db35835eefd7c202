/*
 * Plain holder for a mid-level crop category with its own id and name and its parent's id and
 * name.
 */
package pj.ahnw.gov.model;

public class FoodCropParentModel {

	public int id;

	public String name;

	public int parentId;

	public String parentName;

}
