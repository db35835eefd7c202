/*
 * Lists the accounts saved in SwitchUserDBService and logs in as whichever one the user taps.
 * onItemClick sends a userLogin request with that account's stored name and password and remembers
 * them. onRequestSuccess accepts the response only if it carries a non-blank user id; it then
 * makes that user the app's loginUser and writes the remembered credentials to preferences. The
 * view is built once and kept in contentView; later onCreateView calls reuse it and reload the
 * account list. The header buttons open the add and edit account screens or go back.
 */
package pj.ahnw.gov.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.SwitchUserListAdapter;
import pj.ahnw.gov.database.SwitchUserDBService;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.UserModel;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.widget.WaitDialog;

public class SwitchUserFM extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View contentView;
    private Button backBtn, editBtn;
    private LinearLayout addBtn;
    private TextView title_tv;
    private SwitchUserDBService dbservice;
    private ListView listV;
    private SwitchUserListAdapter adapter;
    private UserModel models;
    private static SwitchUserDBService dbService = null;
    private List<UserModel> currentModels = null;
    private List<HashMap<String, Object>> list = null;
    private BaseFragment.BackHandledFragment mBackHandedFragment;
    /**
     * Credentials of the account last tapped, held until onRequestSuccess saves them; a failed
     * login leaves preferences unchanged.
     */
    private String pendingUserName, pendingPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained view is first detached from its old parent so it can be returned and attached
        // again. The list is then reloaded from the database so accounts added or edited elsewhere
        // appear. This path does not recompute the add button's visibility.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.removeView(contentView);
            dbService = new SwitchUserDBService();
            currentModels = dbService.getAllSwitchUserModels();
            adapter = new SwitchUserListAdapter(currentModels, listV);
            listV.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            contentView = inflater.inflate(R.layout.fm_switchuser, null);
            initView(contentView);
        }
        return contentView;
    }

    private void initView(View contentView) {
        title_tv = (TextView) contentView.findViewById(R.id.title_tv);
        title_tv.setTextAppearance(getActivity(), AhnwApplication.styleModel.title_text_style);
        backBtn = (Button) contentView.findViewById(R.id.back_btn);
        backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
        backBtn.setOnClickListener(this);
        editBtn = (Button) contentView.findViewById(R.id.edit_btn);
        editBtn.setBackgroundResource(AhnwApplication.styleModel.background);
        editBtn.setOnClickListener(this);
        addBtn = (LinearLayout) contentView.findViewById(R.id.add_btn);
        addBtn.setOnClickListener(this);
        listV = (ListView) contentView.findViewById(R.id.account_listview);
        listV.setSelector(R.color.transparent);
        listV.setOnItemClickListener(this);
        dbService = new SwitchUserDBService();
        currentModels = dbService.getAllSwitchUserModels();
        // With three or more stored accounts the add button becomes INVISIBLE, which keeps its
        // space in the layout. With fewer it keeps its inflated state; for example, two accounts
        // leave it as inflated. A null list leaves the ListView with no adapter.
        if (currentModels != null) {
            if (currentModels.size() > 3) {
                addBtn.setVisibility(View.INVISIBLE);
            } else if (currentModels.size() == 3) {
                addBtn.setVisibility(View.INVISIBLE);
            }
            adapter = new SwitchUserListAdapter(currentModels, listV);
            listV.setAdapter(null);
            listV.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // A cache colour hint of 0 is transparent, matching the transparent selector set
            // above.
            listV.setCacheColorHint(0);
        }
    }

    @Override
    public void onRequestSuccess(ResponseOwn response) {
        // Closes the dialog opened in onItemClick before the result is checked.
        WaitDialog.cancel();
        Map<String, Object> userMap = response.data;
        UserModel user = UserModel.initWithMap(userMap);
        // A null or whitespace-only id counts as a failed switch: only a toast is shown and
        // loginUser stays as it was.
        if (user.id == null || user.id.trim().equals("")) {
            Toast.makeText(context, "切换帐号失败", Toast.LENGTH_SHORT).show();
        } else {
            AhnwApplication.loginUser = user;
            PreferencesUtil.putStringContent("username", pendingUserName);
            PreferencesUtil.putStringContent("password", pendingPassword);
            adapter.notifyDataSetChanged();
            Toast.makeText(context, "切换帐号成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.add_btn:
            AddAccountFM addaccout = new AddAccountFM();
            listener.skipFragment(addaccout, null);
            break;
        case R.id.edit_btn:
            EditSwitchUserFM editswitchuser = new EditSwitchUserFM();
            listener.skipFragment(editswitchuser, null);
            break;
        case R.id.back_btn:
            listener.back();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Map<String, String> dataParams = new HashMap<String, String>();
        dbservice = new SwitchUserDBService();
        // Credentials come from the tapped row's UserModel, indexed by the same position in
        // currentModels that the adapter displays.
        dataParams.put("username", currentModels.get(position).userName);
        dataParams.put("password", currentModels.get(position).passwrod);
        Map<String, String> params = HttpUtil.combParams("userLogin", dataParams);
        WaitDialog.show(getActivity(), "正在登录...");
        requestHandler.sendHttpRequestWithParam("http://www.ahnw.gov.cn/dataSrv/AppApi.asmx/Service", params,
                RequestTag.userLogin);
        pendingUserName = currentModels.get(position).userName;
        pendingPassword = currentModels.get(position).passwrod;
    }
}
