/*
 * Turns an app theme style id into a set of resource ids for that theme's title text, buttons,
 * icons and highlight color. getStyleByAppStyle creates a new StyleModel and fills its int fields
 * in one of four branches, one per known theme, and callers read the fields to style their views.
 * The static nav_select is shared by every instance and is never touched by the factory, so it
 * holds whatever callers last stored, starting at 1.
 */
package pj.ahnw.gov.model;

import java.io.Serializable;

import pj.ahnw.gov.R;

public class StyleModel implements Serializable{

	public static int nav_select = 1;
	
	/**
	 * Every instance field holds an Android resource id for a style, drawable or color, and 0
	 * means the factory left it unset.
	 */
	public int title_text_style;
	
	public int back_img_resid;
	
	public int add_img_resid;

	/**
	 * Holds an R.color id rather than a drawable, so it has to be resolved as a color.
	 */
	public int nav_bg_highlight_restid;
	
	public int nav_agricultureNews;
	
	public int nav_skin;
	
	public int nav_expertAdvice;
	
	public int nav_marketAnalysis;
	
	public int nav_business;
	
	public int nav_customInfo;
	
	public int nav_bcchDatabase;
	
	public int nav_weather;
	
	public int nav_expertPersonalCenter;
	public int read_head_img_other1;
	
	public int read_head_img_other2;
	
	public int Log_out_img;
	
	public int delete_btn;
	
	public int selectall_btn;
	
	public int share_btn;
	
	public int download_btn;
	
	public int photograph_btn;
	
	public int manage_pic_btn;
	
	public int type_top;
	
	/**
	 * No branch of getStyleByAppStyle assigns bottom_text_style or add_other, so both stay 0 on
	 * the models it returns.
	 */
	public int bottom_text_style;
	
	public int subscription_btn;
	
	public int search_btn;
	
	public int background;
	
	public int add_other;

	/**
	 * Compares styleId against each theme in an if-else chain, and an id matching none of the four
	 * returns a model whose fields are all 0, so callers get no resources rather than an error.
	 * Example: passing R.style.RedTheme takes the last branch and sets back_img_resid to
	 * R.drawable.back_red.
	 */
	public static StyleModel getStyleByAppStyle(int styleId) {
		StyleModel model = new StyleModel();
		if(styleId == R.style.BlueTheme){
			model.title_text_style = R.style.Bule_title_text_style;
			model.back_img_resid = R.drawable.back_blue;
			model.add_img_resid = R.drawable.add_blue;
			model.nav_bg_highlight_restid = R.color.blue_bar_bg_highlight;
			// The nine navigation icons from here to nav_expertPersonalCenter use the same
			// drawables in every theme, and only the title, back, add and highlight values and the
			// items after these icons change.
			model.nav_agricultureNews = R.drawable.icon_argiculuture;
			model.nav_skin = R.drawable.icon_skin;
			model.nav_expertAdvice = R.drawable.icon_expert;
			model.nav_marketAnalysis = R.drawable.icon_analysis;
			model.nav_business = R.drawable.icon_buy;
			model.nav_customInfo = R.drawable.icon_make_info;
			model.nav_bcchDatabase = R.drawable.icon_bingcch;
			model.nav_weather = R.drawable.icon_weather;
			model.nav_expertPersonalCenter = R.drawable.icon_expert_personalcenter;
			// From here on each drawable carries the theme's color prefix, so a new theme needs a
			// full matching set of these resources.
			model.read_head_img_other1 = R.drawable.blue_collection;
			model.read_head_img_other2 = R.drawable.blue_icon_collected;
			model.Log_out_img = R.drawable.blue_log_out_img;
			model.delete_btn = R.drawable.blue_delete_btn;
			model.selectall_btn = R.drawable.blue_selectall_btn;
			model.share_btn = R.drawable.blue_share;
			model.download_btn = R.drawable.blue_download;
			model.photograph_btn = R.drawable.blue_icon_photograph;
			model.manage_pic_btn = R.drawable.blue_icon_manage_pic;
			model.type_top = R.drawable.blue_type_top;
			model.subscription_btn = R.drawable.blue_column_subscription;
			model.search_btn = R.drawable.search_top_blue;
			model.background = R.drawable.btn_blue;
		}else if(styleId == R.style.CyanTheme){
			model.title_text_style = R.style.Cyan_title_text_style;
			model.back_img_resid = R.drawable.back_green;
			model.add_img_resid = R.drawable.add_green;
			model.nav_bg_highlight_restid = R.color.cyan_bar_bg_highlight;
			model.nav_agricultureNews = R.drawable.icon_argiculuture;
			model.nav_skin = R.drawable.icon_skin;
			model.nav_expertAdvice = R.drawable.icon_expert;
			model.nav_marketAnalysis = R.drawable.icon_analysis;
			model.nav_business = R.drawable.icon_buy;
			model.nav_customInfo = R.drawable.icon_make_info;
			model.nav_bcchDatabase = R.drawable.icon_bingcch;
			model.nav_weather = R.drawable.icon_weather;
			model.nav_expertPersonalCenter = R.drawable.icon_expert_personalcenter;
			model.read_head_img_other1 = R.drawable.cyan_collection;
			model.read_head_img_other2 = R.drawable.cyan_icon_collected;
			model.Log_out_img = R.drawable.cyan_log_out_img;
			model.delete_btn = R.drawable.cyan_delete_btn;
			model.selectall_btn = R.drawable.cyan_selectall_btn;
			model.share_btn = R.drawable.cyan_share;
			model.download_btn = R.drawable.cyan_download;
			model.photograph_btn = R.drawable.cyan_icon_photograph;
			model.manage_pic_btn = R.drawable.cyan_icon_manage_pic;
			model.type_top = R.drawable.cyan_type_top;
			model.subscription_btn = R.drawable.cyan_column_subscription;
			model.search_btn = R.drawable.search_top_green;
			model.background = R.drawable.btn_green;
		}else if(styleId == R.style.BlackTheme){
			model.title_text_style = R.style.Pink_title_text_style;
			model.back_img_resid = R.drawable.back_black;
			model.add_img_resid = R.drawable.add_black;
			model.nav_bg_highlight_restid = R.color.pink_bar_highlight;
			model.nav_agricultureNews = R.drawable.icon_argiculuture;
			model.nav_skin = R.drawable.icon_skin;
			model.nav_expertAdvice = R.drawable.icon_expert;
			model.nav_marketAnalysis = R.drawable.icon_analysis;
			model.nav_business = R.drawable.icon_buy;
			model.nav_customInfo = R.drawable.icon_make_info;
			model.nav_bcchDatabase = R.drawable.icon_bingcch;
			model.nav_weather = R.drawable.icon_weather;
			model.nav_expertPersonalCenter = R.drawable.icon_expert_personalcenter;
			model.read_head_img_other1 = R.drawable.black_collection;
			model.read_head_img_other2 = R.drawable.black_icon_collected;
			model.Log_out_img = R.drawable.blacklog_out_img;
			model.delete_btn = R.drawable.black_delete_btn;
			model.selectall_btn = R.drawable.black_selectall_btn;
			model.share_btn = R.drawable.black_share;
			model.download_btn = R.drawable.black_download;
			model.photograph_btn = R.drawable.black_icon_photograph;
			model.manage_pic_btn = R.drawable.black_icon_manage_pic;
			model.type_top = R.drawable.black_type_top;
			model.subscription_btn = R.drawable.black_column_subscription;
			model.search_btn = R.drawable.search_top_black;
			model.background = R.drawable.btn_black;
		}else if(styleId == R.style.RedTheme){
			model.title_text_style = R.style.Red_title_text_style;
			model.back_img_resid = R.drawable.back_red;
			model.add_img_resid = R.drawable.add_red;
			model.nav_bg_highlight_restid = R.color.red_bar_bg_highlight;
			model.nav_agricultureNews = R.drawable.icon_argiculuture;
			model.nav_skin = R.drawable.icon_skin;
			model.nav_expertAdvice = R.drawable.icon_expert;
			model.nav_marketAnalysis = R.drawable.icon_analysis;
			model.nav_business = R.drawable.icon_buy;
			model.nav_customInfo = R.drawable.icon_make_info;
			model.nav_bcchDatabase = R.drawable.icon_bingcch;
			model.nav_weather = R.drawable.icon_weather;
			model.nav_expertPersonalCenter = R.drawable.icon_expert_personalcenter;
			model.read_head_img_other1 = R.drawable.red_collection;
			model.read_head_img_other2 = R.drawable.red_icon_collected;
			model.Log_out_img = R.drawable.red_log_out_img;
			model.delete_btn = R.drawable.red_delete_btn;
			model.selectall_btn = R.drawable.red_selectall_btn;
			model.share_btn = R.drawable.red_share;
			model.download_btn = R.drawable.red_download;
			model.photograph_btn = R.drawable.red_icon_photograph;
			model.manage_pic_btn = R.drawable.red_icon_manage_pic;
			model.type_top = R.drawable.red_type_top;
			model.subscription_btn = R.drawable.red_column_subscription;
			model.search_btn = R.drawable.search_top_red;
			model.background = R.drawable.btn_red;
		}
		// Always a new object and never null, even for an unknown styleId.
		return model;
	}
}
