/*
 * Lets the logged-in expert change their portrait and introduction, starting from the icon and
 * text held in AhnwApplication.loginUser. Tapping the portrait opens a two-button dialog that
 * starts the camera (request code 2) or a content picker (request code 1). onActivityResult then
 * saves or resolves the image file, and a background thread decodes a small bitmap and posts it to
 * handler, which shows it and closes the progress dialog. Submitting sends the expert id, the
 * introduction, and the chosen image as Base64 (or an empty string if none was chosen). On
 * success, the reply's icon URL and the new text are written back into loginUser before going
 * back.
 */
package pj.ahnw.gov.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.util.ChoosePhotoUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.ModelUtil;
import pj.ahnw.gov.widget.CustomDialog;
import pj.ahnw.gov.widget.WaitDialog;

/**
 * <p>
 * ExpertInfoManageFM.java
 * </p>
 * <ul>
 * [功能]
 * <li>修改用户头像模块</li>
 * </ul>
 *
 */
public class ExpertInfoManageFM extends BaseFragment implements View.OnClickListener {

    private Button backBtn;
    private Button submitBtn;
    private TextView titileTV;

    private View contentView;

    /**
     * This is the same object as AhnwApplication.loginUser, read in onCreateView. onRequestSuccess
     * edits it and stores it back there.
     */
    private UserModel userModel;

    private ImageView imageView;
    private EditText infoTv;

    /**
     * Built on the first showDialog call and reused afterwards. Its two buttons send their clicks
     * to this fragment's onClick.
     */
    private CustomDialog chooseDialog = null;
    private Button dialogBtn1;
    private Button dialogBtn2;
    private TextView dialogTitle;

    private ProgressDialog waitDialog;
    /**
     * The view that handler draws the decoded bitmap into. showDialog sets it before either
     * picture source can be chosen.
     */
    private ImageView currentChooseImageView;// 当前选择的图片控件

    private static final int COMPRESS_IMG_SUCCESS = 1;// 后台处理成功

    /**
     * File path of the picture to upload. It is null until a decode thread sets it, which happens
     * after that thread has posted its bitmap; submit then encodes it as Base64 at 300 by 300.
     */
    private String imgPath1;

    /**
     * Path resolved from the picker result. The decode thread started in afterChoosePhoto reads
     * it.
     */
    String path;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated anew on each call, with userModel reread from loginUser, so the form starts
        // from the current login. A logged-in user is required here because initView reads its
        // fields.
        contentView = inflater.inflate(R.layout.fm_expert_info_manage, null);
        userModel = AhnwApplication.loginUser;
        initView(contentView);
        return contentView;
    }

    private void initView(View view) {
        titileTV = (TextView) view.findViewById(R.id.title_tv);
        backBtn = (Button) contentView.findViewById(R.id.back_btn);
        submitBtn = (Button) contentView.findViewById(R.id.submit_btn_expert_detail);
        imageView = (ImageView) contentView.findViewById(R.id.img_expert_detail);
        infoTv = (EditText) contentView.findViewById(R.id.introduction_tv_expert_detail);
        imageView.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // 初始化界面
        titileTV.setTextAppearance(AhnwApplication.getContext(),
                AhnwApplication.styleModel.title_text_style);
        backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
        // The icon is requested at 200 by 300, and the same options go to both the cache lookup
        // and the download.
        Bitmap bitmap = ImageUtil.getBitmapFormCache(userModel.iconimageurl, new ImgOption().setImg_W(200).setImg_H(300));
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(AhnwApplication.getDefaultBitmap());
            ImageUtil.downloadBitmapByOptions(userModel.iconimageurl, imageView, new ImgOption().setImg_W(200).setImg_H(300), new ImgLoadListener() {
                @Override
                public void onDownLoadError(BitmapResponse response) {
                    if (response.view != null) {
                        ((ImageView) response.view)
                                .setImageBitmap(AhnwApplication.getErrorBitmap());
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

        infoTv.setText(userModel.introduction);
    }

    @Override
    public void onRequestSuccess(ResponseOwn response) {
        WaitDialog.cancel();
        // Only the setExpertInformation reply is handled. The icon URL is replaced only when the
        // reply carries a non-empty one, so a text-only change keeps the old picture.
        if (response.requestTag == RequestTag.setExpertInformation) {
            if (!ModelUtil.getStringValue(response.data, "iconimageurl").equals("")) {
                userModel.iconimageurl = (String) response.data.get("iconimageurl");
            }
            // The introduction is taken from the edit box at reply time, not from the server's
            // reply.
            userModel.introduction = infoTv.getText().toString();
            AhnwApplication.loginUser = userModel;
            Toast.makeText(context, "资料修改成功", Toast.LENGTH_SHORT)
                    .show();
            listener.back();
        }
    }

    @Override
    public void onRequestError(ResponseOwn response) {
        WaitDialog.cancel();
        // The server's message is shown when present; the generic failure text covers a null or
        // empty message.
        if (response.errorMessage != null && !response.errorMessage.equals("")) {
            Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "资料设置失败", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onClick(View view) {
        // Every click first hides the keyboard and closes the choose dialog, so picking a source
        // dismisses the dialog before the camera or picker opens.
        hideTheKeyboard(view);
        if (chooseDialog != null && chooseDialog.isShowing()) {
            chooseDialog.cancel();
        }
        int resId = view.getId();
        switch (resId) {
            case R.id.back_btn:// 返回按钮
                listener.back();
                break;
            case R.id.dialog_choose_btn1:// 拍照
                // These codes must match the ones onActivityResult checks: 2 for the camera and 1
                // for the picker.
                int requestCode2 = 2;
                takePhoto(requestCode2);
                break;
            case R.id.dialog_choose_btn2:// 从相册中选择
                int requestCode = 1;
                choosePhoto(requestCode);
                break;
            case R.id.img_expert_detail://上传头像
                showDialog(imageView);
                break;
            case R.id.submit_btn_expert_detail:
                WaitDialog.show(getActivity(), "正在提交资料");
                Map<String, String> dataParams = new HashMap<String, String>();
                dataParams.put("expertid", userModel.id);
                dataParams.put("introduction", infoTv.getText().toString());
                try {
                    // With no new picture, the icon field is sent as an empty string. If encoding
                    // throws, the submit is abandoned: the wait dialog is closed and a failure
                    // toast is shown.
                    dataParams.put("iconimageurl", imgPath1 == null ? "" : ImageUtil.getBase64StrFromImageFileBySize(imgPath1,300,300));
                } catch (Exception e) {
                    e.printStackTrace();
                    WaitDialog.cancel();
                    Toast.makeText(context, "资料设置失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                dataParams = HttpUtil.combParams("setExpertInformation", dataParams);
                requestHandler.sendHttpRequestWithParam("http://www.agri-portal.example/dataSrv/AppApi.asmx/Service", dataParams, RequestTag.setExpertInformation);
                break;
        }
    }
    /**
     * 弹出 选择拍照还是选择图片 选择框
     *
     * @param currentChooseImageView 当前选择的图片控件
     */
    private void showDialog(ImageView currentChooseImageView) {
        this.currentChooseImageView = currentChooseImageView;
        // The dialog and its button and title lookups are created once; later calls only show it
        // again. The three texts below are set on every call.
        if (chooseDialog == null) {
            chooseDialog = new CustomDialog((Activity) listener,
                    R.style.MyDialog, R.layout.dialog_choose);
            chooseDialog.show();
            dialogBtn1 = (Button) chooseDialog.findViewById(R.id.dialog_choose_btn1);
            dialogBtn2 = (Button) chooseDialog.findViewById(R.id.dialog_choose_btn2);
            dialogTitle = (TextView) chooseDialog
                    .findViewById(R.id.dialog_choose_title_tv);
            dialogBtn1.setOnClickListener(this);
            dialogBtn2.setOnClickListener(this);
        } else {
            chooseDialog.show();
        }
        dialogTitle.setText("选择照片");
        dialogBtn1.setText("拍照");
        dialogBtn2.setText("从相册选取");
    }

    /*
     * 处理从相机或相册中得到的的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an Intent are ignored, leaving the current picture
        // and imgPath1 unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                afterChoosePhoto(data);
            } else if (requestCode == 2) {
                afterTakePhoto(data);
            }
        }
    }

    /**
     * 拍照完成后对返回数据的处理
     *
     * @param data onActivityResult中的data
     */
    private void afterTakePhoto(Intent data) {
        // Nothing is saved when external storage is not mounted. Only a log line is written, and
        // the displayed image stays as it was.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            DateFormat dateFormat = new DateFormat();
            // The file name comes from the current time with one-second resolution, formatted with
            // the yyyyMMdd_kkmmss pattern.
            CharSequence s = dateFormat.format("yyyyMMdd_kkmmss", Calendar
                    .getInstance(Locale.CHINA));
            String imageName = s + ".jpg";
            // Without an output URI, the camera returns only a small preview bitmap in the "data"
            // extra. That bitmap is what gets written here as JPEG at quality 100.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            FileOutputStream outStream = null;
            File file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/ahnw/image/");
            file.mkdirs();// 创建文件夹
            final String fileName = Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/ahnw/image/" + imageName;
            try {
                outStream = new FileOutputStream(fileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
                return;
            } finally {
                // The stream is flushed and closed whether or not compress succeeded; errors while
                // closing are only logged.
                try {
                    if (outStream != null) {
                        outStream.flush();
                        outStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 显示加载中框
            waitDialog = new ProgressDialog(getActivity());
            waitDialog.setMessage("正在加载中，请稍后...");
            waitDialog.setCancelable(true);
            waitDialog.show();
            // Decoding runs off the main thread and hands the bitmap to handler, which applies it
            // on the main thread where the ImageView may be touched.
            Thread thread = new Thread() {
                public void run() {
                    Bitmap bitmap = getBitmapFormFile(fileName);
                    Message msg = new Message();
                    msg.what = COMPRESS_IMG_SUCCESS;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                    imgPath1 = fileName;
                }
            };
            thread.start();
        } else {
            Log.i("TestFile",
                    "SD card is not avaiable/writeable right now.");
        }
    }

    /**
     * 选择相片后对返回数据的处理
     *
     * @param data onActivityResult中的data
     */
    private void afterChoosePhoto(Intent data) {
        if (data != null) {
            path = null;
            path = ChoosePhotoUtil.getPath(context, data);
            // 如果path为空则走此处代码
            if (path == null || "".equals(path)) {
                return;
            }
            // 显示加载中框
            waitDialog = new ProgressDialog(getActivity());
            waitDialog.setMessage("正在加载中，请稍后...");
            waitDialog.setCancelable(true);
            waitDialog.show();
            Thread thread = new Thread() {
                public void run() {
                    Bitmap bitmap = getBitmapFormFile(path);
                    Message msg = new Message();
                    msg.what = COMPRESS_IMG_SUCCESS;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                    imgPath1 = path;
                }
            };
            thread.start();
        }
    }

    /**
     * 由给定的文件路径得到相应的Bitmap对象
     *
     * @param filePath 文件在SD卡中的路径
     * @return 相应的Bitmap对象
     */
    private Bitmap getBitmapFormFile(String filePath) {
        // The file is decoded at about 200 by 200, and the result is cached in memory under the
        // file path itself.
        Bitmap mBitmap = ImageUtil.getBitmapFromFile(filePath, 200, 200,
                1);
        AhnwApplication.addBitmapToMemoryCache(filePath, mBitmap);
        return mBitmap;
    }

    // 拍照
    private void takePhoto(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The result arrives in onActivityResult with this request code.
        startActivityForResult(intent, requestCode);
    }

    // 从相册中选择
    private void choosePhoto(int requestCode) {
        // Any openable image type is accepted. ChoosePhotoUtil turns the returned Intent into a
        // file path in afterChoosePhoto.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * 隐藏软键盘
     */
    private void hideTheKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    private Handler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any click can start a decode thread, since both decode
        // threads post their result to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The progress dialog is closed for every message, whatever its code.
                if (waitDialog != null && waitDialog.isShowing())
                    waitDialog.dismiss();
                switch (msg.what) {
                    case COMPRESS_IMG_SUCCESS:
                        currentChooseImageView
                                .setImageBitmap((Bitmap) msg.obj);

                        break;
                    default:
                        break;
                }
            }
        };
    }
}
