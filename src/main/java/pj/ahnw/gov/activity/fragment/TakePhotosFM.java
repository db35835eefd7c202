/*
 * Lets the user attach one photo, taken with the camera or picked from local storage, add a
 * description and upload it as a Base64 string with a type, time and city. Tapping the photo frame
 * opens a reused choose dialog whose buttons come back through onClick to takePhoto, choosePhoto
 * or deletePath. onActivityResult hands the result to a worker thread that decodes a small
 * preview, posts it to the main-thread handler and then records the path in imgPath1, keyed by
 * currentChoosedResId. Sending is refused while imgPath1 is null, and onRequestSuccess tells the
 * weather reply from the upload reply by request tag.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.PictureModel;
import pj.ahnw.gov.util.ChoosePhotoUtil;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.RunCache;
import pj.ahnw.gov.widget.CustomDialog;
import pj.ahnw.gov.widget.WaitDialog;

@SuppressLint("NewApi")
public class TakePhotosFM extends BaseFragment implements View.OnClickListener {
	/**
	 * Used as Message.what by both worker threads; the handler only draws a bitmap for this value.
	 */
	private static final int COMPRESS_IMG_SUCCESS = 1;// 压缩图片成功

	private View contentView;// 界面视图

	private PictureModel pictureModel;
	private LocationManager locationManager;// 定位相关
	private LinearLayout locationLV;// 位置Layout
	private TextView locationTV, dateTV;// 位置TV// 日期TV

	/**
	 * Read from the "type" fragment argument and sent unchanged as the upload's "type" field;
	 * stays 0 when no arguments are given.
	 */
	private int type;

	private TextView titleTV;// 标题TV
	private Button backBtn;// 返回Button
	private EditText introduceET;
	private Button sentBtn;// 发送按钮
	private ImageView imageBtn1;// 照片按钮

	/**
	 * Static, so other classes can read it; the shown code only sets it to true, after a
	 * successful upload.
	 */
	public static boolean isUploaded = false;

	private CustomDialog chooseDialog = null;// 选择多媒体文件提示框
	private TextView dialogTitle;// 标题
	private Button dialogBtn1;// 按钮1
	private Button dialogBtn2;// 按钮2
	private Button dialogBtnDel;// 按钮Del

	/**
	 * Id of the view that last opened the choose dialog; stays -1 until showDialog runs, and
	 * savePath, getPath and deletePath ignore any id other than photo_iv_btn.
	 */
	private int currentChoosedResId = -1;// 当前选择的Btn的ResId

	/**
	 * Null means no photo is selected; the send button checks this before building the upload.
	 */
	private String imgPath1;// 照片1地址

	private Handler handler;// 显示压缩后的图片
	private ProgressDialog waitDialog;// 等待压缩提示
	private Cursor cursor;// 照片
	private LocationClient mLocationClient;
	private String s;

	private ImageView currentChooseImageView;// 当前点击的view
	private String city = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		city = (String) RunCache.getForCache("city");
		// Created in onCreate on the main thread, so messages sent from the worker threads run
		// here, where views may be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				// When path holds the marker "sdBug", the preview is skipped and the choose dialog
				// is shown again instead.
				if (path != null && path.equals("sdBug")) {
					Toast.makeText(AhnwApplication.getContext(), "您的SD卡已损坏,不能选择图片!", 200).show();
					showDialog(false, imageBtn1);
				} else {
					switch (msg.what) {
					case COMPRESS_IMG_SUCCESS:
						Bitmap b = (Bitmap) msg.obj;
						currentChooseImageView.setImageBitmap(b);
						break;
					}
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fm_takephotos, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				// Bundle.getInt returns 0 for a missing key, so the catch only guards the boxing
				// round trip.
				this.type = Integer.valueOf(bundle.getInt("type"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initView(contentView);

		return contentView;
	}

	private void initView(View contentView) {
		introduceET = (EditText) contentView.findViewById(R.id.photo_introduce_et);
		imageBtn1 = (ImageView) contentView.findViewById(R.id.photo_iv_btn);
		locationTV = (TextView) contentView.findViewById(R.id.photo_location_tv);
		imageBtn1.setOnClickListener(this);

		sentBtn = (Button) contentView.findViewById(R.id.sent_photo_btn);
		sentBtn.setOnClickListener(this);
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setOnClickListener(this);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		// A cached weather response is fed straight into onRequestSuccess with its tag set, which
		// only shows the cached city in locationTV; the response body is not read there.
		ResponseOwn responseOwn = FileCacheUtil.getResponseFromCache(RequestTag.getWeatherInfos);
		if (responseOwn != null && responseOwn.data != null) {
			responseOwn.requestTag = RequestTag.getWeatherInfos;
			onRequestSuccess(responseOwn);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			city = (String) RunCache.getForCache("city");
			params.put("city", city);
			params = HttpUtil.combParams("getWeatherInfos", params);
			requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getWeatherInfos);
			WaitDialog.show(this.getActivity());
			// Stores the current time in milliseconds under the request's key, so other code can
			// see when weather was last requested.
			PreferencesUtil.putStringContent("getWeatherInfos", System.currentTimeMillis() + "");
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog buttons share this listener, so the dialog is closed first on any click.
		if (chooseDialog != null && chooseDialog.isShowing()) {
			chooseDialog.cancel();
		}
		int resId = v.getId();
		switch (resId) {
		case R.id.dialog_choose_btn1:// 第一个选择按钮
			int id1 = -1;
			switch (currentChoosedResId) {
			case R.id.photo_iv_btn:
				// Request code 12 marks a camera result in onActivityResult; -1 would match
				// neither branch there.
				id1 = 12;
				break;
			}
			takePhoto(id1);
			break;
		case R.id.dialog_choose_btn2:// 第二个选择按钮
			int id2 = -1;
			switch (currentChoosedResId) {
			case R.id.photo_iv_btn:
				// Request code 2 marks a gallery result in onActivityResult.
				id2 = 2;
				break;
			}
			choosePhoto(id2);
			break;
		case R.id.dialog_choose_btn_del:// 删除按钮
			deletePath();
			break;

		case R.id.photo_iv_btn:// 点击照片框
			showDialog(false, imageBtn1);// 显示对话框
			break;
		case R.id.sent_photo_btn:
			if (imgPath1 == null) {
				Toast.makeText(context, "请选择要上传的图片", Toast.LENGTH_LONG).show();
			} else {
				Map<String, String> dataParams = new HashMap<String, String>();
				dataParams.put("type", this.type + "");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 格式化时间
				dataParams.put("time", sdf.format(new Date()));
				this.city = (String) RunCache.getForCache("city");
				dataParams.put("location", city);
				try {
					// Encodes the file bounded by 1200 by 1200; on any failure the break below
					// leaves the switch before the wait dialog or request, so nothing is sent.
					String base64 = ImageUtil.getBase64StrFromImageFileBySize(imgPath1, 1200, 1200);
					dataParams.put("img", base64);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "图片读取失败，请重新选择图片", Toast.LENGTH_LONG).show();
					break;
				}
				WaitDialog.show(this.getActivity(), "正在上传图片");
				dataParams.put("description", introduceET.getText().toString());

				// combParams wraps the data fields with the service method name before posting.
				Map<String, String> params = HttpUtil.combParams("uploadRuralImpressionPic", dataParams);
				requestHandler.sendHttpRequestWithParam("http://service.example/dataSrv/AppApi.asmx/Service", params, RequestTag.uploadRuralImpressionPic);
			}
			break;
		case R.id.back_btn:
			listener.back();
			break;
		default:
			break;
		}
	}

	// 选择照片/拍照后回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave the current preview and imgPath1 untouched.
		if (resultCode != Activity.RESULT_OK) {// 没有图片或者取消选中
			return;
		}

		// 照片选择
		if (requestCode == 2) {
			afterChoosePhoto(data);
		} else if (requestCode == 12) {
			afterTakePhoto(data);
		}
	}

	/**
	 * 拍照之后
	 * 
	 * @param data
	 */
	private void afterTakePhoto(Intent data) {
		// The camera was told in takePhoto to write to a fixed file on external storage, so the
		// result Intent is not read; each capture overwrites that same file. If storage is not
		// mounted, only a log line is written and neither the preview nor the path changes.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Log.i("TestFile", "SD card is not avaiable/writeable right now.");
		} else {
			// 显示正在加载提示
			waitDialog = new ProgressDialog(this.getActivity());
			waitDialog.setMessage("正在加载中，请稍后...");
			waitDialog.setCancelable(true);
			waitDialog.show();

			Thread thread = new Thread() {
				public void run() {

					// 压缩图片
					Bitmap bitmap = getBitmapFormFile(new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/ahnw/image/")
							.append("image.jpgx").toString());

					// 通知显示压缩后的图片
					Message msg = new Message();
					msg.what = COMPRESS_IMG_SUCCESS;
					msg.obj = bitmap;
					// The preview is posted before savePath runs, so imgPath1 is set from this
					// worker thread slightly after the image appears.
					handler.sendMessage(msg);

					// 路径记录
					savePath(new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/ahnw/image/").append("image.jpgx").toString());

				}
			};
			thread.start();
		}
	}

	/**
	 * 显示选择对话框
	 * 
	 * @param isChooseVideo
	 *            true为视频
	 * @param currentChooseImageView
	 *            当前点击的ImageView
	 */
	private void showDialog(boolean isChooseVideo, ImageView currentChooseImageView) {
		this.currentChooseImageView = currentChooseImageView;
		currentChoosedResId = currentChooseImageView.getId();
		if (chooseDialog == null) {
			// Built once and reused on later calls; the cast requires the listener to be an
			// Activity.
			chooseDialog = new CustomDialog((Activity) listener, R.style.MyDialog, R.layout.dialog_choose);
			chooseDialog.show();
			dialogBtn1 = (Button) chooseDialog.findViewById(R.id.dialog_choose_btn1);
			dialogBtn2 = (Button) chooseDialog.findViewById(R.id.dialog_choose_btn2);
			dialogBtnDel = (Button) chooseDialog.findViewById(R.id.dialog_choose_btn_del);
			dialogTitle = (TextView) chooseDialog.findViewById(R.id.dialog_choose_title_tv);
			dialogBtn1.setOnClickListener(this);
			dialogBtn2.setOnClickListener(this);
			dialogBtnDel.setOnClickListener(this);
		} else {
			chooseDialog.show();
		}
		// Both branches set the same button labels; only the title differs.
		if (isChooseVideo) {// 视频
			dialogTitle.setText("选择视频");
			dialogBtn1.setText("拍摄");
			dialogBtn2.setText("从本地选取");
		} else {
			dialogTitle.setText("选择照片");
			dialogBtn1.setText("拍摄");
			dialogBtn2.setText("从本地选取");
		}

		// 判断地址路径中是否已经存在图片，如果已经存在则显示删除按钮
		if (getPath() == null || getPath().equals("") || "sdBug".equals(path)) {
			dialogBtnDel.setVisibility(View.GONE);
		} else {
			dialogBtnDel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shared between afterChoosePhoto's worker thread and the handler, which checks it for the
	 * "sdBug" marker.
	 */
	String path;

	/**
	 * 选择照片后
	 * 
	 * @param data
	 */
	private void afterChoosePhoto(Intent data) {

		if (data == null) {
			return;
		}
		// Cleared first so a failed lookup never leaves the previous choice in place for the
		// handler's check.
		path = null;
		path = ChoosePhotoUtil.getPath(context, data);
		// No usable path means no wait dialog, thread or path change.
		if (path == null || "".equals(path)) {
			return;
		}

		// 显示正在加载提示
		waitDialog = new ProgressDialog(this.getActivity());
		waitDialog.setMessage("正在加载中，请稍后...");
		waitDialog.setCancelable(true);
		waitDialog.show();

		Thread thread = new Thread() {
			public void run() {

				// 压缩图片
				Bitmap bitmap = getBitmapFormFile(path);

				// 通知显示压缩后的图片
				Message msg = new Message();
				msg.what = COMPRESS_IMG_SUCCESS;
				msg.obj = bitmap;
				handler.sendMessage(msg);

				// 路径记录
				savePath(path);
			}
		};
		thread.start();
	}

	/**
	 * 保存地址
	 * 
	 * @param path
	 */
	private void savePath(String path) {
		switch (currentChoosedResId) {
		case R.id.photo_iv_btn:
			// Stores the path for the only target the fragment has; calls for other ids change
			// nothing.
			imgPath1 = path;
			break;
		}
	}

	/**
	 * 获取图片地址
	 * 
	 * @return
	 */
	private String getPath() {
		String p = null;
		switch (currentChoosedResId) {
		case R.id.photo_iv_btn:
			p = imgPath1;
			break;
		}
		return p;
	}

	/**
	 * 根据当前Btn的id删除图片地址并恢复默认图片
	 */
	private void deletePath() {
		if (currentChooseImageView != null) {
			// Restores the placeholder drawable so the frame looks empty again once the path is
			// cleared.
			currentChooseImageView.setImageResource(R.drawable.infor_uploadpic_xml);
		}
		switch (currentChoosedResId) {
		case R.id.photo_iv_btn:
			imgPath1 = null;
			break;
		}
	}

	/**
	 * 拍照
	 * 
	 * @param id
	 *            标识Id
	 */
	private void takePhoto(int id) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Fixed output file "image.jpgx" under ahnw/image on external storage, the same path
		// afterTakePhoto later decodes and records.
		Uri imageUri = Uri.fromFile(new File(new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/ahnw/image/").toString(), "image.jpgx"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, id);
	}

	/**
	 * 从本地选取图片
	 * 
	 * @param id
	 *            标识Id
	 */
	@SuppressLint("InlinedApi")
	private void choosePhoto(int id) {
		Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, id);
	}

	private Bitmap getBitmapFormFile(String filePath) {
		// Decodes a preview bounded by 200 by 200 and stores it in the application's memory cache
		// under the file path, so camera shots always reuse one key.
		Bitmap mBitmap = ImageUtil.getBitmapFromFile(filePath, 200, 200, 1);
		AhnwApplication.addBitmapToMemoryCache(filePath, mBitmap);
		return mBitmap;
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {

		WaitDialog.cancel();
		// An upload reply marks the upload done and leaves the screen; any other tag is the
		// weather reply, which only shows the current city.
		if (response.requestTag == RequestTag.uploadRuralImpressionPic) {
			isUploaded = true;
			Toast.makeText(context, "上传成功", Toast.LENGTH_LONG).show();
			listener.back();
		} else {
			locationTV.setText(city);
		}

	}

	@Override
	public void onRequestError(ResponseOwn response) {
		// Errors only dismiss the wait dialog; no message is shown and isUploaded is left
		// unchanged.
		WaitDialog.cancel();
	}
}
