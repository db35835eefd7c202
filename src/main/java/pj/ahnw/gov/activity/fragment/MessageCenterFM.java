/*
 * Shows a pull-to-refresh list of messages fetched page by page, with an optional type and search
 * keyword as filters. Two time cursors drive paging. Pulling down keeps startTime (newest item)
 * and clears lastTime to fetch newer messages, pulling up keeps lastTime (oldest item) and clears
 * startTime to fetch older ones, and a new search clears both. onRequestSuccess decides from the
 * cursor still set whether to prepend, append or replace, then resets both cursors from the list's
 * ends. Tapping a message opens a text page, a question page or a web link according to its type.
 */
package pj.ahnw.gov.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.MessageCenterAdapter;
import pj.ahnw.gov.http.HttpUtil;
import pj.ahnw.gov.http.RequestTag;
import pj.ahnw.gov.http.ResponseOwn;
import pj.ahnw.gov.model.MessageModel;
import pj.ahnw.gov.model.QuestionModel;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshBase;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

public class MessageCenterFM extends BaseFragment implements View.OnClickListener{
	private View contentView;
	private TextView titleTV;
	private PullToRefreshListView refreshListView;
	private ListView msgLv ;
	private MessageCenterAdapter adapter;
	private List<MessageModel> currentModels;
	private TypeModel model, currentType;
	/**
	 * Label format for the last-refresh time: month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private boolean isRefreshing = false;
	//当前列表最后一条消息的时间，刷新时不需要提交该参数
	private String lastTime;
	//当前列表最新一条消息的时间，刷新时需要提交该参数
	private String startTime;
	/**
	 * Keyword of the latest search, kept so both pulls repeat it.
	 */
	private String searchContent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listener.changeBg(R.drawable.main_bg11);
		// Built once and reused, so the first load in initView runs only on first creation.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fm_message_center, null);
			initView(contentView);
		} else {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			parent.removeView(contentView);
		}
		return contentView;
		
	}

	private void initView(View contentView) {
		refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.msgs_lv_message);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		titleTV.setTextAppearance(AhnwApplication.getContext(),AhnwApplication.styleModel.title_text_style);
		// Pulling up loads older messages; loading by scrolling to the end is off.
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only startTime is sent, so the server is asked for messages newer than the top
				// item, and onRequestSuccess puts them first.
				lastTime = "";
				getDataFromServer(currentType, searchContent,startTime,lastTime);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only lastTime is sent, asking for messages older than the bottom item, and
				// onRequestSuccess appends them.
				startTime = "";
				getDataFromServer(currentType, searchContent,startTime,lastTime);
			}});
		msgLv = refreshListView.getRefreshableView();
		msgLv.setSelector(R.color.transparent);
		msgLv.setCacheColorHint(0);
		// On the first load all cursors and filters are null and go out as empty strings.
		getDataFromServer(currentType, searchContent,startTime,lastTime);
		
	}
	
	@Override
	protected void onSearchContentReturn(String searhcContent) {
		//输入了新的搜索关键字，那么先清空全部已经加载的
		lastTime = "";
		startTime = "";
		searchContent = searhcContent;
		// With both cursors empty, the next non-empty success replaces the whole list.
		getDataFromServer(currentType, searhcContent, startTime, lastTime);
	}

	@Override
	public void onRequestSuccess(ResponseOwn response) {
		List<Map<String, Object>> results = (List<Map<String, Object>>) response.data.get("results");
		// An empty or missing result leaves the list as it was.
		if(results != null && results.size() >0){
			List<MessageModel> models = new ArrayList<MessageModel>();
			for(Map<String, Object> data:results){
				models.add(MessageModel.initWithMap(data));
			}
			// The first non-empty response creates the adapter and shows its items as they are,
			// whatever cursors were set.
			if(adapter == null){
				currentModels = models;
				adapter = new MessageCenterAdapter(currentModels);
				msgLv.setAdapter(adapter);
				msgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int postion, long id) {
						MessageModel messageModel=	(MessageModel) adapter.getItem(postion);
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", messageModel);
						// Type 1 opens the message text. Type 2 opens a question page with a new
						// QuestionModel that carries only the id and replaces the "model" entry.
						// Type 3 opens its url in a viewer chosen by the system, and any other
						// type does nothing.
						if(messageModel.type == 1 ){
							MessageContentFM  fragment=new  MessageContentFM();
							bundle.putInt("putquestion", 1);
							listener.skipFragment(fragment, bundle);
						}else if(messageModel.type == 2 ){
							QuestionModel model = new QuestionModel();
							model.id =messageModel.id;
							bundle.putSerializable("model",model);
							QuestionDetailFM  fragment=new  QuestionDetailFM();
							listener.skipFragment(fragment, bundle);
						}else if(messageModel.type == 3 ){
							  Uri uri = Uri.parse(messageModel.url);
							  Intent it = new Intent(Intent.ACTION_VIEW, uri);  
							  startActivity(it); 
						}
					}
				});
			}else{
				// The cursor still set identifies the pull. A non-empty lastTime means a pull up,
				// so older items go to the end. A non-empty startTime means a pull down, so newer
				// ones go first. Both empty means a search, so the list is replaced.
				if(lastTime!= null &&!lastTime.equals("")){
					currentModels.addAll(models);
				}else if(startTime != null && !startTime.equals("")){
					currentModels.addAll(0, models);
				}else{
					currentModels.clear();
					currentModels = models;
				}
				adapter.setModels(currentModels);
				adapter.notifyDataSetChanged();
			}
		}
		// Both cursors are recomputed from the list's last and first items after every response, so
		// the one a pull cleared is back when nothing new came.
		if(currentModels != null && currentModels.size() > 0){
			lastTime = currentModels.get(currentModels.size()-1).time;
			startTime = currentModels.get(0).time;
		}
		// Both indicators are ended, since either pull may have started this request.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
	}

	@Override
	public void onRequestError(ResponseOwn response) {
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		// Restores the cursor a pull cleared. Otherwise, after a failed pull down, a later pull up
		// would send both cursors empty and the success would replace the list.
		if(currentModels != null && currentModels.size() > 0){
			lastTime = currentModels.get(currentModels.size()-1).time;
			startTime = currentModels.get(0).time;
		}
		// Only a non-empty message is shown.
		if(response.errorMessage != null && (!response.errorMessage.equals(""))){
			Toast.makeText(context, response.errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero yields an empty label; setLastUpdateTime always passes the current clock.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
	//获取消息列表
	private void getDataFromServer(TypeModel type,String searchContent,String startTime,String lastTime) {
		Map<String, String> dataParams = new HashMap<String, String>();
		// These parameters hide the fields of the same names; nulls become empty strings so every
		// key is sent.
		startTime = startTime == null ? "" : startTime;
		lastTime = lastTime == null ? "" : lastTime;
		dataParams.put("lasttime", lastTime);
		dataParams.put("starttime", startTime);
		// A null type sends an empty typeid.
		dataParams.put("typeid", type == null ? "" : type.id);
		dataParams.put("searchcontent", searchContent == null ? "" : searchContent);
		Map<String, String> params = HttpUtil.combParams("getMessages",dataParams);  
        requestHandler.sendHttpRequestWithParam("http://api.example/dataSrv/AppApi.asmx/Service",params, RequestTag.getMessages);
		isRefreshing =true;
    }

	@Override
	public void showTypeView(BaseRightTypeController controller) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
