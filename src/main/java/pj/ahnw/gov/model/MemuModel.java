/*
 * Plain holder for a menu entry: its label, the Activity class it opens and an int status.
 */
package pj.ahnw.gov.model;

import android.app.Activity;

public class MemuModel {
	public String name; //菜单名称
	public Class<Activity> activityClass; //菜单对应activity
	public int status;
}
