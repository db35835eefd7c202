/*
 * Plays one expert video from a VideoModel and builds its screen: a thumbnail, title and
 * introduction, custom play and seek controls, a grid of other videos and an offline-download
 * button. changeCurrentVideo does the central work: it picks a local copy or the stream URL, wires
 * the VideoView callbacks and asks the server for the other-video list, whose reply reaches
 * onRequestSuccess. After preparation a Timer sends message 1 to mHandler every second, and
 * mHandler moves the time label and seek bar on the UI thread. The overlay bars are toggled by
 * taps and hidden again after HIDE_TIME. Playback position and model are saved with the instance
 * state and replayed on restore, with a full-screen layout in landscape.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.adapter.ExpertOtherVideoAdapter;
import pj.ahnw.gov.database.OfflineVideoDBService;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.VideoModel;
import pj.ahnw.gov.util.FileUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.StringUtil;
import pj.ahnw.gov.widget.video.DensityUtil;
import pj.ahnw.gov.widget.video.LightnessController;
import pj.ahnw.gov.widget.video.VolumnController;

/**
 * 专家视频播放
 * 
 */
public class ExpertVideoPlayFM extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Video being shown; tapping a grid item replaces it, and every reload of the screen reads
	 * from it.
	 */
	private VideoModel videoModel;
	private VideoView videoPlayer;
	private ImageView thbIV;
	private Button downloadBtn;
	private TextView titleTV;
	private TextView videoTitleTV;
	/**
	 * Thumbnail taken from the image cache in changeCurrentVideo, or null on a cache miss.
	 */
	Bitmap bitmap;
	private TextView videoIntroduceTV;
	private GridView moreGV;
	private Button backBtn;
	private View contentView;
	private OfflineVideoDBService dbService = null;
	private FrameLayout videoFL;
	private RelativeLayout topRL;
	private ImageView fullScreenBtn;
	private LinearLayout pageLL;
	/**
	 * Inflates the layout and takes the model from the arguments, then initView sets up the player
	 * and sends the other-video request before the view is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fm_expertvideo_play, null);
		Bundle bundle = getArguments();
		// The arguments are read only while no model is set, so a video picked from the grid
		// survives the view being recreated.
		if (bundle != null && videoModel == null) {
			videoModel = (VideoModel) bundle.getSerializable("model");
		}
		dbService = new OfflineVideoDBService();
		initView(contentView);
		return contentView;
	}


	/**
	 * Built on the first reply and reused afterwards, so later replies only swap the list.
	 */
	private ExpertOtherVideoAdapter adapter;
	/**
	 * Replaced on each non-empty reply; the click listener reads this field at click time, so a
	 * position always indexes the newest list.
	 */
	List<VideoModel> models ;
	/**
	 * Handles only getOtherScreen replies and ignores every other tag; a null or empty result list
	 * leaves the grid as it was.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(ResponseOwn response) {
		if (response.requestTag == RequestTag.getOtherScreen) {
			List<Map<String, Object>> results = (List<Map<String, Object>>) response.data
					.get("results");
			if (results != null && results.size() != 0) {
				models = new ArrayList<VideoModel>();
				for (Map<String, Object> map : results) {
					models.add(VideoModel.initWithMap(map));
				}
				if (models != null) {
					// A new adapter and click listener are installed when none exists yet or the
					// grid holds some other adapter; otherwise the new list goes into the existing
					// adapter.
					if (adapter == null || moreGV.getAdapter() != adapter) {
						adapter = new ExpertOtherVideoAdapter(models, moreGV);
						moreGV.setAdapter(adapter);
						moreGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// A tap makes that video current and reruns the full setup, which
								// also requests the other videos for the tapped item.
								videoModel = models.get(position);
								changeCurrentVideo();
							}
						});
					} else {
						adapter.setModels(models);
						adapter.notifyDataSetChanged();
					}
				}

			}
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param v
	 */
	private void initView(View v) {
		// Every view and listener is looked up before changeCurrentVideo runs at the end, since it
		// uses thbIV, mPlay, mSeekBar, videoPlayer and the text views.
		videoTitleTV = (TextView) v.findViewById(R.id.title_tv_fm_expertvideo_play);
		videoIntroduceTV = (TextView) v.findViewById(R.id.introduce_tv_fm_expertvideo_play);
		videoFL = (FrameLayout) v.findViewById(R.id.video_layout);
		backBtn = (Button) v.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		downloadBtn = (Button) v.findViewById(R.id.download_btn);
		downloadBtn.setBackgroundResource(AhnwApplication.styleModel.download_btn);
		downloadBtn.setOnClickListener(this);
		thbIV = (ImageView) v.findViewById(R.id.thb_iv_video_play);
		videoPlayer = (VideoView) v.findViewById(R.id.expert_vv);
		titleTV = (TextView) v.findViewById(R.id.title_tv);
		topRL = (RelativeLayout) v.findViewById(R.id.top_view);
		fullScreenBtn = (ImageView) v.findViewById(R.id.full_screen_btn);
		pageLL = (LinearLayout) v.findViewById(R.id.page_video_ll);
		titleTV.setText("播放视频");
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		fullScreenBtn.setOnClickListener(this);
		volumnController = new VolumnController(getActivity());
		mPlayTime = (TextView) v.findViewById(R.id.play_time);
		mDurationTime = (TextView) v.findViewById(R.id.total_time);
		mPlay = (ImageView) v.findViewById(R.id.play_btn);
		mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
		mTopView = v.findViewById(R.id.top_layout);
		mBottomView = v.findViewById(R.id.bottom_layout);
		// context comes from the base fragment and must already be set here, or the audio service
		// and the screen sizes cannot be read.
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		width = DensityUtil.getWidthInPx(context);
		height = DensityUtil.getHeightInPx(context);
		// Minimum finger travel, from 18 dp, that mTouchListener treats as a drag and not a tap.
		threshold = DensityUtil.dip2px(context, 18);
		orginalLight = LightnessController.getLightness(getActivity());
		mPlay.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		changeCurrentVideo();
	}
	/**
	 * Reads the millisecond count as a date in UTC so the "mm:ss" pattern shows elapsed time with
	 * no zone offset, e.g. 75,000 ms gives "01:15".
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(time));
	}
	private View mTopView;
	private View mBottomView;
	private TextView mPlayTime;
	private TextView mDurationTime;
	private ImageView mPlay;
	private SeekBar mSeekBar;
	/**
	 * Delay in milliseconds before the overlay bars hide on their own.
	 */
	private static final int HIDE_TIME = 5000;
	/**
	 * Runs on the thread that built the fragment, so the timer thread can reach views only by
	 * sending messages here; what 1 refreshes the progress and what 2 toggles the overlay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (videoPlayer.getCurrentPosition() > 0) {
					mPlayTime.setText(formatTime(videoPlayer
							.getCurrentPosition()));
					// Integer percentage of the duration; at 30,000 ms of 120,000 ms the bar shows
					// 25.
					int progress = videoPlayer.getCurrentPosition() * 100
							/ videoPlayer.getDuration();
					mSeekBar.setProgress(progress);
					// Within the last 100 ms the label and bar are set back to zero, as if
					// playback had finished.
					if (videoPlayer.getCurrentPosition() > videoPlayer
							.getDuration() - 100) {
						mPlayTime.setText("00:00");
						mSeekBar.setProgress(0);
					}
					// The buffered share fills the secondary track of the same 0 to 100 bar.
					mSeekBar.setSecondaryProgress(videoPlayer
							.getBufferPercentage());
				} else {
					// A position of zero, before the first frame or after stopPlayback, shows an
					// empty bar.
					mPlayTime.setText("00:00");
					mSeekBar.setProgress(0);
				}
				break;
			case 2:
				showOrHide();
				break;
			}
		}
	};

	/**
	 * 隐藏TopView和BottomView
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			showOrHide();
		}
	};
	private SeekBarChangeListener mSeekBarChangeListener = new SeekBarChangeListener();

	/**
	 * Converts the 0 to 100 bar value to milliseconds; a drag to 40 on a 200,000 ms video seeks to
	 * 80,000.
	 */
	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags seek, so the handler's own setProgress calls never feed back into
			// seekTo.
			if (fromUser) {
				int time = videoPlayer.getDuration() * progress / 100;
				videoPlayer.seekTo(time);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// The bars stay up while the thumb is held, and the hide countdown starts again on
			// release.
			mHandler.removeCallbacks(hideRunnable);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}
	}

	/**
	 * The top bar's visibility is the single state for both bars, which always change together.
	 * Running animations are cleared first so the new visibility shows at once.
	 */
	private void showOrHide() {
		mTopView.clearAnimation();
		mBottomView.clearAnimation();
		if (mTopView.getVisibility() == View.VISIBLE) {
			mHandler.removeCallbacks(hideRunnable);
			mTopView.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
		} else {
			mTopView.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.VISIBLE);
			// Any pending hide is removed before a new one is posted, so at most one is queued.
			mHandler.removeCallbacks(hideRunnable);
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}
	}

	/**
	 * Set on the VideoView and returns true for every event, so it takes all touches; a press and
	 * release that moves less than threshold on both axes toggles the bars.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				startX = (int) x;
				startY = (int) y;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = x - mLastMotionX;
				float deltaY = y - mLastMotionY;
				float absDeltaX = Math.abs(deltaX);
				float absDeltaY = Math.abs(deltaY);
				boolean isAdjustAudio = false;
				// Sorts a move by its larger axis: with a threshold of 36 px, a step of dx 10 and
				// dy 50 counts as vertical and sets isAdjustAudio.
				if (absDeltaX > threshold && absDeltaY > threshold) {
					if (absDeltaX < absDeltaY) {
						isAdjustAudio = true;
					} else {
						isAdjustAudio = false;
					}
				} else if (absDeltaX < threshold && absDeltaY > threshold) {
					isAdjustAudio = true;
				} else if (absDeltaX > threshold && absDeltaY < threshold) {
					isAdjustAudio = false;
				} else {
					// Moves under threshold on both axes return before the last point is updated,
					// so small steps add up until one axis passes the threshold.
					return true;
				}
				// Volume, brightness and seek gestures are currently disabled
				if (isAdjustAudio) {
					// A vertical move on the left half of the screen is told apart from one on the
					// right half by x.
					if (x < width / 2) {
						if (deltaY > 0) {
						} else if (deltaY < 0) {
						}
					} else {
						if (deltaY > 0) {
						} else if (deltaY < 0) {
						}
					}
				} else {
					if (deltaX > 0) {
					} else {
					}
				}
				// The reference point moves only after a counted step, so the next delta starts
				// from here.
				mLastMotionX = x;
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_UP:
				// Travel is measured from the press point, not from the last move, to decide
				// whether the gesture was a tap.
				if ((Math.abs(x - startX) > threshold)
						|| (Math.abs(y - startY) > threshold)) {
					isClick = false;
				}
				mLastMotionX = 0;
				mLastMotionY = 0;
				startX = 0;
				if (isClick) {
					showOrHide();
				}
				// Reset after every release so the next gesture starts out as a tap.
				isClick = true;
				break;
			}
			return true;
		}
	};

	private class AnimationImp implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 切换视频时初始化控件
	 */
	private void changeCurrentVideo() {
		// Stops the current stream before a new path is set, so two videos never play at once.
		if (videoPlayer != null) {
			videoPlayer.stopPlayback();
		}
		thbIV.setVisibility(View.VISIBLE);
		// The thumbnail is read from the cache first; on a miss or a recycled bitmap a default
		// image shows while the real one downloads.
		bitmap = ImageUtil.getBitmapFormCache(videoModel.iconImageUrl, new ImgOption().setSampleSize(1));
		if (bitmap != null && !bitmap.isRecycled()) {
			thbIV.setImageBitmap(bitmap);
			thbIV.setVisibility(View.VISIBLE);
		} else {
			thbIV.setImageBitmap(AhnwApplication.getDefaultBitmap());
			ImageUtil.downloadBitmapByOptions(videoModel.iconImageUrl, thbIV,
					new ImgOption().setIsMatrix(false),
					new ImgLoadListener() {

						@Override
						public void onDownLoadError(BitmapResponse response) {
							if (response.view != null) {
								((ImageView) response.view)
										.setImageBitmap(AhnwApplication
												.getErrorBitmap());
								thbIV.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void afterDownLoad(BitmapResponse response) {
							if (response.view != null && response.bitmap != null) {
								((ImageView) response.view)
										.setImageBitmap(response.bitmap);
								thbIV.setVisibility(View.INVISIBLE);
							}
						}
					});
		}

		// Playback is not started here, so the button is reset to its start icon.
		mPlay.setImageResource(R.drawable.video_start);
		videoTitleTV.setText(videoModel.title);
		videoIntroduceTV.setText(videoModel.introduction);
		// Local path under external storage, /ahnw/video plus a name taken from the stream URL;
		// downService saves downloads in the same folder under the same name.
		String url = Environment.getExternalStorageDirectory()+"/ahnw/video/" + StringUtil.getVideoNameFormUrl(videoModel.streamUrl);
		// A video recorded in the offline database hides the download button and plays from the
		// local file if it exists, else from the stream; an unrecorded video always streams.
		if (dbService.checkRecordFromDB(videoModel)) {
			downloadBtn.setVisibility(View.GONE);
			if (!FileUtil.checkVideoFromLocation(url)) {
				url = videoModel.streamUrl;
			}
		} else {
			downloadBtn.setVisibility(View.VISIBLE);
			downloadBtn.setClickable(true);
			url = videoModel.streamUrl;
		}
		videoPlayer.setVideoPath(url);
		videoPlayer.requestFocus();
		// Runs after each new path is prepared: it enables seeking, shows the duration, schedules
		// the hide and replaces any old timer, so only one timer sends ticks.
		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mSeekBar.setEnabled(true);
				if (playTime != 0) {
					videoPlayer.seekTo(playTime);
				}
				mHandler.removeCallbacks(hideRunnable);
				mHandler.postDelayed(hideRunnable, HIDE_TIME);
				mDurationTime.setText(formatTime(videoPlayer.getDuration()));
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// The timer thread only sends a message; mHandler does the view updates on
						// the UI thread.
						mHandler.sendEmptyMessage(1);
					}
				}, 0, 1000);
			}
		});
		/**
		 * 指定播放完成触发器
		 */
		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					// At the end the icon, time label and bar go back to their start state.
					@Override
					public void onCompletion(MediaPlayer mp) {
						mPlay.setImageResource(R.drawable.video_start);
						mPlayTime.setText("00:00");
						mSeekBar.setProgress(0);
					}
				});
		/**
		 * 指定播放异常触发器
		 */
		videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					// Returning true marks the error as handled, so the VideoView shows no error
					// dialog of its own and the completion callback does not fire.
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mSeekBar.setEnabled(false);
						return true;
					}
				});
		videoPlayer.setOnTouchListener(mTouchListener);
		// Looked up here, before the request goes out, so moreGV is set by the time the reply
		// arrives.
		moreGV = (GridView) contentView
				.findViewById(R.id.more_lv_video_play);
		// The current video's id is sent as a string under the service method name; the reply
		// comes back tagged getOtherScreen and goes to onRequestSuccess.
		Map<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("id", new StringBuilder(String.valueOf(videoModel.id)).toString());
		Map<String, String> params = HttpUtil.combParams("getOtherScreen", dataParams);
		requestHandler.sendHttpRequestWithParam("http://www.agri-info.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getOtherScreen);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
			case R.id.back_btn:
				listener.back();
				break;
			case R.id.download_btn:
				downloadDialog();
				break;
			case R.id.play_btn:
				// Starting playback also hides the thumbnail that covered the video.
				if (videoPlayer.isPlaying()) {
					videoPlayer.pause();
					mPlay.setImageResource(R.drawable.video_start);
				} else {
					videoPlayer.start();
					mPlay.setImageResource(R.drawable.video_pause);
					thbIV.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.full_screen_btn:
				// Only the requested orientation changes here; if the activity is recreated,
				// onViewStateRestored applies the full-screen layout in landscape.
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					this.getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					this.getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
		}
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		super.onRequestError(response);
	}

	@Override
	public void onDestroyView() {
		// The timer is cancelled so it stops sending ticks once the views are gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroyView();
	}

	/**
	 * Queues a system download of path; the file name comes from the model's stream URL, the same
	 * value the only caller passes, so it matches the local path built in changeCurrentVideo.
	 */
	@SuppressWarnings("null")
	private void downService(String path) {
		String service = "download";
		DownloadManager dm = (DownloadManager) getActivity().getSystemService(service);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
		request.setDestinationInExternalPublicDir("ahnw/video",
				StringUtil.getVideoNameFormUrl(videoModel.streamUrl));
		dm.enqueue(request);
	}

	/**
	 * 视频全屏处理
	 */
	private void toFullScreen() {
		// The frame fills its parent and the video fills the height, centred, while the title bar
		// and bottom navigation are hidden on a black background.
		LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams fParams2 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		fParams2.gravity = Gravity.CENTER;
		videoFL.setClickable(false);
		fullScreenBtn.setImageResource(R.drawable.video_sx);
		topRL.setVisibility(View.GONE);
		videoFL.setLayoutParams(fParams);
		videoPlayer.setLayoutParams(fParams2);
		pageLL.setBackgroundColor(Color.BLACK);
		listener.hidButtomNav();
	}

	/**
	 * Keeps the playback position and the model so onViewStateRestored can rebuild the same video.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("time", videoPlayer.getCurrentPosition());
		outState.putSerializable("model", videoModel);		
		super.onSaveInstanceState(outState);
	}

	/**
	 * On restore the saved model is reloaded and the player rebuilt before seeking. Landscape gets
	 * the full-screen layout and starts playing; portrait sets the page background and shows the
	 * question button unless the "haveSuspension" preference is false.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			videoModel = (VideoModel) savedInstanceState.get("model");
			changeCurrentVideo();
			videoPlayer.seekTo(savedInstanceState.getInt("time"));
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				toFullScreen();
				videoPlayer.start();
			} else {
				listener.changeBg(R.drawable.video_background);
				boolean haveSuspension = context.getSharedPreferences("ahnw", Context.MODE_APPEND).getBoolean("haveSuspension", true);
				if(haveSuspension){
					MainActivity.addQuestionBtn.setVisibility(View.VISIBLE);
				}else{
					MainActivity.addQuestionBtn.setVisibility(View.GONE);
				}
			}
		}
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * 离线下载提示框
	 */
	public void downloadDialog() {
		// Confirming saves the model in the offline database first, so a later changeCurrentVideo
		// finds the record, then queues the download and disables the button against a second
		// request.
		new AlertDialog.Builder(getActivity())
				.setTitle("离线下载")
				.setMessage("亲，需要下载该视频吗？")
				.setPositiveButton("立即下载",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dbService.saveCollectModel(videoModel);
								downService(videoModel.streamUrl);
								downloadBtn.setClickable(false);
							}
						})
				.setNegativeButton("取消下载",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	private VolumnController volumnController;

	private AudioManager mAudioManager;

	/**
	 * 当前亮度
	 */
	private int orginalLight;
	/**
	 * 触摸误差范围
	 */
	private int threshold;
	/**
	 * 手指在触摸X轴方向杰出的距离
	 */
	private int startX;
	/**
	 * 手指在触摸Y轴方向杰出的距离
	 */
	private int startY;
	private float mLastMotionX;
	private float mLastMotionY;

	/**
	 * 屏幕的高
	 */
	private float height;
	/**
	 * 屏幕宽
	 */
	private float width;
	/**
	 * 判断是否是点击屏幕事件
	 */
	private boolean isClick = true;
	private boolean animotionFlag1 = false;
	private boolean animotionFlag2 = false;

	/**
	 * Position that onPrepared seeks to when it is not zero.
	 */
	private int playTime;
	private Timer timer;
	/**
	 * Seeks back by the swiped fraction of the screen width times the duration: 108 px of 1080 on
	 * a 600,000 ms video moves back 60,000 ms; the bar and label update at once.
	 */
	private void backward(float delataX) {
		int current = videoPlayer.getCurrentPosition();
		int backwardTime = (int) ((delataX / width) * videoPlayer.getDuration());
		int currentTime = current - backwardTime;
		videoPlayer.seekTo(currentTime);
		mSeekBar.setProgress(currentTime * 100 / videoPlayer.getDuration());
		mPlayTime.setText(formatTime(currentTime));
	}

	/**
	 * Same scaling as backward, but the offset is added to the position.
	 */
	private void forward(float delataX) {
		int current = videoPlayer.getCurrentPosition();
		int forwardTime = (int) ((delataX / width) * videoPlayer.getDuration());
		int currentTime = current + forwardTime;
		videoPlayer.seekTo(currentTime);
		mSeekBar.setProgress(currentTime * 100 / videoPlayer.getDuration());
		mPlayTime.setText(formatTime(currentTime));
	}

	/**
	 * 降低音量
	 * 
	 */
	private void volumeDown(float delatY) {
		// Lowers volume by three times the swiped fraction of the height in volume steps: 320 px
		// of 1920 with a maximum of 15 gives 7 steps, and the result stops at 0.
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
		int current = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
		int down = (int) ((delatY / height) * max * 3.0f);
		int volume = Math.max(current - down, 0);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		int transformatVolume = (volume * 100 / max);

		volumnController.show(transformatVolume);
	}

	/**
	 * 增加音量
	 * 
	 */
	private void volumeUp(float delatY) {
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
		int current = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
		int up = (int) ((delatY / height) * max * 3.0f);
		// Raises volume with the same scaling as volumeDown, capped at the stream maximum, then
		// shows it as a percentage.
		int volume = Math.min(current + up, max);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		int transformatVolume = volume * 100 / max;
		volumnController.show(transformatVolume);
	}

	private void lightDown(float delatY) {
		// The brightness step is three times the swiped height fraction of 255: 320 px of 1920
		// gives 127.
		int down = (int) ((delatY / height) * 255f * 3);

		int transformatLight = LightnessController.getLightness(getActivity())
				- down;
		LightnessController.setLightness(getActivity(), transformatLight);
	}

	private void lightUp(float delatY) {
		// Same scaling as lightDown, but the step is added to the current brightness.
		int up = (int) ((delatY / height) * 255f * 3);
		int transformatLight = LightnessController.getLightness(getActivity())
				+ up;
		LightnessController.setLightness(getActivity(), transformatLight);
	}

}
