/*
 * Shows one picture whose address comes from the data service, scaled to the page width. The view
 * is inflated once and reused. The first onResume after inflation waits one second on a worker
 * thread, then posts to cacheHandler, which binds the views and sends the request.
 * onRequestSuccess takes the bitmap from ImageUtil's cache or downloads it, and passes it to
 * setBitmapToIv, which appends a sized ImageView to lay. The wait dialog opened in initView is
 * closed by either request callback, and the raw response is written to the local file cache.
 */
package pj.ahnw.gov.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.http.BitmapResponse;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.util.FileCacheUtil;
import pj.ahnw.gov.util.ImageUtil;
import pj.ahnw.gov.util.ImgLoadListener;
import pj.ahnw.gov.util.ImgOption;
import pj.ahnw.gov.util.ModelUtil;
import pj.ahnw.gov.widget.WaitDialog;

public class MeteorologicalScienceFM extends BaseFragment {
    private Button back_btn,other_btn,other1_btn;
    private TextView title_tv;
    private View contentView;
    Bitmap bitmap;

    LinearLayout lay;
    private ScrollView scrollView;

    private String picUrl;

    /**
     * Set only when onCreateView inflates a new view; onResume clears it after scheduling the
     * load, so the request runs once per inflation rather than on every resume.
     */
    private boolean isInit=false;
    @Override
    public void onResume() {
        super.onResume();
        if(isInit) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    cacheHandler.sendEmptyMessage(1);
                }
            }).start();
            isInit=false;
        }
    }

    /**
     * A Handler built without a Looper uses the Looper of the thread that creates the fragment, so
     * the view binding and request below run there, not on the sleeping worker thread.
     */
    private Handler cacheHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The delayed message can arrive after the fragment has left its activity; returning
            // here avoids binding views and showing a dialog with no activity.
            if (getActivity() == null) {
                return;
            }
            initView(contentView);
            Map<String,String> params= HttpUtil.combParams("getMeteorologicalSciencePic",null);
            requestHandler.sendHttpRequestWithParam("http://dataservice.example/dataSrv/AppApi.asmx/Service", params, RequestTag.getMeteorologicalSciencePic);

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A reused view is still attached to its former parent and must be detached before it is
        // returned again; no reload is scheduled in this case.
        if(contentView!=null) {
            isInit=false;
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }else{
            isInit=true;
            contentView = inflater.inflate(R.layout.fm_meteorological_science, container, false);
        }
        return contentView;
    }

    private void initView(View view) {
        lay=(LinearLayout) view.findViewById(R.id.layout_fm_me);
        scrollView=(ScrollView) view.findViewById(R.id.scrollview_fm_me);
        back_btn = (Button) contentView.findViewById(R.id.back_btn);
        other_btn = (Button) contentView.findViewById(R.id.other_btn);
        title_tv = (TextView) contentView.findViewById(R.id.title_tv);
        back_btn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
        title_tv.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
        title_tv.setText("气象科普");
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.back();
            }
        });
        other_btn.setVisibility(View.GONE);
        WaitDialog.show(getActivity());
    }

    @Override
    public void onRequestSuccess(ResponseOwn responseOwn) {
        WaitDialog.cancel();
        picUrl= ModelUtil.getStringValue(responseOwn.data,"pic");
        // An empty address means there is no picture, so only a toast is shown, but the response
        // is still written to the file cache below.
        if(picUrl.equals("")){
            Toast.makeText(context,"无科普图",Toast.LENGTH_SHORT).show();
        }else {
            AhnwApplication.removeBitmapToMemoryCache(picUrl);
            WaitDialog.show(getActivity(),"正在加载图片...");
            Bitmap bitmap= ImageUtil.getBitmapFormCache(picUrl,new ImgOption().setSampleSize(1));
            // A recycled bitmap can no longer be drawn, so it is handled like a cache miss and the
            // picture is downloaded into lay.
            if(bitmap==null||bitmap.isRecycled()) {
                ImageUtil.downloadBitmapByOptions(picUrl, lay,new ImgOption().setIsMatrix(false),new ImgLoadListener() {
                    @Override
                    public void onDownLoadError(BitmapResponse response) {
                        WaitDialog.cancel();
                    }

                    @Override
                    public void afterDownLoad(BitmapResponse response) {
                        // If the view or bitmap is missing, nothing is added.
                        WaitDialog.cancel();
                        if (response.view == null || response.bitmap == null) {
                            return;
                        }
                        setBitmapToIv(response.bitmap);
                    }
                });
            }else{
                setBitmapToIv(bitmap);
            }
        }
        FileCacheUtil.writeCacheToLocal(responseOwn.responseString, responseOwn.requestTag+"");
    }

    @Override
    public void onRequestError(ResponseOwn responseOwn) {
        super.onRequestError(responseOwn);
        WaitDialog.cancel();
    }

    @Override
    public void onDestroy() {
        // Covers both a request that never finished, which leaves picUrl null, and an empty
        // address, before evicting the picture from the memory cache.
        if(picUrl!=null&&!picUrl.equals("")){
            AhnwApplication.removeBitmapToMemoryCache(picUrl);
        }
        // Any exception from recycling is printed and swallowed, so super.onDestroy still runs.
        try {
            bitmap.recycle();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The width is lay's measured width less 10 once lay has been laid out, otherwise the screen
     * width less 40, and the height keeps the bitmap's aspect ratio. For a 730-wide lay and a
     * 360x500 bitmap, the width is 720, the scale is 2.0 and the height is 1000. Each call adds
     * one more ImageView below the earlier ones.
     */
    private void setBitmapToIv(Bitmap bitmap){
        if (bitmap == null||getActivity()==null) {
            return;
        }
        float screenWidth = 0l;
        if (lay.getMeasuredWidth() > 0) {
            screenWidth=lay.getMeasuredWidth() - 10l;
        } else {
            screenWidth = MainActivity.screenWidth -40l;
        }
        float bitWidth = bitmap.getWidth();
        float bitHeight = bitmap.getHeight();
        float scalex = screenWidth / bitWidth;
        float scaleY = scalex;
        float displayHeight = scaleY * bitHeight;
        ImageView image=new ImageView(getActivity());
        image.setLayoutParams(new ViewGroup.LayoutParams((int)screenWidth, (int)displayHeight));
        // The layout size already has the bitmap's ratio, so FIT_XY scales it without distortion.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(bitmap);
        lay.addView(image);
    }

}
