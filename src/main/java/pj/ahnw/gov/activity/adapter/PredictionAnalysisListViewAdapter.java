/*
 * Shows NewsModel rows with a title, a time formatted by StringUtil and the content text, for a
 * prediction-analysis fragment. getView inflates a new layout on every call and ignores
 * convertView. The title, time and content fields and model are overwritten on each bind, so they
 * refer only to the row built most recently. The fragment passed to the constructor is stored but
 * not read by the methods shown.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.fragment.PagePredictionAnalysisFM;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.util.StringUtil;

public class PredictionAnalysisListViewAdapter extends BaseAdapter {
	public Context context = AhnwApplication.getContext();;
	public List<NewsModel> models;
		private TextView title;
		private TextView time;
		private TextView content;
	protected RequestHandler requestHandler;
	private PagePredictionAnalysisFM pagePredictionAnalysisFM;
	public NewsModel model;
	

	public PredictionAnalysisListViewAdapter(PagePredictionAnalysisFM pagePredictionAnalysisFM,
			List<NewsModel> models) {
		  super(); this.models = models;
		  this.pagePredictionAnalysisFM = pagePredictionAnalysisFM;
	}

	@Override
	public int getCount() {

		// A null or empty list both give 0 rows.
		return models != null && models.size() > 0 ? models.size() : 0;

	}

	@Override
	public Object getItem(int position) {

		// An index past the end returns null instead of throwing.
		return models != null && models.size() > position ? models
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {
		
		// A new view is inflated on every call, so views are never reused and each bind allocates
		// a new row layout.
		View view = LayoutInflater.from(context).inflate(R.layout.item_prediction_analysis, null);
		title = (TextView)view.findViewById(R.id.title_tv);
		time = (TextView)view.findViewById(R.id.time_tv);
		content = (TextView)view.findViewById(R.id.content_tv);
		
		// Relies on the ListView asking only for indices below getCount; a list swapped without
		// notifyDataSetChanged can still be indexed past its end.
		model = models.get(i);
		
		title.setText(model.title);
		time.setText(StringUtil.timeFormatChange(model.time));
		content.setText(model.content);

		return view;
	}

	public List<NewsModel> getModels() {
		return models;
	}

	public void setModels(List<NewsModel> models) {
		this.models = models;
	}

}
