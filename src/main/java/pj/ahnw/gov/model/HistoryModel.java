/*
 * Plain holder for one browsing-history entry; type and objectId are ints that together identify
 * the item viewed.
 */
package pj.ahnw.gov.model;

public class HistoryModel {
	public int id;
	public String title;
	public int type; // 浏览记录类型
	public int objectId; // 浏览记录对应ID
	public String time; // 浏览时间
}
