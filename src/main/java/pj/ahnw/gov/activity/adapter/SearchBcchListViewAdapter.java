/*
 * Lists search hits as one-line rows that read the parent name, then "--", then the name. Each
 * bind inflates a fresh row and ignores convertView. setModels only swaps the list reference.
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
import pj.ahnw.gov.activity.fragment.BcchSearchFM;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.model.BcchModel;

public class SearchBcchListViewAdapter extends BaseAdapter {

	public BcchModel model;
	protected RequestHandler requestHandler;
	private ViewHolder holder;

	private BcchSearchFM searchFM;

	private static class ViewHolder {

		TextView titleTV;

	}

	public Context context = AhnwApplication.getContext();
	public List<BcchModel> models;

	public SearchBcchListViewAdapter(BcchSearchFM searchFM,
			List<BcchModel> models) {
		super();
		this.models = models;
		this.searchFM = searchFM;

	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows.
		return models == null || models.size() <= 0 ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or a position at or past the end yields null instead of throwing.
		return models == null || models.size() <= position ? null : models
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);

		holder = new ViewHolder();

		convertView = inflater.inflate(R.layout.item_search_bcch, null);

		holder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
		// Reads models directly, so this relies on getCount having bounded the position.
		model = models.get(position);
		// String.valueOf and append both print null as "null"; a parent "A" and a name "B" show as
		// "A--B".
		holder.titleTV.setText(new StringBuilder(String.valueOf(model.parentName)).append("--")
				.append(model.name));

		return convertView;
	}

	public List<BcchModel> getModels() {
		return models;
	}

	public void setModels(List<BcchModel> models) {
		this.models = models;
	}

}
