/*
 * Builds the screen for asking a question: a text box, five photo slots, two video slots and one
 * voice recording, all posted as one multipart request. Each media slot is an ImageView whose id
 * showDialog stores in currentChoosedResId. The dialog buttons turn that id into a request code
 * for a camera or picker activity, onActivityResult routes the result to an after* method, and
 * savePath stores the file path in that slot's field. Decoding runs on worker threads and reaches
 * the UI through handler, which also reports the upload outcome. The send button reads every
 * stored path, re-encodes the images into temp files and uploads them together with the JSON that
 * combParams builds.
 */
package pj.ahnw.gov.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.ExpertModel;
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.util.ChoosePhotoUtil;
import pj.ahnw.gov.util.FileUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.widget.CustomDialog;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * Acts as its own click listener for the back, send, media slot and chooser dialog buttons, so
 * onClick dispatches on the view id; the audio and phone controls use separate anonymous
 * listeners.
 */
public class AddExpertQuestionFM extends BaseFragment implements OnClickListener{

	private Handler handler;
	private View contentView;
	private ImageView imageBtn1;
	private ImageView imageBtn2;
	private ImageView imageBtn3;
	private ImageView imageBtn4;
	private ImageView imageBtn5;
	private Button phoneBtn;
	private Button audioBtn;
	private ImageView videoBtn;
	private ImageView videoBtn1;
	
	private Button backBtn;
	private Button notAdoptBtn;
	
	private Button sentBtn;
	private Button dialogBtn1;
	private Button dialogBtn2;
	private Button dialogBtnDel;
	private TextView dialogTitle;
	
	private Button deleteBtn;
	private CustomDialog chooseDialog = null;
	/**
	 * Id of the media slot last opened through showDialog, or -1 before any. savePath, getPath,
	 * deletePath, takePhoto and the worker in afterTakePhoto all key on it, so it must still name
	 * the right slot when the activity result arrives.
	 */
	private int currentChoosedResId = -1;
	private TextView titileTV;
	
	/**
	 * Fixed camera output files, one per photo slot. takePhoto hands them to the camera and
	 * afterTakePhoto reads them back, so a second photo in the same slot overwrites the first
	 * file.
	 */
	private String path1,path2,path3,path4,path5; //图片摄像保存的路径
	/**
	 * Files attached per slot; null means the slot is empty, and the send handler skips null or
	 * blank entries.
	 */
	private String imgPath1,imgPath2,imgPath3,imgPath4,imgPath5; //图片保存的路径
	private String videoPath,videoPath6;	//视频保存的路径
	private String audioPath; //录音文件保存的路径
	/**
	 * Set together with currentChoosedResId in showDialog; the handler's COMPRESS_IMG_SUCCESS case
	 * draws into whichever view it holds at that moment.
	 */
	private ImageView currentChooseImageView;//当前正在选择图片的imageview
	private ProgressDialog waitDialog;	//加载等待对话框
	private Bitmap videoThumbnailBitmap = null;	//视频缩略图的bitmap
	private Bitmap videoThumbnailBitmap1 = null;	//视频缩略图的bitmap
	private EditText contentET;
	private ListView replyLV;
	private boolean isRecording = false;//是否正在录音
	/**
	 * True from a successful recording start until the delete button clears it; while it is true
	 * and no recording is running, a tap plays audioPath.
	 */
	private boolean isVisible = false;
	private static final int COMPRESS_IMG_SUCCESS = 1;//压缩图片成功
	private static final int UPLOAD_SUCCESS = 2;//上传成功
	private static final int UPLOAD_ERROR = 3;//上传失败
	private CustomDialog replyChooseDialog = null;
	/**
	 * Switched to 1 in onCreateView whenever arguments are present, and sent to the server as the
	 * type field.
	 */
	private int type = 2;	//1:直接向专家提问 2:通过网站向客服提问
	private ExpertModel expertModel;
	/**
	 * Shared between afterChoosePhoto or afterChooseVideo and the worker thread they start; the
	 * thread reads this field after the method has returned, not a copy.
	 */
	String path;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path1 = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ahnw/image/"+"image1.jpgx";
		path2 = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ahnw/image/"+"image2.jpgx";
		path3 = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ahnw/image/"+"image3.jpgx";
		path4 = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ahnw/image/"+"image4.jpgx";
		path5 = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ahnw/image/"+"image5.jpgx";
		//Handler 用于接收压缩图片成功及上传结果的消息
		handler = new Handler() {
			// The Handler is built in onCreate on the main thread, so this runs on the UI thread
			// even when workers post to it. Every message first dismisses the loading dialog that
			// afterTakePhoto or afterChoosePhoto opened.
			public void handleMessage(Message msg) {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				switch (msg.what) {
				case COMPRESS_IMG_SUCCESS:
					// msg.obj is a decoded bitmap, either a photo preview or a video thumbnail.
					currentChooseImageView.setImageBitmap((Bitmap) msg.obj);
					break;
				case UPLOAD_SUCCESS:
					WaitDialog.cancel();
					Toast.makeText(context, "提问成功", Toast.LENGTH_SHORT).show();
					// After a successful post the screen closes through the host's back
					// navigation.
					listener.back();
					break;
				case UPLOAD_ERROR:
					WaitDialog.cancel();
					Toast.makeText(context, "提问失败，请稍后再试", Toast.LENGTH_SHORT).show();
				default:
					break;
				}
				}
			};
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The inflated view is kept across onCreateView calls. When it is reused it is detached
		// from its old parent first, because a view can have only one parent, and initialization
		// is skipped.
		if(contentView != null){
			((ViewGroup)contentView.getParent()).removeView(contentView);
		}else{
			contentView = inflater.inflate(R.layout.fm_add_expertquestion, null);
			// Hides the host's floating ask button while this screen lives; onDestroy may show it
			// again.
			MainActivity.addQuestionBtn.setVisibility(View.GONE);
			Bundle bundle = getArguments();
			// Any arguments mean a question to a specific expert (type 1). Without arguments the
			// question goes to customer service (type 2) with an empty expertid.
			if(bundle != null){
				type = 1;
				expertModel = (ExpertModel) bundle.getSerializable("expertmodel");
			}
			// Must run after expertModel is read, because initView picks the title from it.
			initView(contentView);
		}
		return contentView;
	}
	
	/**
	 * Finds the widgets, wires the listeners and applies the app-wide style resources to the
	 * title, back and send buttons.
	 */
	private void initView(View contentView) {

		titileTV = (TextView) contentView.findViewById(R.id.title_tv);
		contentET = (EditText) contentView.findViewById(R.id.question_content_et);
		videoBtn = (ImageView) contentView.findViewById(R.id.question_video_btn);
		videoBtn1 = (ImageView) contentView.findViewById(R.id.question_video_btn1);
		phoneBtn = (Button) contentView.findViewById(R.id.question_phone_btn);
		imageBtn1 = (ImageView) contentView.findViewById(R.id.question_iv1_btn);
		imageBtn2 = (ImageView) contentView.findViewById(R.id.question_iv2_btn);
		imageBtn3 = (ImageView) contentView.findViewById(R.id.question_iv3_btn);
		imageBtn4 = (ImageView) contentView.findViewById(R.id.question_iv4_btn);
		imageBtn5 = (ImageView) contentView.findViewById(R.id.question_iv5_btn);
		audioBtn = (Button) contentView.findViewById(R.id.question_audio_btn);
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		
		
		backBtn.setOnClickListener(this);
		
		videoBtn.setOnClickListener(this);
		videoBtn1.setOnClickListener(this);
		// A view keeps only one click listener, so this one is replaced further down by the dialer
		// listener.
		phoneBtn.setOnClickListener(this);
		imageBtn1.setOnClickListener(this);
		imageBtn2.setOnClickListener(this);
		imageBtn3.setOnClickListener(this);
		imageBtn4.setOnClickListener(this);
		imageBtn5.setOnClickListener(this);
		
		
		
		sentBtn = (Button) contentView.findViewById(R.id.sent_question_btn);
		sentBtn.setBackgroundResource(AhnwApplication.styleModel.background);
		sentBtn.setOnClickListener(this);
		
		deleteBtn = (Button) contentView.findViewById(R.id.delete_question_audio_btn);
		// Hidden until a recording starts. It then serves first as the recording status label and
		// later as the delete control.
		deleteBtn.setVisibility(View.GONE);
		deleteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "已经删除录音", Toast.LENGTH_SHORT).show();
				deleteBtn.setVisibility(View.GONE);
				// Resets the audio controls to their initial state: long press records again, and
				// a null audioPath keeps the send handler from attaching audio.
				isVisible = false;
				audioBtn.setLongClickable(true);
				audioBtn.setText("");
				audioBtn.setBackgroundResource(R.drawable.expertquestion_05);
				audioPath = null;
			}
		});
		
		//用户长按录音
		audioBtn.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// startRecord leaves mediaRecorder null when setup fails, and this check turns
				// that into a toast.
				startRecord();
				if(mediaRecorder == null){
					Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
					return false;
				}
				isRecording = true;
				deleteBtn.setText("录音中...");
				deleteBtn.setVisibility(View.VISIBLE);
				deleteBtn.setClickable(false);
				isVisible = true;
				// Returning false leaves the long press unconsumed; the touch listener below still
				// receives the finger release that stops the recording.
				return false;
			}
		});
		
		//用户手指松开音频按钮时候执行停止录音方法
		audioBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent containers, such as a scroll view, from taking over the gesture
				// while the finger is held down to record.
				v.getParent().requestDisallowInterceptTouchEvent(true);  
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// A release after recording stops the recorder, makes the delete button
					// clickable, blocks further long presses and relabels the button for playback.
					// A release with nothing recording plays the audio if a recording exists, and
					// otherwise hints to long-press.
					if(isRecording){
						stopRecord();
						deleteBtn.setText("删除录音");
						deleteBtn.setClickable(true);
						isRecording = false;
						audioBtn.setLongClickable(false);
						audioBtn.setText("播  放");
						audioBtn.setBackgroundResource(R.drawable.edittext_shape_corners_white3);
					}else{
						if(isVisible){
							playAudio(audioPath);
						}else{
							Toast.makeText(context, "长按录音", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				// Returning false lets the view's own click and long-click detection keep working.
				return false;
			}
		});
		
		//用户拨打
		phoneBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call, so no call permission is needed.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL); // 设置intent的Action属性
				intent.setData(Uri.parse("tel:400-000-0000")); // 设置intent的data属性
				startActivity(intent);
			}
		});
		
		
		
		titileTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		// The title names the expert when one was passed in the arguments, and customer service
		// otherwise.
		if(expertModel == null){
			titileTV.setText("向客服提问");
		}else{
			titileTV.setText("向"+expertModel.name+"专家提问");
		}
	}

	
	@Override
	public void onClick(View v) {
		// Every click first closes the chooser dialog, so tapping one of its buttons also
		// dismisses it.
		if(chooseDialog != null && chooseDialog.isShowing()){
			chooseDialog.cancel();
		}
		int resId = v.getId();
		switch (resId) {
		
		case R.id.back_btn:
			listener.back();
			break;
		
		// Camera choice. Video slots launch capture with code 11 or 17 and return early. Photo
		// slots map to 12 through 16, one code per slot, and onActivityResult sends all of these
		// to afterTakePhoto.
		case R.id.dialog_choose_btn1:
			int requestCode2 = -1;
			switch (currentChoosedResId) {
			case R.id.question_video_btn:
				takenVideo(11);
				return;
			case R.id.question_iv1_btn:
				requestCode2 = 12;
				break;
			case R.id.question_iv2_btn:
				requestCode2 = 13;
				break;
			case R.id.question_iv3_btn:
				requestCode2 = 14;
				break;
			case R.id.question_iv4_btn:
				requestCode2 = 15;
				break;
			case R.id.question_iv5_btn:
				requestCode2 = 16;
				break;
			case R.id.question_video_btn1:
				takenVideo(17);
				return;
			default:
				break;
			}
			takePhoto(requestCode2);
			break;
		// Gallery choice. Video slots use code 1; photo slots use 2 or 3, all of which
		// onActivityResult routes to afterChoosePhoto. The target slot comes from
		// currentChoosedResId, not from the code.
		case R.id.dialog_choose_btn2:
			int requestCode = -1;
			switch (currentChoosedResId) {
			case R.id.question_video_btn:
				requestCode = 1;
				chooseViedo(requestCode);
				return;
			case R.id.question_iv1_btn:
				requestCode = 2;
				break;
			case R.id.question_iv2_btn:
				requestCode = 2;
				break;
			case R.id.question_iv3_btn:
				requestCode = 3;
				break;
			case R.id.question_iv4_btn:
				requestCode = 2;
				break;
			case R.id.question_iv5_btn:
				requestCode = 2;
				break;
			case R.id.question_video_btn1:
				requestCode=1;
				chooseViedo(requestCode);
				return;
			default:
				break;
			}
			choosePhoto(requestCode);
			break;
		case R.id.dialog_choose_btn_del:
			// Only the slot currently held in currentChoosedResId is cleared.
			deletePath();
			break;
		
		case R.id.sent_question_btn:	//提交问题事件
			String content = contentET.getText().toString();
			// Text under 10 characters is rejected before any network work; a 9-character question
			// only shows the toast.
			if(content == null || content.length() < 10){
				Toast.makeText(context, "请输入问题内容,不少于10个字", Toast.LENGTH_SHORT).show();
				return;
			}
			WaitDialog.show(getActivity(), "正在提交问题....");
			RequestParams params = new RequestParams();
			Map<String, String> dataParams = new HashMap<String, String>();
			// These entries become the data object inside the JSON that combParams builds.
			dataParams.put("type"	, String.valueOf(type));
			dataParams.put("expertid", expertModel != null ? expertModel.id : "");
			dataParams.put("textcontent", contentET.getText().toString());
			if(contentET.getText().toString() == null || contentET.getText().toString().equals("")){
				dataParams.put("title", "");
			}else{
				if(contentET.getText().toString().length() > 10){
					dataParams.put("title", contentET.getText().toString());
				}else{
					dataParams.put("title", contentET.getText().toString());
				}
			}
			try {
				// The JSON is URL-encoded as UTF-8 and sent as the inputStr form field; if
				// encoding throws, the exception is swallowed and the field is left out.
				params.addBodyParameter("inputStr", URLEncoder.encode(combParams("askQuestion", dataParams),"UTF-8"));
			} catch (Exception e1) {
			}
			
			// Audio is attached only when a path is set and the file is still on disk.
			if(audioPath != null && !audioPath.trim().equals("")){
				File audioFile = new File(audioPath);
				if(audioFile.exists()){
					params.addBodyParameter("audioFile", audioFile);
				}
			}
			
			// First video slot. When it has a thumbnail, the bitmap is written as a quality-100
			// JPEG to a temp file and sent alongside the video.
			if(videoPath != null && !videoPath.trim().equals("")){
				File videoFile = new File(videoPath);
				if(videoFile.exists()){
					params.addBodyParameter("videoFile", videoFile);
					if(videoThumbnailBitmap != null){
						OutputStream thumbFOS = null;
						try {
							File videoThumbnailFile = new File(Environment.getExternalStorageDirectory() + "//ahnw/image/img.temp");
							if(!videoThumbnailFile.exists()){
								videoThumbnailFile.createNewFile();
							}
							thumbFOS = new FileOutputStream(videoThumbnailFile);
							videoThumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbFOS);
							params.addBodyParameter("videoThumbFile", videoThumbnailFile);
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							try {
								thumbFOS.flush();
								thumbFOS.close();
							} catch (Exception e2) {
							}
						}
					}
				}
			}
			// Second video slot, handled like the first but with its own thumbnail bitmap and temp
			// file.
			if(videoPath6 != null && !videoPath6.trim().equals("")){
				File videoFile = new File(videoPath6);
				if(videoFile.exists()){
					params.addBodyParameter("videoFile", videoFile);
					if(videoThumbnailBitmap1 != null){
						OutputStream thumbFOS = null;
						try {
							File videoThumbnailFile = new File(Environment.getExternalStorageDirectory() + "//ahnw/image/img1.temp");
							if(!videoThumbnailFile.exists()){
								videoThumbnailFile.createNewFile();
							}
							thumbFOS = new FileOutputStream(videoThumbnailFile);
							videoThumbnailBitmap1.compress(Bitmap.CompressFormat.JPEG, 100, thumbFOS);
							params.addBodyParameter("videoThumbFile", videoThumbnailFile);
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							try {
								thumbFOS.flush();
								thumbFOS.close();
							} catch (Exception e2) {
							}
						}
					}
				}
			}
			// Each image is decoded again through ImageUtil with 1000 by 1000 as the size
			// arguments, saved to a per-slot .temp file, and that file is uploaded. The server
			// therefore receives a re-encoded copy, not the picked original.
			if (imgPath1 != null && !imgPath1.trim().equals("")) {
				File imgFile = new File(imgPath1); 
				if (imgFile.exists()) {
					Bitmap saveImg = ImageUtil.getBitmapFromFile(
							imgPath1, 1000, 1000, 1);
					FileUtil.saveBitmapToLocal(
							saveImg,
							Environment
									.getExternalStorageDirectory()
									+ "/ahnw/image/image1.temp");
					params.addBodyParameter("img1File", new File(
							Environment
									.getExternalStorageDirectory()
									+ "/ahnw/image/image1.temp"));
				}

			}
			if(imgPath2 != null && !imgPath2.trim().equals("")){
				Bitmap saveImg =  ImageUtil.getBitmapFromFile(
						imgPath2, 1000, 1000, 1);
				FileUtil.saveBitmapToLocal(
						saveImg,
						Environment
						.getExternalStorageDirectory()
						+ "/ahnw/image/image2.temp");
				params.addBodyParameter("img2File", new File(
						Environment.getExternalStorageDirectory() + "/ahnw/image/image2.temp"));
			}
			if(imgPath3 != null && !imgPath3.trim().equals("")){
				Bitmap saveImg = ImageUtil.getBitmapFromFile(
						imgPath3, 1000, 1000, 1);
				FileUtil.saveBitmapToLocal(
						saveImg,
						Environment.getExternalStorageDirectory() + "/ahnw/image/image3.temp");
				params.addBodyParameter("img3File", new File(
						Environment.getExternalStorageDirectory() + "/ahnw/image/image3.temp"));
			}
			if(imgPath5 != null && !imgPath5.trim().equals("")){
				Bitmap saveImg = ImageUtil.getBitmapFromFile(
						imgPath5, 1000, 1000, 1);
				FileUtil.saveBitmapToLocal(
						saveImg,
						Environment.getExternalStorageDirectory() + "/ahnw/image/image5.temp");
				params.addBodyParameter("img5File", new File(
						Environment.getExternalStorageDirectory() + "/ahnw/image/image5.temp"));
			}
			if(imgPath4 != null && !imgPath4.trim().equals("")){
				Bitmap saveImg = ImageUtil.getBitmapFromFile(
						imgPath4, 1000, 1000, 1);
				FileUtil.saveBitmapToLocal(
						saveImg,
						 Environment.getExternalStorageDirectory() + "/ahnw/image/image4.temp");
				params.addBodyParameter("img4File", new File(
						Environment.getExternalStorageDirectory() + "/ahnw/image/image4.temp"));
			}
					
			
			// The post runs asynchronously through xUtils. The callbacks only forward the outcome
			// to handler, whose UPLOAD_SUCCESS or UPLOAD_ERROR case closes the wait dialog and
			// shows the result.
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"http://www.farm-service.example/dataSrv/addQuestion.aspx",
					params,
					new RequestCallBack<String>() {

					    @Override
					    public void onStart() {
					    }

					    @Override
					    public void onLoading(long total, long current, boolean isUploading) {
					    }

					    @Override
					    public void onSuccess(ResponseInfo<String> responseInfo) {
					    	// Fires for any successful HTTP response; the response body is not
					    	// examined.
					    	handler.sendEmptyMessage(UPLOAD_SUCCESS);
					    }


					    @Override
					    public void onFailure(HttpException error, String msg) {
					    	handler.sendEmptyMessage(UPLOAD_ERROR);
					    }
					});
			break;
			
		// Slot taps remember the slot and open the chooser; the boolean selects the video or photo
		// wording.
		case R.id.question_video_btn:	//用户选择视频
			showDialog(true, videoBtn);
			break;
		case R.id.question_video_btn1:	//用户选择视频
			showDialog(true, videoBtn1);
			break;
		case R.id.question_iv1_btn:	//用户选择图片
			showDialog(false, imageBtn1);
			break;
		case R.id.question_iv2_btn:	//用户选择图片
			showDialog(false, imageBtn2);
			break;
		case R.id.question_iv3_btn:	//用户选择图片
			showDialog(false, imageBtn3);
			break;
		case R.id.question_iv4_btn:	//用户选择图片
			showDialog(false, imageBtn4);
			break;
		case R.id.question_iv5_btn:	//用户选择图片
			showDialog(false, imageBtn5);
			break;
		
		default:
			break;
		}
	}

	
	/**
	 * Wraps the fields as {"data":{...},"device":"android","userid":...,"action":...}. For
	 * example, action askQuestion with type 2 yields data containing "type":"2". userid is the
	 * logged-in user's id, or an empty string when nobody is logged in. Key order inside data
	 * follows HashMap iteration and is not fixed. A JSONException is only printed, so a partly
	 * filled object can still be returned.
	 */
	public String combParams(String action,Map<String, String> dataParams){
		JSONArray dataArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject dataObject  = new JSONObject();
		try {
			if(dataParams!=null && dataParams.size()>0){
				Iterator<String> iter = dataParams.keySet().iterator();
				while(iter.hasNext()){
					String key = iter.next();
					String value = dataParams.get(key);
					dataObject.put(key, value);
				}
			}
			jsonObject.put("data",dataObject);
			jsonObject.put("device","android");
			if(AhnwApplication.loginUser != null){
				jsonObject.put("userid", AhnwApplication.loginUser.id);
			}else{
				jsonObject.put("userid", "");
			}
			jsonObject.put("action", action);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	public void testUpload(){
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("videoFile", new File("/storage/emulated/0/DCIM/Camera/VID_20141203_110942.3gp"));
		params.addBodyParameter("img1File", new File("/storage/emulated/0/DCIM/Camera/1402568131505.jpg"));
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
		        "http://www.farm-service.example/dataSrv/addQuestion.aspx",
		        params,
		        new RequestCallBack<String>() {

		            @Override
		            public void onStart() {
		                System.out.println("开始上传了");
		            }

		            @Override
		            public void onLoading(long total, long current, boolean isUploading) {
		                System.out.println("上传了 ："+current);
		            }

		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		                System.out.println("上传成功了");
		            }


		            @Override
		            public void onFailure(HttpException error, String msg) {
		            }
		    });
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed activities are ignored, so the slot keeps its previous content.
		// Codes: 1 is a gallery video, 11 and 17 are camera videos, 2 to 4 are gallery photos, 12
		// to 16 are camera photos.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {	//从本地视频列表中选取
				afterChooseVideo(data);
			}else if(requestCode == 11){	//拍摄视频
				afterTakeVideo(data);
			}else if(requestCode == 17){	//拍摄视频
				afterTakeVideo(data);
			}else if(requestCode == 2||requestCode == 3||requestCode == 4){	//选择图片
				afterChoosePhoto(data);
			}else if(requestCode == 12||requestCode == 13||requestCode == 14||requestCode == 15||requestCode == 16){//拍照
				afterTakePhoto(data);
			}
		} 
	}
	
	/** 
	 * 视频拍摄之后回调
	 * @param data
	 */
	private void afterTakeVideo(Intent data){
		if(data != null){
			Uri uri = data.getData();           
			   // The capture activity returns a content URI; the file path is read from its _data
			   // column and stored for the current slot.
			   Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null,null);  
			   if (cursor!= null && cursor.moveToNext()) {
			      String filePath = cursor.getString(cursor.getColumnIndex("_data"));  
			      savePath(filePath);
			      // The thumbnail goes into the field for the current video slot, so the send
			      // handler can upload it as that slot's thumbnail.
			      if(currentChoosedResId == R.id.question_video_btn1){
					videoThumbnailBitmap1 = ChoosePhotoUtil.getVideoThumbnail(getActivity(),getActivity().getContentResolver(),filePath);
					currentChooseImageView.setImageBitmap(videoThumbnailBitmap1);
			      }else{
					videoThumbnailBitmap = ChoosePhotoUtil.getVideoThumbnail(getActivity(),getActivity().getContentResolver(),filePath);
					currentChooseImageView.setImageBitmap(videoThumbnailBitmap);
			      }
					cursor.close();
			   }
		   }
	}
	
	/** 
	 * 拍照之后回调
	 * @param data
	 */
	private void afterTakePhoto(Intent data){
		// The camera has already written to the slot's fixed path given in takePhoto, so data is
		// not read. The photo is decoded off the main thread from that path.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			waitDialog = new ProgressDialog(getActivity());
            waitDialog.setMessage("正在加载中，请稍后...");
            waitDialog.setCancelable(true);
            waitDialog.show();
			Thread thread = new Thread(){
				@Override
				public void run(){
					String path = null;
					// The slot is read inside the thread, so a slot id with no camera path leaves
					// path null.
					switch (currentChoosedResId) {
					case R.id.question_iv1_btn:
						path = path1;
						break;
					case R.id.question_iv2_btn:
						path = path2;
						break;
					case R.id.question_iv3_btn:
						path = path3;
						break;
					case R.id.question_iv4_btn:
						path = path4;
						break;
					case R.id.question_iv5_btn:
						path = path5;
						break;
					default:
						break;
					}
					Bitmap bitmap = getBitmapFormFile(path);
					Message msg = new Message();
					msg.what = COMPRESS_IMG_SUCCESS;
					msg.obj = bitmap;
					// The preview is posted for display before savePath records the file for
					// upload.
					handler.sendMessage(msg);
					savePath(path);
				}
			};
			thread.start();
		}else{
			Log.i("TestFile","SD card is not avaiable/writeable right now.");
		}
	}
	
	/** 
	 * 选择视频后回调
	 * @param data
	 */
	private void afterChooseVideo(Intent data) {
		// Tries ChoosePhotoUtil.getPath first; if that yields nothing, it queries the URI's DATA
		// column directly.
		if (data != null) {	
			Uri uri = data.getData();
			String[] projection = { MediaStore.Images.Media.DATA };
			try {
				path = null;
				path = ChoosePhotoUtil.getPath(context, data);
				if(path == null || "".equals(path)){
					Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
		            int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            cursor.moveToFirst();
		            path  = cursor.getString(colunm_index);
		            cursor.close();
		            savePath(path);
				}else{
					savePath(path);
				}
				// The thumbnail is set on the view here and also sent as COMPRESS_IMG_SUCCESS. The
				// handler then sets it again and dismisses any open wait dialog.
				Message msg = new Message();
				msg.what = COMPRESS_IMG_SUCCESS;
				if(currentChoosedResId == R.id.question_video_btn1){
					videoThumbnailBitmap1 = ChoosePhotoUtil.getVideoThumbnail(getActivity(),getActivity().getContentResolver(),path);
					currentChooseImageView.setImageBitmap(videoThumbnailBitmap1);
					msg.obj = videoThumbnailBitmap1;
				}else{
					videoThumbnailBitmap = ChoosePhotoUtil.getVideoThumbnail(getActivity(),getActivity().getContentResolver(),path);
					currentChooseImageView.setImageBitmap(videoThumbnailBitmap);
					msg.obj = videoThumbnailBitmap;
				}
				handler.sendMessage(msg);
				
			} catch (Exception e) {
				// Any failure in the lookup or the thumbnail ends in a toast; a path stored before
				// the failure stays in its slot.
				e.printStackTrace();
				Toast.makeText(context, "视频选择失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 通过拍摄获取一个视频
	 */
	private void takenVideo(int requestCode){
		// EXTRA_VIDEO_QUALITY 1 asks the camera for high quality; the result returns to
		// onActivityResult under the given code.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 选择图片之后回调
	 * @param data
	 */
	private void afterChoosePhoto(Intent data) {
		if(data != null){
			path = null;
			path = ChoosePhotoUtil.getPath(context, data);
			// When the path cannot be resolved nothing happens, so the slot keeps its earlier
			// image.
			if(path != null && !"".equals(path)){
				waitDialog = new ProgressDialog(getActivity());
	            waitDialog.setMessage("正在加载中，请稍后...");
	            waitDialog.setCancelable(true);
	            waitDialog.show();
				// The thread reads the field path rather than a local, so it uses whatever path
				// holds when it runs.
				Thread thread = new Thread(){
					@Override
					public void run(){
	            		Bitmap bitmap = getBitmapFormFile(path);
	            		Message msg = new Message();
	            		msg.what = COMPRESS_IMG_SUCCESS;
	            		msg.obj = bitmap;
	            		handler.sendMessage(msg); 
	            		savePath(path);
	            	}
				};
				thread.start();
			}
			
		}
	}
	
	
	/**
	 * Stores the path in the field for the current slot; an id outside the seven slots is ignored.
	 */
	private void savePath(String path){
		switch (currentChoosedResId) {
			case R.id.question_video_btn:
				videoPath = path;
				break;
			case R.id.question_video_btn1:
			videoPath6 = path;
			break;
			case R.id.question_iv1_btn:
				imgPath1 = path;
				break;
			case R.id.question_iv2_btn:
				imgPath2 = path;
				break;
			case R.id.question_iv3_btn:
				imgPath3 = path;
				break;
			case R.id.question_iv4_btn:
				imgPath4 = path;
				break;
			case R.id.question_iv5_btn:
				imgPath5 = path;
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns the stored path of the current slot, or null when the slot is empty or the id is
	 * unknown; showDialog uses it to decide whether to offer delete.
	 */
	private String getPath(){
		String path = null;
		switch (currentChoosedResId) {
			case R.id.question_video_btn:
				path = videoPath;
				break;
			case R.id.question_video_btn1:
			path = videoPath6;
			break;
			case R.id.question_iv1_btn:
				path = imgPath1;
				break;
			case R.id.question_iv2_btn:
				path = imgPath2;
				break;
			case R.id.question_iv3_btn:
				path = imgPath3;
				break;
			case R.id.question_iv4_btn:
				path = imgPath4;
				break;
			case R.id.question_iv5_btn:
				path = imgPath5;
				break;
			default:
				break;
		}
		return path;
	}
	
	/**
	 * Restores the placeholder image and empties the slot's path, so the send handler skips that
	 * slot.
	 */
	private void deletePath(){
		if(currentChooseImageView != null){
			currentChooseImageView.setImageResource(R.drawable.infor_uploadpic_xml);
		}
		switch (currentChoosedResId) {
		case R.id.question_video_btn:
			videoPath = null;
			break;
		case R.id.question_video_btn1:
			videoPath6 = null;
			break;
		case R.id.question_iv1_btn:
			imgPath1 = null;
			break;
		case R.id.question_iv2_btn:
			imgPath2= null;
			break;
		case R.id.question_iv3_btn:
			imgPath3 = null;
			break;
		case R.id.question_iv4_btn:
			imgPath4 = null;
			break;
		case R.id.question_iv5_btn:
			imgPath5 = null;
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 拍照
	 */
	private void takePhoto(int requestCode){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = null;
		switch (currentChoosedResId) {
		case R.id.question_iv1_btn:
			path = path1;
			break;
		case R.id.question_iv2_btn:
			path = path2;
			break;
		case R.id.question_iv3_btn:
			path = path3;
			break;
		case R.id.question_iv4_btn:
			path = path4;
			break;
		case R.id.question_iv5_btn:
			path = path5;
			break;
		default:
			break;
		}
		// EXTRA_OUTPUT makes the camera write its full-size result into the slot's file instead of
		// returning it in the Intent; afterTakePhoto reads from the same path.
		Uri imageUri = Uri.fromFile(new File(path));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 选择视频
	 */
	private void chooseViedo(int requestCode){
		// Opens any app that can supply a video; the result comes back under the code passed in.
		Intent intent = new Intent();
		/* 类型设定为视频 */
		intent.setType("video/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得视频后返回本画面 */
		startActivityForResult(intent,requestCode);
	}
	
	/**
	 * 选择图片
	 */
	private void choosePhoto(int requestCode){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 显示对话框
	 * @param isChooseVideo
	 * @param currentChooseImageView
	 */
	private void showDialog(boolean isChooseVideo,ImageView currentChooseImageView){
		// Records the slot before showing the dialog, so its buttons act on this slot.
		this.currentChooseImageView = currentChooseImageView;
		this.currentChoosedResId = currentChooseImageView.getId();
		// The dialog is built once and reused; its buttons route back to this fragment's onClick
		// under their own ids.
		if(chooseDialog == null){
			chooseDialog = new CustomDialog((Activity)listener, R.style.MyDialog, R.layout.dialog_choose);
			chooseDialog.show();
			dialogBtn1 = (Button) chooseDialog.findViewById(R.id.dialog_choose_btn1);
			dialogBtn2 = (Button) chooseDialog.findViewById(R.id.dialog_choose_btn2);
			dialogBtnDel = (Button) chooseDialog.findViewById(R.id.dialog_choose_btn_del);
			dialogTitle = (TextView) chooseDialog.findViewById(R.id.dialog_choose_title_tv);
			dialogBtn1.setOnClickListener(this);
			dialogBtn2.setOnClickListener(this);
			dialogBtnDel.setOnClickListener(this);
		}else{
			chooseDialog.show();
		}
		if(isChooseVideo){
			dialogTitle.setText("选择视频");
			dialogBtn1.setText("拍摄");
			dialogBtn2.setText("从本地选取");
		}else{
			dialogTitle.setText("选择照片");
			dialogBtn1.setText("拍摄");
			dialogBtn2.setText("从本地选取");
		}
		
		// Delete is offered only when the slot already holds a path.
		if(getPath() != null && !getPath().equals("")){
			dialogBtnDel.setVisibility(View.VISIBLE);
		}else{
			dialogBtnDel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks up the video's MediaStore _ID from the URI and fetches the platform's MICRO_KIND
	 * thumbnail for it. Returns null when the query yields no rows or a null id.
	 */
	public static Bitmap getVideoThumbnail(ContentResolver cr, Uri uri) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        
        Cursor cursor = cr.query(uri, new String[]{ MediaStore.Video.Media._ID }, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        cursor.moveToFirst();
        String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)); 
        if (videoId == null) {
            return null;
        }
        cursor.close();
        long videoIdLong = Long.parseLong(videoId);
        
        bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoIdLong, MediaStore.Video.Thumbnails.MICRO_KIND, options);
        return bitmap;
    }
	 

	/**
	 * Decodes a preview with 200 by 200 as the ImageUtil size arguments and caches it in the app's
	 * memory cache under the file path.
	 */
	private Bitmap getBitmapFormFile(String filePath){
		Bitmap mBitmap = ImageUtil.getBitmapFromFile(filePath, 200,
				200, 1);
		//放进缓存
		AhnwApplication.addBitmapToMemoryCache(filePath, mBitmap);
		return mBitmap;
	}
	
	
	//开始录音
		MediaRecorder mediaRecorder;
		/**
		 * Records 3GPP audio from the default source into one fixed file under /ahnw/cache, so
		 * each new recording replaces the last. The setters follow the order MediaRecorder
		 * requires: source, format, encoder, output file, then prepare and start. On failure the
		 * recorder is released and both mediaRecorder and audioPath are nulled, which the
		 * long-press handler reports.
		 */
		private void startRecord() {
			mediaRecorder = new MediaRecorder(); // new出MediaRecorder对象
			/* ②setAudioSource/setVedioSource */
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);// 设置音频录入源
			/* ②设置输出格式 */
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			/* ③设置音频编码 */
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			String name = "audio.mp3";
			mediaRecorder.setOutputFile(android.os.Environment.getExternalStorageDirectory() + "/ahnw/cache/" + name);// 设置录音文件输出位置
			audioPath = android.os.Environment.getExternalStorageDirectory() + "/ahnw/cache/" + name;
			try {
				mediaRecorder.prepare();// 准备录制
				mediaRecorder.start();// 开始录制
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mediaRecorder.release();
				mediaRecorder = null;
				audioPath = null;
			} catch (IOException e) {
				e.printStackTrace();
				mediaRecorder.release();
				mediaRecorder = null;
				audioPath = null;
			}
		}
		
		/**
		 * Does nothing when no recorder exists. MediaRecorder.stop throws a RuntimeException when
		 * no valid audio was captured, for example after a very short press; it is caught so that
		 * the recorder is still released.
		 */
		public void stopRecord() {
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		
		@Override
		public void onRequestSuccess(ResponseOwn response) {
			WaitDialog.cancel();
			if(response.requestTag == RequestTag.askQuestion){
				Toast.makeText(context, "提问成功", Toast.LENGTH_SHORT).show();
				QuestionDetailFM fragment = new QuestionDetailFM();
				Bundle bundle = new Bundle();
				QuestionModel model = new QuestionModel();
				model.id = (String) response.data.get("id");
				bundle.putSerializable("model", model);
				bundle.putBoolean("first", true);
				listener.skipFragmentAndKillCurrentFM(fragment, bundle);
			}
		}

		@Override
		public void onRequestError(ResponseOwn response) {
			WaitDialog.cancel();
			hideTheKeyboard(contentView);
			Toast.makeText(context, "提问失败", Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Hides the soft keyboard attached to the window of the given view, if the input service
		 * is available.
		 */
		private void hideTheKeyboard(View view) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		//播放录音
	    private MediaPlayer mediaPlayer;
	    /**
	     * Releases any earlier player first, so only one plays at a time and each tap restarts
	     * from the beginning. prepare runs synchronously on the UI thread; errors are only
	     * printed.
	     */
	    private void playAudio(String audioPath) {
	    	if (mediaPlayer != null) {
	    		mediaPlayer.release();
	    	}
	    	MediaPlayer player = new MediaPlayer();
	    	mediaPlayer = player;
			try {
				player.setDataSource(audioPath);
				player.prepare();
				player.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    
	    @Override
	    public void onDestroy() {
	    	// Shows the host's ask button again unless the haveSuspension preference is false (it
	    	// defaults to true), then frees the player.
	    	SharedPreferences sp = context.getSharedPreferences("ahnw", Context.MODE_APPEND);
	    	boolean haveSuspension = sp.getBoolean("haveSuspension", true);
	    	if(haveSuspension){
	    		MainActivity.addQuestionBtn.setVisibility(View.VISIBLE);
	    	}
	    	if (mediaPlayer != null) {
	    		mediaPlayer.release();
	    		mediaPlayer = null;
	    	}
	    	super.onDestroy();
	    }
}
