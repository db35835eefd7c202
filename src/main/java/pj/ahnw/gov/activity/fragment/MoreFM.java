/*
 * A menu page whose seven rows share this fragment as their click listener, with onClick mapping
 * the clicked row's id to a destination. Two rows start activities, and the other five push a new
 * fragment through listener.skipFragment with no arguments. A fresh view is inflated and bound on
 * every onCreateView, and the page background is switched through the listener each time.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.CustomNavigationActivity;
import pj.ahnw.gov.activity.MoreAppActivity;

public class MoreFM extends BaseFragment implements View.OnClickListener {
    private RelativeLayout menuCustomNavigaton,// 自定义导航
            menuMoreApp,// 更多应用
            menuInfoCustom,// 信息定制
            menuChangeSkin,// 更换皮肤
            menuBrowseHistory,// 浏览记录
            menuSystemSet,// 系统设置
            menuAboutOur;// 关于我们

    /**
     * Icons of the seven rows, in the same order as the row fields; after binding, only imageView1
     * is read, for its size.
     */
    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7;

    private View contentView;

    private TextView titleTV;

    /**
     * Refilled on each click from imageView1; getWidth and getHeight return 0 until the view has
     * been laid out.
     */
    private int imageViewWidth, imageViewHeight;

    /**
     * Starts true for each new instance and is cleared by the first row click.
     */
    private boolean isfirst = true;

    public MoreFM() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // listener is inherited and dereferenced here, so the host must have set it before the
        // view is created.
        listener.changeBg(R.drawable.more_background);
        // No view is kept between calls, so each creation binds a fresh set of rows and listeners.
        contentView = inflater.inflate(R.layout.fm_more, null);
        initView(contentView);
        return contentView;
    }

    /**
     * 初始化视图
     **/
    private void initView(View view) {

        menuCustomNavigaton = (RelativeLayout) view.findViewById(R.id.menu_custom_navigation);

        menuMoreApp = (RelativeLayout) view.findViewById(R.id.menu_more_app);

        menuInfoCustom = (RelativeLayout) view.findViewById(R.id.menu_info_custom);

        menuChangeSkin = (RelativeLayout) view.findViewById(R.id.menu_change_skin);

        menuBrowseHistory = (RelativeLayout) view.findViewById(R.id.menu_browse_history);

        menuSystemSet = (RelativeLayout) view.findViewById(R.id.menu_system_set);

        menuAboutOur = (RelativeLayout) view.findViewById(R.id.menu_about);

        titleTV = (TextView) view.findViewById(R.id.title_tv);
        // The title takes the text appearance from the application's current styleModel.
        titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);

        imageView1 = (ImageView) view.findViewById(R.id.menu_custom_navigation_iv);

        imageView2 = (ImageView) view.findViewById(R.id.menu_more_app_iv);

        imageView3 = (ImageView) view.findViewById(R.id.menu_info_custom_iv);

        imageView4 = (ImageView) view.findViewById(R.id.menu_change_skin_iv);

        imageView5 = (ImageView) view.findViewById(R.id.menu_browse_history_iv);
        imageView6 = (ImageView) view.findViewById(R.id.menu_system_set_iv);

        imageView7 = (ImageView) view.findViewById(R.id.menu_about_iv);

        // Every row is routed to onClick below, so adding a row needs both a listener here and a
        // case there.
        menuCustomNavigaton.setOnClickListener(this);
        menuMoreApp.setOnClickListener(this);
        menuInfoCustom.setOnClickListener(this);
        menuChangeSkin.setOnClickListener(this);
        menuBrowseHistory.setOnClickListener(this);
        menuSystemSet.setOnClickListener(this);
        menuAboutOur.setOnClickListener(this);

    }

    /**
     * 点击事件处理
     **/
    @Override
    public void onClick(View v) {

        // The size is read before the switch, so it is recorded for a click on any row.
        imageViewWidth = imageView1.getWidth();
        imageViewHeight = imageView1.getHeight();
        isfirst = false;

        switch (v.getId()) {

            case R.id.menu_custom_navigation:
                Intent intent = new Intent(getActivity(), CustomNavigationActivity.class);
                startActivity(intent);
                break;

            case R.id.menu_more_app:
                startActivity(new Intent(getActivity(),
                        MoreAppActivity.class));
                break;

            // Each fragment case builds a new instance and passes a null bundle, so the target
            // page starts with no arguments.
            case R.id.menu_info_custom:
                CustomInfoFM customInfoFM = new CustomInfoFM();
                listener.skipFragment(customInfoFM, null);
                break;

            case R.id.menu_change_skin:
                SkinFM fm = new SkinFM();
                listener.skipFragment(fm, null);

                break;

            case R.id.menu_browse_history:
                BrowseHistoryFM browseHistoryFM = new BrowseHistoryFM();
                listener.skipFragment(browseHistoryFM, null);
                break;

            case R.id.menu_system_set:
                SystemSetFM systemSet = new SystemSetFM();
                listener.skipFragment(systemSet, null);
                break;

            case R.id.menu_about:
                AboutOurFM about = new AboutOurFM();
                listener.skipFragment(about, null);
                break;

            // Clicks from views with any other id do nothing.
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The branch is empty, so resuming does nothing beyond the superclass.
        if (isfirst) {
        }
    }
}
