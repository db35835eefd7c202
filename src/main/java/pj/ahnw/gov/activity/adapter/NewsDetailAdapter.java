package pj.ahnw.gov.activity.adapter;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.model.NewsModel;

/**
 * Related news under a news detail (NewsDetailFM): one title a row.
 */
public class NewsDetailAdapter extends NewsTitleAdapter {

	public NewsDetailAdapter(List<NewsModel> models) {
		super(models, R.layout.item_news_detail, R.id.title_tv_item_news_detail);
	}
}
