/*
 * Binds a list of price records to list rows, each showing product, market, price and release
 * time, on alternating row backgrounds. Rows are reused: a freshly inflated row stores its holder
 * in its tag, and later binds read the holder back instead of looking the child views up again.
 * setModels only swaps the list reference and does not notify the list view.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.fragment.PagePriceFM;
import pj.ahnw.gov.http.RequestHandler;
import pj.ahnw.gov.model.PriceModel;
import pj.ahnw.gov.util.StringUtil;

public class PriceListViewAdapter extends BaseAdapter {

	protected RequestHandler requestHandler;
	public PriceModel model;
	private ViewHolder viewHolder;

	private PagePriceFM pagePriceFM;

	private static class ViewHolder {

		TextView releasetimeTV, productTV, priceTV, marketTV;
		LinearLayout ly;

	}

	public Context context = AhnwApplication.getContext();
	public List<PriceModel> models;

	public PriceListViewAdapter(PagePriceFM pagePriceFM, List<PriceModel> models) {
		super();
		this.models = models;
		this.pagePriceFM = pagePriceFM;

	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getView is never asked for a row in that
		// case.
		return models == null || models.size() <= 0 ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for a null list or for a position at or past the end, rather than letting
		// List.get throw.
		return models == null || models.size() <= position ? null : models
				.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so the id cannot tell two rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a new row pays for the findViewById lookups; a recycled row brings its holder in
		// its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_price, null);

			viewHolder = new ViewHolder();
			viewHolder.productTV = (TextView) convertView
					.findViewById(R.id.product_tv);
			viewHolder.priceTV = (TextView) convertView
					.findViewById(R.id.price_tv);

			viewHolder.marketTV = (TextView) convertView
					.findViewById(R.id.market_tv);

			viewHolder.releasetimeTV = (TextView) convertView
					.findViewById(R.id.releasetime_tv);

			viewHolder.ly = (LinearLayout) convertView.findViewById(R.id.ly);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set a background on every bind, because a recycled row still has the
		// background of the position it last showed; position 4 gets jgxx and position 5 gets
		// white.
		if (position % 2 == 0) {
			viewHolder.ly.setBackgroundResource(R.color.jgxx);
		} else {
			viewHolder.ly.setBackgroundResource(R.color.white);
		}
		// Reads models directly, so a null list or a stale position here throws instead of
		// returning null as getItem does.
		model = models.get(position);
		viewHolder.productTV.setText(model.goodsName);
		viewHolder.marketTV.setText(model.marketName);
		// The market text view's view id is overwritten with the record's market id on each bind.
		viewHolder.marketTV.setId(model.marketId);


		// The price's string form gets a "¥" prefix, and a trailing "0" when it has exactly one
		// decimal digit; a price that prints as "12.5" shows as "¥12.50".
		String s = model.price + "";
		int dot = s.indexOf('.');

		StringBuffer ss = new StringBuffer();
		// The dot check keeps a string with no decimal point unpadded, so a form "12" shows as
		// "¥12", while "12.50" with two digits also stays as it is.
		ss.append(new StringBuilder("¥").append(s).append(dot >= 0 && s.length() - dot == 2 ? "0" : ""));

		viewHolder.priceTV.setText(ss);

		viewHolder.releasetimeTV.setText(StringUtil
				.timeFormatChange4(model.time));

		return convertView;
	}

	public List<PriceModel> getModels() {
		return models;
	}

	public void setModels(List<PriceModel> models) {
		this.models = models;
	}

}
