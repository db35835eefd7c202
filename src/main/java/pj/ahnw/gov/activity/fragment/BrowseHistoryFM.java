/*
 * Shows the locally stored browsing history in a list, lets the user mark entries, and deletes the
 * marked ones from both the database and the list. The view and the records are loaded once in
 * initView and reused on later onCreateView calls. The CollectListViewAdapter holds the selection
 * as record ids, not list positions. The select-all button fills or clears that selection. The
 * delete button asks for confirmation, then removes every record whose id is selected. Tapping an
 * entry opens NewsDetailFM with a NewsModel that carries the stored object id and type.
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
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.CollectListViewAdapter;
import pj.ahnw.gov.database.BrowseHistoryDBService;
import pj.ahnw.gov.model.CollectModel;
import pj.ahnw.gov.model.NewsModel;

@SuppressLint("NewApi")
public class BrowseHistoryFM extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private Button backBtn;
	private Button selectallbtn;
	private TextView titleTV;
	private ListView listV;
	/**
	 * This field is static, so all instances share it, and each initView replaces it with a new
	 * service.
	 */
	private static BrowseHistoryDBService dbService = null;
	private CollectListViewAdapter adapter;
	private Button deletebtn;
	/**
	 * The adapter is given this same list, so removals made here are what it shows after
	 * setModels.
	 */
	private List<CollectModel> currentModels=null;
	private List<Integer> selectPostions;
	private View contentView = null;
	/**
	 * Each select-all press flips this flag: true selects every record, false clears the
	 * selection.
	 */
	private boolean isAllSelected = false;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is detached from its previous parent before being returned, since it
		// cannot have two parents.
		if (contentView!=null) {
			((ViewGroup)contentView.getParent()).removeView(contentView);
		}else{
			contentView = inflater.inflate(R.layout.fm_browse_history,null);
			initView(contentView);
		}
		return contentView;
	}
	
	private void initView(View view){
		backBtn = (Button)view.findViewById(R.id.back_btn);
		selectallbtn = (Button)view.findViewById(R.id.selectall_btn);
		selectallbtn.setBackgroundResource(AhnwApplication.styleModel.selectall_btn);
		selectallbtn.setOnClickListener(this);
		deletebtn = (Button)view.findViewById(R.id.delete_btn);
		deletebtn.setBackgroundResource(AhnwApplication.styleModel.delete_btn);
		titleTV = (TextView)view.findViewById(R.id.title_tv);
		listV = (ListView)view.findViewById(R.id.browse_history_listview);
		
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		backBtn.setOnClickListener(this);
		deletebtn.setOnClickListener(this);
		listV.setOnItemClickListener(this);
		
		dbService = new BrowseHistoryDBService();
		currentModels = dbService.getAllHistoryModels();
		// If the service returns null, no adapter is set, and the delete button then does nothing,
		// because deleteDialog is only reached with an adapter.
		if(currentModels!=null){
			adapter = new CollectListViewAdapter(currentModels);
			listV.setAdapter(adapter);
		    listV.setSelector(R.color.transparent); 
		    listV.setCacheColorHint(0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.selectall_btn:
			isAllSelected = !isAllSelected;
			if (currentModels != null && currentModels.size() > 0) {
				// Ids are collected, matching the id-based comparison in the delete step; for
				// example, records with ids 4 and 9 give [4, 9], which is emptied when the flag
				// has just turned off.
				List<Integer> selectall = new ArrayList<Integer>();

				for (CollectModel model : currentModels) {
					selectall.add(model.id);
				}
				
				if(!isAllSelected){
					selectall.clear();
				}
				
				adapter.setSelectedPostions(selectall);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.delete_btn:
			if (adapter!=null) {
				deleteDialog();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The position indexes currentModels directly; this works because the adapter was given
		// this same list.
		CollectModel collectModel = currentModels.get(position);
		NewsDetailFM fm = new NewsDetailFM();
		
		Bundle bundle = new Bundle();
		// Only the id and type of the history record are copied into the model passed to the
		// detail fragment.
		NewsModel newsModel = new NewsModel();
		newsModel.id= collectModel.objectId;
		newsModel.typeId = collectModel.type;
		
		bundle.putSerializable("newsmodel",newsModel );
		listener.skipFragment(fm, bundle);
	}
	public void deleteDialog() {
		// A null or empty selection shows a toast and returns without opening the dialog.
		if (adapter.getSelectedPostions() == null
				|| adapter.getSelectedPostions().size() == 0) {
			Toast.makeText(AhnwApplication.getContext(), "请选择要删除的记录",
					Toast.LENGTH_SHORT).show();
			return;
		}
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(
				getActivity()).setCancelable(false).create();
		LinearLayout dialogView = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.dialog_demo, null);
		dialog.setView(dialogView);
		dialog.show();

		Window window = dialog.getWindow();
		// The layout is installed after show(), and the message and both button layouts are looked
		// up in it afterwards.
		dialog.setContentView(R.layout.dialog_demo);
		TextView msg = (TextView) dialog.findViewById(R.id.dialog_content_text);
		msg.setText("亲，是否要删除？");
		LinearLayout ok_btn_layout = (LinearLayout) window.findViewById(R.id.ok_btn_layout);
		ok_btn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				selectPostions = new ArrayList<Integer>();
				selectPostions = adapter.getSelectedPostions();

				if (selectPostions != null && selectPostions.size() > 0) {
					// 判断列表中哪些记录被选中
					for (int i = currentModels.size() - 1; i >= 0; i--) {
						CollectModel model = currentModels.get(i);
						for (Integer inte : selectPostions) {
							if (model.id==inte) {
								dbService.deleteHistoryModel(model.id);
								currentModels.remove(i);
							}
						}
					}
				}
				// 刷新List 恢复数据
				adapter.setModels(currentModels);
				// The selection is cleared after deleting, so old ids are not carried into the
				// next delete.
				adapter.setSelectedPostions(null);
				adapter.notifyDataSetChanged();
			}
		});
		
		LinearLayout cancle_btn_layout = (LinearLayout) window.findViewById(R.id.cancle_btn_layout);
		cancle_btn_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel only closes the dialog; the selection and list stay as they were.
				dialog.dismiss();
			}
		});

	}
}
