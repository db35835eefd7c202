/*
 * Lists the logged-in user's saved favourites from the local CollectDBService store, with
 * select-all, confirmed deletion and opening an item as a news detail. The list loads when the
 * view is first built and again each time the view is reused, so changes made elsewhere show up.
 * Selection lives in the adapter as a list of favourite ids, not row positions. select-all fills
 * or clears that list, and the delete dialog compares each favourite's id against it. After
 * deletion the rows are removed from both the database and currentModels, and the selection is
 * cleared.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.CollectListViewAdapter;
import pj.ahnw.gov.database.CollectDBService;
import pj.ahnw.gov.model.CollectModel;
import pj.ahnw.gov.model.NewsModel;

/***
 * 收藏界面
 */
@SuppressLint("NewApi")
public class CollectFM extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button backBtn, deletebtn, selectallbtn;
	private TextView titleTV;
	private ListView listV;
	private CollectListViewAdapter adapter;
	/**
	 * Static, so every instance shares it; each load replaces it with a new service.
	 */
	private static CollectDBService dbService = null;
	/**
	 * Rows shown by the adapter; item clicks and deletions index into it.
	 */
	private List<CollectModel> currentModels = null;
	private View contentView = null;
	private List<HashMap<String, Object>> list = null;
	boolean flag = true;
	private int checkNum;
	/**
	 * Flips on each select-all click, so clicks alternate between select-all and clear-all.
	 */
	private boolean isAllSelected = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view is detached from its old parent and reloaded from the database; the
		// adapter is created here if the first load found no data.
		if (contentView != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			// 重新加载收藏数据
			dbService = new CollectDBService();
			currentModels = dbService
					.getAllCollectModels(AhnwApplication.loginUser.id);
			if (adapter != null) {
				adapter.setModels(currentModels);
				adapter.notifyDataSetChanged();
			} else if (currentModels != null) {
				adapter = new CollectListViewAdapter(currentModels);
				listV.setAdapter(adapter);
				listV.setCacheColorHint(0);
			}
		} else {
			contentView = inflater.inflate(R.layout.fm_collect, null);
			initView(contentView);
		}
		return contentView;
	}

	private void initView(View contentView) {
		backBtn = (Button) contentView.findViewById(R.id.back_btn);
		deletebtn = (Button) contentView.findViewById(R.id.delete_btn);
		deletebtn.setBackgroundResource(AhnwApplication.styleModel.delete_btn);
		titleTV = (TextView) contentView.findViewById(R.id.title_tv);
		listV = (ListView) contentView.findViewById(R.id.collect_listview);
		titleTV.setTextAppearance(AhnwApplication.getContext(),
				AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		selectallbtn = (Button) contentView.findViewById(R.id.selectall_btn);
		selectallbtn
				.setBackgroundResource(AhnwApplication.styleModel.selectall_btn);
		selectallbtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		deletebtn.setOnClickListener(this);
		listV.setOnItemClickListener(this);
		listV.setSelector(R.color.transparent);
		// Loads only favourites owned by the logged-in user's id.
		dbService = new CollectDBService();
		currentModels = dbService
				.getAllCollectModels(AhnwApplication.loginUser.id);
		// If the query returns null, no adapter is set and the delete button does nothing.
		if (currentModels != null) {
			adapter = new CollectListViewAdapter(currentModels);
			listV.setAdapter(adapter);
			listV.setCacheColorHint(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.selectall_btn:
			isAllSelected = !isAllSelected;
			// 全选
			if (currentModels != null && currentModels.size() > 0) {
				// Selection holds favourite ids. For ids [5, 7, 9], the first click selects [5, 7,
				// 9] and the next sets an empty list.
				List<Integer> selectall = new ArrayList<Integer>();
				for (CollectModel model : currentModels) {
					selectall.add(model.id);
				}
				if (!isAllSelected) {
					selectall.clear();
				}
				adapter.setSelectedPostions(selectall);
				adapter.notifyDataSetChanged();
			}

			break;
		case R.id.delete_btn:
			if(adapter != null){
				deleteDialog();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Only the id and type are passed on; NewsDetailFM gets a NewsModel with just those two
		// fields set.
		CollectModel collectModel = currentModels.get(position);
		NewsDetailFM fm = new NewsDetailFM();
		Bundle bundle = new Bundle();
		NewsModel newsModel = new NewsModel();
		newsModel.id = collectModel.objectId;
		newsModel.typeId = collectModel.type;
		bundle.putSerializable("newsmodel", newsModel);
		listener.skipFragment(fm, bundle);
	}

	public void deleteDialog() {
		 // With nothing selected, a toast is shown and no dialog opens.
		 if (adapter.getSelectedPostions() == null || adapter.getSelectedPostions().size() == 0) {
			 
			 Toast.makeText(AhnwApplication.getContext(), "请选择要删除的记录", Toast.LENGTH_SHORT).show();
			 return;
		 }
		// Not cancelable, so only the two buttons close it.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCancelable(false).create();
		
		LinearLayout dialogView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_demo, null);
		dialog.setView(dialogView);
		dialog.show();
		Window window = dialog.getWindow();
		// Replaces the dialog's content after show; the views found below come from this layout.
		dialog.setContentView(R.layout.dialog_demo);
		
		TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_content_text);
		
		dialogText.setText("亲，是否要删除？");
		LinearLayout ok_btn_layout = (LinearLayout) window.findViewById(R.id.ok_btn_layout);
		ok_btn_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				List<Integer> selectPostions = new ArrayList<>();
				// Copied before the loop so clearing the adapter's selection afterwards does not
				// change what is deleted.
				selectPostions.addAll(adapter.getSelectedPostions());
				if(selectPostions != null && selectPostions.size() > 0){
		            // Walks backwards so removing row i does not shift rows still to be visited.
		            // For example, ids [5, 7, 9] with 7 selected: 9 is kept, 7 is deleted and
		            // removed, 5 is kept, leaving [5, 9].
		            for(int i=currentModels.size()-1 ; i>=0 ;i--){
		                CollectModel model = currentModels.get(i);
		                for(Integer i1 : selectPostions){
		                    if(model.id == i1){
		                        
		                        // Deletes the favourite from the database for this user, then
		                        // drops it from the list.
		                        dbService.deleteCollectModel(model.id,AhnwApplication.loginUser.id);
		                        currentModels.remove(i);
		                    }
		                }
		            }
		        }
				adapter.setModels(currentModels);
			    // Clears the selection so no removed ids stay selected.
			    adapter.setSelectedPostions(null);
			    adapter.notifyDataSetChanged();
			}
		});
		
		LinearLayout cancle_btn_layout = (LinearLayout) window.findViewById(R.id.cancle_btn_layout);
		cancle_btn_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
