/*
 * Shows one question in detail: its text, media thumbnails, the asker's avatar, the reply list,
 * and the evaluation and reply controls, all filled from server responses. onCreateView reads the
 * question passed in the arguments and sends a single-question request. When the "first" flag is
 * set it also sends a robot-reply request. Responses arrive in onRequestSuccess or onRequestError
 * and are dispatched by request tag; the single-question branch stores the fresh questionModel and
 * calls showViewByData. The add-reply and adoption branches append addReplyModel, set just before
 * their request, to questionModel.replys and refresh the shared adapter.
 */
package pj.ahnw.gov.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.ShowImageAcitivity;
import pj.ahnw.gov.activity.adapter.QuestionDetailReplyAdapter;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.model.ReplyModel;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.widget.CustomDialog;
import pj.ahnw.gov.widget.RoundImageView;
import pj.ahnw.gov.widget.WaitDialog;
import pj.ahnw.gov.widget.arealist.QuestionEvaluationWindows;
import pj.ahnw.gov.widget.arealist.QuestionEvaluationWindows.EvaluationSelectLisenter;

/**
 * 类名：QuestionDetailFM.java
 * 功能描述：问题详情界面
 */
public class QuestionDetailFM extends BaseFragment implements OnClickListener {

	private View contentView;
	
	// 返回
	private Button backBtn;
	// 问题标题
	private TextView titleTV;
	// 问题时间
	private TextView timeTV;
	// 问题内容
	private TextView contentTV;
	// 回复列表
	private ListView replysLV;
	// 发送按钮
	private Button sendBtn;
	// 评价按钮
	private Button evaluationBtn;
	// 评价所在布局
	private LinearLayout evaluationLL;
	// 回复内容
	private EditText replyET;
	// 视频
	private ImageView videoIV;
	// 视频布局
	private FrameLayout videoLayout;
	// 图片1
	private ImageView img1IV;
	// 图片2
	private ImageView img2IV;
	// 图片3
	private ImageView img3IV;
	// 音频
	private ImageView audioLL;
	private ImageView audioIV;
	private Dialog questionDialog;
	// 问题列表数据模型
	private QuestionModel model;
	// 最新请求返回问答详情数据模型
	private QuestionModel questionModel;
	// 问答详情数据适配器
	private QuestionDetailReplyAdapter adapter;
	// 不采纳按钮
	private Button notAdoptBtn;
	// 头像
	private RoundImageView roundIV;
	// 点评
	private TextView evaluationclassTv;
	// 回复列表
	private ListView replyLV;
	// 回复布局
	private LinearLayout addreply_ll;
	// 滑动布局
	private ScrollView questionDetailSV;
	// 点击回复发送的回复数据
	private ReplyModel addReplyModel;
	// 错误图片
	private Bitmap errorBitmap;
	// 默认图片
	private Bitmap defaultBitmap;
	
	/**
	 * Holds the robot-reply chooser; it stays null until showReplysDialog first builds it and is
	 * set back to null whenever it is rebuilt.
	 */
	private CustomDialog replyChooseDialog = null;

	/*******************************************************
	 * 方法名：onCreateView 
	 * 返回类型：View 
	 * 功能描述：初始化布局
	 ******************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both placeholders are rebuilt when missing or recycled, because onDestroy recycles them;
		// each is scaled to 300 by 300 for the thumbnail views.
		if(errorBitmap==null || errorBitmap.isRecycled())
		errorBitmap = ImageUtil.doodleBitmap(AhnwApplication.getErrorBitmap(), 300, 300);
		if(defaultBitmap==null || defaultBitmap.isRecycled())
		defaultBitmap = ImageUtil.doodleBitmap(AhnwApplication.getDefaultBitmap(), 300, 300);
		contentView = inflater.inflate(R.layout.fm_question_detail, null);
		initView(contentView);
		// With no arguments or no "model" entry, the bare layout is returned and no request is
		// sent, so the views stay unfilled.
		Bundle bundle = getArguments();
		if (bundle == null) {
			return contentView;
		}
		model = (QuestionModel) bundle.getSerializable("model");
		if (model == null) {
			return contentView;
		}
		// The "first" flag adds a robot-reply request alongside the question request; both send
		// the question id, turned into a String by concatenation.
		boolean first = bundle.getBoolean("first");
		if (first) {
			Map<String, String> dataParams = new HashMap<String, String>();
			dataParams.put("id", model.id + "");
			Map<String, String> params = HttpUtil.combParams("getRobotReplys",
					dataParams);
			requestHandler.sendHttpRequestWithParam(
					"http://service.example/dataSrv/AppApi.asmx/Service", params,
					RequestTag.getRobotReplys);
		}
		// The single-question request is sent whenever a model exists; its success handler fills
		// the whole view.
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("id", model.id + "");
		Map<String, String> params = HttpUtil.combParams("getSingleQuestion",
				dataParams);
		requestHandler.sendHttpRequestWithParam(
				"http://service.example/dataSrv/AppApi.asmx/Service", params,
				RequestTag.getSingleQuestion);
		// The wait dialog shown here is closed by onRequestSuccess or onRequestError.
		WaitDialog.show(getActivity());
		return contentView;
	}

	/*******************************************************
	 * 方法名：initView
	 * 参数：@param contentView
	 * 返回类型：void
	 * 功能描述：初始化多个组件
	 ******************************************************/
	private void initView(View contentView) {
		// Looks up every widget from the inflated layout and applies the shared look from
		// AhnwApplication.styleModel; the click handlers set here read these fields, so this must
		// run before any response arrives.
		evaluationclassTv=(TextView) contentView.findViewById(R.id.content_tv_item_evaluation);
		roundIV = (RoundImageView) contentView.findViewById(R.id.round_question_image);
		evaluationBtn = (Button) contentView
				.findViewById(R.id.evaluation_btn_question_detail);
		//文本字体样式
		evaluationBtn.setTextSize(16);
		//背景图片
		evaluationBtn.setBackgroundResource(AhnwApplication.styleModel.background);
		//返回按钮图片
		backBtn=(Button) contentView.findViewById(R.id.back_btn);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		evaluationBtn.setOnClickListener(this);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		//标题字体样式
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		//返回按钮图片
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		sendBtn = (Button) contentView.findViewById(R.id.send_btn_question_detail);
		contentTV = (TextView) contentView.findViewById(R.id.content_tv_question_detail);
		replysLV = (ListView) contentView.findViewById(R.id.replys_lv_question_detail);
		replyET = (EditText) contentView.findViewById(R.id.replycontent_et_question_detail);
		videoIV = (ImageView) contentView.findViewById(R.id.video_iv_question_detail);
		videoLayout = (FrameLayout) contentView.findViewById(R.id.video_layout_question_detail);
		img1IV = (ImageView) contentView.findViewById(R.id.img1_iv_question_detail);
		img2IV = (ImageView) contentView.findViewById(R.id.img2_iv_question_detail);
		img3IV = (ImageView) contentView.findViewById(R.id.img3_iv_question_detail);
		audioLL = (ImageView) contentView.findViewById(R.id.audio_iv_question_detail);
		addreply_ll = (LinearLayout) contentView.findViewById(R.id.addreply_ll);
		questionDetailSV = (ScrollView) contentView.findViewById(R.id.question_detail_sv);
		evaluationLL = (LinearLayout) contentView.findViewById(R.id.evaluation_ll);
		// Starts the detail at the top of the scroll view.
		questionDetailSV.smoothScrollTo(0, 0);
		img1IV.setOnClickListener(this);
		img2IV.setOnClickListener(this);
		img3IV.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		audioLL.setOnClickListener(this);
		// 发送回复按钮点击事件
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String replayContent = replyET.getText().toString();
				if (replayContent.trim() == null
						|| replayContent.trim().equals("")) {
					Toast.makeText(context, "内容为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The reply is built locally so the success handler can append it to the list
				// without reloading the question.
				ReplyModel rmodel = new ReplyModel();
				rmodel.uesrId = AhnwApplication.loginUser.id;
				rmodel.content = replayContent;
				// Users whose type is 1 and the question's asker post type 1 replies; anyone else
				// posts type 2, e.g. a user of another type whose id differs from
				// questionModel.userId. This reads questionModel, which is only set once
				// getSingleQuestion succeeds; the reply area becomes visible only in
				// showViewByData, which runs after that.
				if (AhnwApplication.loginUser.type == 1) {
					rmodel.type = 1;
				} else {
					if (questionModel.userId
							.equals(AhnwApplication.loginUser.id)) {
						rmodel.type = 1;
					} else {
						rmodel.type = 2;
					}
				}
				// Kept in the field so the addReply success branch appends exactly this model.
				addReplyModel = rmodel;
				Map<String, String> dataParams = new HashMap<String, String>();
				// The request carries only the question id and the reply text.
				dataParams.put("questionid", model.id);
				dataParams.put("content", replayContent);
				Map<String, String> params = HttpUtil.combParams("addReply",
						dataParams);
				requestHandler.sendHttpRequestWithParam(
						"http://service.example/dataSrv/AppApi.asmx/Service", params, RequestTag.addReply);
				hideTheKeyboard(view);
			}
		});
		// 返回按钮点击事件
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving is delegated to the host through listener.back().
				listener.back();
			}
		});

	}

	/*******************************************************
	 * 方法名：showViewByData 
	 * 参数：@param model 
	 * 返回类型：void 
	 * 功能描述：初始化数据
	 ******************************************************/
	private void showViewByData(QuestionModel model) {
		// A new adapter is built on each call, over the model's current reply list.
		contentTV.setText(model.content);
		adapter = new QuestionDetailReplyAdapter(model.replys, true,
				model);
		replysLV.setAdapter(adapter);
		// Each media view is made visible only when its URL is non-blank; thumbnails are requested
		// at 200 by 200 through setImage.
		if (model.videoStreamUrl != null
				&& !model.videoStreamUrl.trim().equals("")) {
			videoLayout.setVisibility(View.VISIBLE);
			setImage(model.videoimgUrl, videoIV, 200, 200);
		}
		if (model.icon3Url != null && !model.icon3Url.trim().equals("")) {
			img3IV.setVisibility(View.VISIBLE);
			setImage(model.icon3Url, img3IV, 200, 200);
		}
		if (model.icon2Url != null && !model.icon2Url.trim().equals("")) {
			img2IV.setVisibility(View.VISIBLE);
			setImage(model.icon2Url, img2IV, 200, 200);
		}
		if (model.icon1Url != null && !model.icon1Url.trim().equals("")) {
			img1IV.setVisibility(View.VISIBLE);
			setImage(model.icon1Url, img1IV, 200, 200);
		}
		// Only the audio icon is shown here; the stream URL is read again when the icon is tapped.
		if (!model.voiceStreamUrl.trim().equals("")) {
			audioLL.setVisibility(View.VISIBLE);
		}
		// The evaluation button and reply area are hidden unless a user is logged in and is the
		// asker or the assigned expert. The expert sees the reply area but not the evaluation
		// button; the asker sees both.
		if (AhnwApplication.loginUser == null
				|| AhnwApplication.loginUser.id.equals("")
				|| (!AhnwApplication.loginUser.id.equals(model.userId) && !AhnwApplication.loginUser.id
						.equals(model.expertId))) {
			evaluationBtn.setVisibility(View.GONE);
			addreply_ll.setVisibility(View.GONE);
		} else {
			//专家从服务器获取问题不显示评价按钮
			if(AhnwApplication.loginUser.id.equals(model.expertId)){
				evaluationBtn.setVisibility(View.GONE);
			}else{
				evaluationBtn.setVisibility(View.VISIBLE);
			}
			addreply_ll.setVisibility(View.VISIBLE);
		}
		// Scores 1 to 5 map to labels from "一般" up to "非常满意"; any other score leaves the label
		// text unchanged.
		if (model.isEvaluation == 1) {
			evaluationLL.setVisibility(View.VISIBLE);
			int eva=model.evaluate;
			if(eva==5){
				evaluationclassTv.setText("非常满意");
			}else if(eva==4){
				evaluationclassTv.setText("很满意");
			}else if(eva==3){
				evaluationclassTv.setText("满意");
			}else if(eva==2){
				evaluationclassTv.setText("良好");
			}else if(eva==1){
				evaluationclassTv.setText("一般");
			}
		} else {
			evaluationLL.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		// Each robot reply becomes a model and a numbered label, e.g. the first is "1、" plus its
		// content. The two lists share indexes, so a tapped row position picks the matching model.
		if (response.requestTag == RequestTag.getRobotReplys) {
			List<ReplyModel> replyModels = new ArrayList<ReplyModel>();
			List<String> replysContent = new ArrayList<String>();
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
					.get("results");
			if (results == null || results.size() == 0) {
				return;
			}
			for (int i = 0; i < results.size(); i++) {
				replyModels.add(ReplyModel.initWithMap(results.get(i)));
				replysContent.add((i + 1) + "、" + (String) results.get(i).get("content"));
			}
			if (replyModels.size() == 0) {
				return;// 暂无
			}
			showReplysDialog(replyModels, replysContent);

		} else if (response.requestTag == RequestTag.getSingleQuestion) {
			// If the response cannot be parsed, the view is not filled and the wait dialog is
			// closed.
			questionModel = QuestionModel.initWithMap(response.data);
			if (questionModel == null) {
				WaitDialog.cancel();
				return;
			}
			//加载用户头像
			Bitmap bitmap = ImageUtil.getBitmapFormCache(questionModel.questionimageurl, new ImgOption().setIsMatrix(false));
			// The avatar is taken from the cache unscaled if present. Otherwise the default head
			// is shown while a download replaces it, and a failed download keeps the default.
			if (bitmap != null && !bitmap.isRecycled()) {
				roundIV.setImageBitmap(bitmap);
			}else{
				roundIV.setImageResource(R.drawable.question_user_head2);
				ImageUtil.downloadBitmapByOptions(questionModel.questionimageurl, roundIV,
    					new ImgOption().setIsMatrix(false), new ImgLoadListener() {
        					public void onDownLoadError(BitmapResponse response) {
        						if (response.view != null) {
        							((ImageView) response.view).setImageResource(R.drawable.question_user_head2);
        						}
        					}

        					public void afterDownLoad(BitmapResponse response) {
        						if (response.view != null && response.bitmap != null) {
        							((ImageView) response.view).setImageBitmap(response.bitmap);
        						}
        					}
        				});
			}
			// A missing or empty "replys" entry gives an empty list, so later appends never meet
			// null.
			List<Map<String, Object>> replysData = (List<Map<String, Object>>) response.data
					.get("replys");
			if (replysData == null || replysData.size() == 0) {
				List<ReplyModel> replyModels = new ArrayList<ReplyModel>();
				questionModel.replys = replyModels;
			} else {
				List<ReplyModel> replyModels = new ArrayList<ReplyModel>();
				for (Map<String, Object> data : replysData) {
					replyModels.add(ReplyModel.initWithMap(data));
				}
				questionModel.replys = replyModels;
			}
			showViewByData(questionModel);
		} else if (response.requestTag == RequestTag.sendEvaluationStatus) {
			// The label comes from model.evaluate, which onEvaluationSelectEd set before sending,
			// not from the response.
			evaluationLL.setVisibility(View.VISIBLE);
			int eva=model.evaluate;
			if(eva==5){
				evaluationclassTv.setText("非常满意");
			}else if(eva==4){
				evaluationclassTv.setText("很满意");
			}else if(eva==3){
				evaluationclassTv.setText("满意");
			}else if(eva==2){
				evaluationclassTv.setText("良好");
			}else if(eva==1){
				evaluationclassTv.setText("一般");
			}
		} else if (response.requestTag == RequestTag.addReply) {
			// The input is cleared and the reply stored in addReplyModel is appended, then the
			// adapter is pointed at the updated list and redrawn.
			replyET.setText("");
			if (questionModel.replys == null) {
				questionModel.replys = new ArrayList<ReplyModel>();
			}
			questionModel.replys.add(addReplyModel);
			if (adapter == null) {
				adapter = new QuestionDetailReplyAdapter(
						model.replys, true, questionModel);
				replysLV.setAdapter(adapter);
			} else {
				adapter.setModels(questionModel.replys);
				adapter.notifyDataSetChanged();
			}
		} else if (response.requestTag == RequestTag.questionAdoption) {
			// The adopted robot reply, set as addReplyModel with type 2 in the chooser, is
			// appended the same way as a posted reply.
			if (questionModel.replys == null) {
				questionModel.replys = new ArrayList<ReplyModel>();
			}
			questionModel.replys.add(addReplyModel);
			if (adapter == null) {
				adapter = new QuestionDetailReplyAdapter(
						model.replys, true, questionModel);
				replysLV.setAdapter(adapter);
			} else {
				adapter.setModels(questionModel.replys);
				adapter.notifyDataSetChanged();
			}
		}
		// Reached by every branch that does not return early, closing the wait dialog opened in
		// onCreateView.
		WaitDialog.cancel();
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// On failure the chooser shows three fixed labels with no models, so tapping any row only
		// closes the dialog.
		if (response.requestTag == RequestTag.getRobotReplys) {
			List<String> replysContent = new ArrayList<String>();
			replysContent.add("回答1");
			replysContent.add("回答2");
			replysContent.add("回答3");
			showReplysDialog(null, replysContent);
		}
		WaitDialog.cancel();
	}

	/*******************************************************
	 * 方法名：onClick 
	 * 参数：@param view 
	 * 返回类型：void 
	 * 功能描述：控件的点击事件
	 ******************************************************/
	@Override
	public void onClick(View view) {
		// Dispatches by view id; the send and back buttons have their own listeners and do not
		// reach here.
		int id = view.getId();
		switch (id) {
		case R.id.evaluation_btn_question_detail:// 点评
			new QuestionEvaluationWindows(getActivity(),
					new EvaluationSelectLisenter() {

						@Override
						public void onEvaluationSelectEd(int eva) {
							// The chosen score is stored on model before sending, so the success
							// branch can show its label.
							model.evaluate = eva;
							Map<String, String> dataParams = new HashMap<String, String>();
							dataParams.put("id", model.id + "");
							dataParams.put("evaluate", eva + "");
							Map<String, String> params = HttpUtil.combParams(
									"sendEvaluationStatus", dataParams);
							requestHandler.sendHttpRequestWithParam(
									"http://service.example/dataSrv/AppApi.asmx/Service", params,
									RequestTag.sendEvaluationStatus);
						}
					});
			break;
		case R.id.video_layout_question_detail:// 播放视频
			// The MIME type is guessed from the URL's extension and passed with the URI so the
			// system picks a matching player.
			String extension = MimeTypeMap
					.getFileExtensionFromUrl(questionModel.videoStreamUrl);
			String mimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);
			// 调用系统的播放器
			Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
			mediaIntent.setDataAndType(Uri.parse(questionModel.videoStreamUrl),
					mimeType);
			startActivity(mediaIntent);
			break;
		// Image taps open the full picture from questionModel's img fields, which differ from the
		// icon fields used for the thumbnails.
		case R.id.img1_iv_question_detail:
			Intent intent = new Intent(getActivity(),
					ShowImageAcitivity.class);
			Bundle b = new Bundle();
			b.putString("picpath", questionModel.img1Url);
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.img2_iv_question_detail:
			Intent intent2 = new Intent(getActivity(),
					ShowImageAcitivity.class);
			Bundle b2 = new Bundle();
			b2.putString("picpath", questionModel.img2Url);
			intent2.putExtras(b2);
			startActivity(intent2);
			break;
		case R.id.img3_iv_question_detail:
			Intent intent3 = new Intent(getActivity(),
					ShowImageAcitivity.class);
			Bundle b3 = new Bundle();
			b3.putString("picpath", questionModel.img3Url);
			intent3.putExtras(b3);
			startActivity(intent3);
			break;
		case R.id.audio_iv_question_detail:
			// A new player is created on each click and released when done. It prepares
			// asynchronously and starts once ready. Any exception is only printed and the player
			// released, and playback and animation do not start.
			MediaPlayer player = new MediaPlayer();
			// When playback finishes the icon goes back to its still image and the player is
			// released.
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					audioLL.setBackgroundResource(R.drawable.audio_3);
					mp.release();
				}

			});
			// Playback and the frame animation start only once asynchronous preparation completes;
			// the new background must be an AnimationDrawable for the cast.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					audioLL.setBackgroundResource(R.drawable.audio_anim);
					// 获取组件的背景作为动画来处理
					AnimationDrawable loadingAnimation = (AnimationDrawable) audioLL
							.getBackground();
					// 启动帧动画
					loadingAnimation.start();
				}

			});
			try {
				player.setDataSource(context,
						Uri.parse(questionModel.voiceStreamUrl));
				player.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				player.release();
			} catch (SecurityException e) {
				e.printStackTrace();
				player.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				player.release();
			} catch (IOException e) {
				e.printStackTrace();
				player.release();
			}
			break;
		}
	}

	private void showReplysDialog(
			final List<ReplyModel> replyModels,
			final List<String> replysContent) {
		// The chooser dialog is rebuilt on each call, so its list and item handler use the lists
		// just passed.
		if (replyChooseDialog == null) {
			// The host listener is cast to Activity to own the dialog, so it must be an Activity.
			replyChooseDialog = new CustomDialog((Activity) listener,R.style.MyDialog,R.layout.dialog_choose_replay);
			replyChooseDialog.show();
			notAdoptBtn=(Button) replyChooseDialog.findViewById(R.id.dialog_notadopt_btn);
			replyLV=(ListView) replyChooseDialog.findViewById(R.id.dialog_choose_reply_lv);
			notAdoptBtn.setOnClickListener(this);
			replyLV.setAdapter(new ArrayAdapter<String>(context,
					R.layout.item_questiondetail_adoptreply,
					R.id.adoptreply_tv, replysContent));
			replyLV.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// A null model list comes from the error branch, where rows are placeholders
					// and nothing can be adopted.
					if (replyModels == null) {
						replyChooseDialog.cancel();
						return;
					}
					// The row position indexes replyModels directly because the list and label
					// lists were built in step.
					addReplyModel = replyModels.get(position);
					addReplyModel.type = 2;
					Map<String, String> dataParams = new HashMap<String, String>();
					dataParams.put("Questioneid", model.id + "");
					dataParams.put("Relayid", addReplyModel.id + "");
					// The adoption request always sends type "1"; the chosen reply's own type is
					// set to 2 for display.
					dataParams.put("Type", "1");
					Map<String, String> params = HttpUtil.combParams(
							"questionAdoption", dataParams);
					requestHandler.sendHttpRequestWithParam(
							"http://service.example/dataSrv/AppApi.asmx/Service", params,
							RequestTag.questionAdoption);
					replyChooseDialog.cancel();
				}
			});
			notAdoptBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					replyChooseDialog.cancel();
				}
			});
		} else {
			// An existing dialog is dismissed and cleared, then the method calls itself once; that
			// call takes the building branch because the field is now null.
			replyChooseDialog.dismiss();
			replyChooseDialog = null;
			showReplysDialog(replyModels, replysContent);
		}
	}

	/**
	 * Hides the soft keyboard for the window holding the given view; nothing happens if the input
	 * service is unavailable.
	 */
	private void hideTheKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Looks up the cache by URL and size. On a miss it shows defaultBitmap at once and starts a
	 * download that swaps in the result, or errorBitmap on failure.
	 */
	private void setImage(String url, final ImageView iv, int w, int h) {
		Bitmap bitmap = ImageUtil.getBitmapFormCache(url,
				new ImgOption().setImg_W(w).setImg_H(h));
		if (bitmap != null && !bitmap.isRecycled()) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageBitmap(defaultBitmap);
			ImageUtil.downloadBitmapByOptions(url, iv,
					new ImgOption().setImg_W(w).setImg_H(h),
					new ImgLoadListener() {

						@Override
						public void onDownLoadError(BitmapResponse response) {
							if (response.view != null) {
								((ImageView) response.view)
										.setImageBitmap(errorBitmap);
							}
						}

						@Override
						public void afterDownLoad(BitmapResponse response) {
							if (response.view != null && response.bitmap != null) {
								((ImageView) response.view)
										.setImageBitmap(response.bitmap);
							}
						}
					});
		}
	}
	
	@Override
	public void onDestroy() {
		// Recycles the scaled placeholders made in onCreateView; both checks avoid recycling
		// twice.
		if(errorBitmap!=null && !errorBitmap.isRecycled()){
			errorBitmap.recycle();
		}
		if(defaultBitmap!=null && !defaultBitmap.isRecycled()){
			defaultBitmap.recycle();
		}
		super.onDestroy();
	}

}
