/*
 * Shows the replies of one question as list rows, each row using one of two blocks picked by the
 * reply's type. Type 1 rows show the question's avatar and the reply text in the first block;
 * every other type shows the replier's avatar and text in the second block. Avatars are read from
 * the shared bitmap cache at 200 by 200; on a miss the row shows a default head image and starts a
 * download into that image view, with this adapter as listener. Rows are reused through a holder
 * kept in the view's tag.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.model.ReplyModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.widget.RoundImageView;

public class QuestionDetailReplyAdapter extends BaseAdapter implements
		ImgLoadListener {

	private ReplyModel model;
	private ViewHolder viewHolder;
	private List<ReplyModel> models;
	private Context context;
	private boolean isMine = false;
	private QuestionModel questionModel;
	private List<QuestionModel> questionmodels;

	/**
	 * questionModel is needed whenever a type 1 reply is bound, since its image url is read for
	 * that row.
	 */
	public QuestionDetailReplyAdapter(List<ReplyModel> models,
			boolean isMine, QuestionModel questionModel) {
		this.models = models;
		this.context = AhnwApplication.getContext();
		this.isMine = isMine;
		this.questionModel=questionModel;

	}

	static class ViewHolder {
		TextView timeTV, contentTV, contentTV2;
		LinearLayout ll1, ll2;
		RoundImageView questionicon, replysicon;
	}

	@Override
	public int getCount() {

		// A null list reports zero rows.
		return this.models == null ? 0 : this.models.size();
	}

	@Override
	public Object getItem(int position) {

		// A null list yields null; a position past the end of a non-null list throws from
		// List.get.
		return this.models == null ? null : this.models.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		// Child views are looked up once per inflated row; a reused row reads its holder from the
		// tag.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_question_reply, null);
			viewHolder = new ViewHolder();
			viewHolder.contentTV = (TextView) contentView
					.findViewById(R.id.content_tv_item_question_reply);
			viewHolder.contentTV2 = (TextView) contentView
					.findViewById(R.id.content_tv_item_question_reply2);
			viewHolder.ll1 = (LinearLayout) contentView
					.findViewById(R.id.reply_user1_ll);
			viewHolder.ll2 = (LinearLayout) contentView
					.findViewById(R.id.reply_user2_ll);
			viewHolder.questionicon = (RoundImageView) contentView
					.findViewById(R.id.roundImage_questionicon_border);
			viewHolder.replysicon = (RoundImageView) contentView
					.findViewById(R.id.roundImage_replysicon_border);

			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		model = models.get(position);
		// Type 1 rows take their avatar url from the question model, not from the reply itself.
		if (model.type==1) {
			viewHolder.replysicon.setTag(questionModel.questionimageurl);
			Bitmap bitmap = ImageUtil.getBitmapFormCache(
					questionModel.questionimageurl,
					new ImgOption().setImg_W(200).setImg_H(200));

			// A recycled bitmap can no longer be drawn, so it is handled the same way as a cache
			// miss.
			if (bitmap == null || bitmap.isRecycled()) {
				// The default head is set before the download starts, so a reused row does not
				// keep the previous row's avatar while the new one loads.
				viewHolder.questionicon
						.setImageResource(R.drawable.question_user_head2);
				ImageUtil.downloadBitmapByOptions(
						questionModel.questionimageurl,
						viewHolder.questionicon,
						new ImgOption().setImg_H(200).setImg_W(200),
						this);
			} else {
				viewHolder.questionicon.setImageBitmap(bitmap);
			}
		} else {
			viewHolder.replysicon.setTag(model.replysimageurl);

			Bitmap replysBitmap = ImageUtil.getBitmapFormCache(
					model.replysimageurl,
					new ImgOption().setImg_W(200).setImg_H(200));

			// Same cache-or-download rule as above, with the customer service head as the
			// placeholder.
			if (replysBitmap == null || replysBitmap.isRecycled()) {
				viewHolder.replysicon
						.setImageResource(R.drawable.question_customerservice_head);
				ImageUtil.downloadBitmapByOptions(
						model.replysimageurl,
						viewHolder.replysicon,
						new ImgOption().setImg_H(200).setImg_W(200),
						this);
			} else {
				viewHolder.replysicon.setImageBitmap(replysBitmap);
			}
		}

		// Visibility is set both ways on every bind, because a reused row may last have shown the
		// other type.
		if (model.type == 1) {

			viewHolder.ll1.setVisibility(View.VISIBLE);
			viewHolder.ll2.setVisibility(View.GONE);
			viewHolder.contentTV.setText(model.content);

		} else {
			viewHolder.ll1.setVisibility(View.GONE);
			viewHolder.ll2.setVisibility(View.VISIBLE);
			viewHolder.contentTV2.setText(model.content);
		}

		return contentView;
	}

	public List<ReplyModel> getModels() {
		return models;
	}

	@Override
	public void afterDownLoad(BitmapResponse bitmapResponse) {

	}

	@Override
	public void onDownLoadError(BitmapResponse t) {

	}

	public void setModels(List<ReplyModel> models) {
		this.models = models;
	}

}
