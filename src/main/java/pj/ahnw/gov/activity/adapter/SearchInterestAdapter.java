package pj.ahnw.gov.activity.adapter;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.model.NewsModel;

/**
 * News suggested on the search page (SearchFM): one title a row.
 */
public class SearchInterestAdapter extends NewsTitleAdapter {

	public SearchInterestAdapter(List<NewsModel> models) {
		super(models, R.layout.item_searchinterest, R.id.title_tv_item_search);
	}
}
