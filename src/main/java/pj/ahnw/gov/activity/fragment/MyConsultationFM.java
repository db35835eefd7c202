/*
 * A consultation entry page with three actions: asking a question, adding a question and listing
 * experts. Each action checks AhnwApplication.loginUser first; if no user is logged in it shows a
 * toast and pushes LoginFM instead of the target page. The view is inflated and bound once and
 * then reused on later onCreateView calls. The usage time is recorded through NavigationUtil only
 * on that first inflation.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.util.NavigationUtil;

public class MyConsultationFM extends BaseFragment implements View.OnClickListener {

    private TextView titleTV;
    private RelativeLayout customerLV,
            expertLV;
    private View contentView;
    private TextView questionTV;
    private Button questionBtn;
    private Button backBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Runs on every creation, including reuse, so the background is set again each time the
        // page is shown.
        listener.changeBg(R.drawable.consultation_background);
        // Binding happens only on the first inflation; later calls detach the kept view from its
        // previous parent, since a View can have only one parent, and return it with its listeners
        // in place.
        if (contentView == null) {
            //统计检测最后使用时间
            NavigationUtil.updateLastTime(12);
            contentView = inflater
                    .inflate(R.layout.fm_myconsultation, container, false);
            initView(contentView);
        } else {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    private void initView(View view) {
        titleTV = (TextView) contentView.findViewById(R.id.title_tv);
        backBtn = (Button) contentView.findViewById(R.id.back_btn);
        titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
        backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
        questionTV = (TextView) contentView
                .findViewById(R.id.question_tv);
        questionTV.setTextAppearance(
                AhnwApplication.getContext(),
                AhnwApplication.styleModel.title_text_style);
        // setTextAppearance also sets a text size, so this call has to come after it to take
        // effect.
        questionTV.setTextSize(16);
        questionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check runs at click time, so after a login the action works without
                // rebuilding the view.
                if (AhnwApplication.loginUser == null) {
                    Toast.makeText(context, "此功能需要您先登录才可以使用",
                            Toast.LENGTH_SHORT).show();
                    LoginFM loginFM = new LoginFM();
                    listener.skipFragment(loginFM, null);

                } else {
                    ExpertQuestionFM fm = new ExpertQuestionFM();
                    Bundle bundle = new Bundle();
                    // This is the only target here that gets arguments; the other two are pushed
                    // with a null bundle.
                    bundle.putSerializable("currentItem", 1);
                    listener.skipFragment(fm, bundle);
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.back();

            }
        });

        customerLV = (RelativeLayout) contentView
                .findViewById(R.id.customer_lv_btn);
        customerLV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AhnwApplication.loginUser == null) {
                    Toast.makeText(context, "此功能需要您先登录才可以使用",
                            Toast.LENGTH_SHORT).show();
                    LoginFM loginFM = new LoginFM();
                    listener.skipFragment(loginFM, null);

                } else {
                    AddExpertQuestionFM fm = new AddExpertQuestionFM();
                    listener.skipFragment(fm, null);
                }
            }
        });

        expertLV = (RelativeLayout) contentView.findViewById(R.id.expert_lv_btn);
        expertLV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AhnwApplication.loginUser == null) {
                    Toast.makeText(context, "此功能需要您先登录才可以使用",
                            Toast.LENGTH_SHORT).show();
                    LoginFM loginFM = new LoginFM();
                    listener.skipFragment(loginFM, null);

                } else {
                    PageExpertListFM fm = new PageExpertListFM();
                    listener.skipFragment(fm, null);
                }

            }
        });

    }

    /**
     * Required by View.OnClickListener, but this file never registers the fragment itself; each
     * control has its own anonymous listener.
     */
    @Override
    public void onClick(View v) {

    }

}
