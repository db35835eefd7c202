package pj.ahnw.gov.model;

import java.io.Serializable;

/**
 * 搜索结果模型
 */
public class SearchModel implements Serializable{

	/**
	 * The type field below decides which of these two models applies.
	 */
	public NewsModel newsModel;
	public NavigationModel navigationModel;
	/*
	 * type=1 显示新闻列表
	 * type=2 导航栏列表
	 * 
	 */
	public int type;
	
}
