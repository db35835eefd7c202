/*
 * Holds one navigation cell: its id, title, target class, icon resource id, a Bundle of extras, a
 * last-update time, a sort position and an item count.
 */
package pj.ahnw.gov.model;

import android.os.Bundle;

import java.io.Serializable;

public class NavigationModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id; //cellid
	public String title; //栏目名
	public Class navigationClass;
	public int iconResid;
	public Bundle bundle;
	public String lastTime;
	public int position; //模块排序号
	public int number; //条目数
	
	public NavigationModel() {
	}

	/**
	 * The constructor sets six fields; position and number stay 0 until they are assigned.
	 */
	public NavigationModel(int id, String title, Class navigationClass,
			int iconResid, Bundle bundle, String lastTime) {
		this.id = id;
		this.title = title;
		this.navigationClass = navigationClass;
		this.iconResid = iconResid;
		this.bundle = bundle;
		this.lastTime = lastTime;
	}
}
