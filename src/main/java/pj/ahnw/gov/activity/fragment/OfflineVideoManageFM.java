/*
 * Lists downloaded videos from the offline video database in a two-column grid and lets the user
 * select all of them, delete them, or open one for playback. When the view is first built, records
 * whose file is missing from ahnw/video on external storage are deleted from the database and
 * dropped from the list. The adapter holds the selection as a list of video ids. Confirming the
 * delete dialog removes each selected record and its file, then hands the pruned list back to the
 * adapter with the selection cleared. The adapter's bitmaps are recycled in onDestroy.
 */
package pj.ahnw.gov.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.adapter.OfflineVideoManageAdapter;
import pj.ahnw.gov.database.OfflineVideoDBService;
import pj.ahnw.gov.model.VideoModel;
import pj.ahnw.gov.util.FileUtil;
import pj.ahnw.gov.util.StringUtil;

@SuppressLint("NewApi")
public class OfflineVideoManageFM extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Button backBtn,deletebtn;
	private TextView titleTV;
	private Button selectallbtn;
	private GridView gridView;
	private OfflineVideoManageAdapter adapter;
	/**
	 * Static, and replaced with a new instance each time initView runs.
	 */
	private static OfflineVideoDBService dbService = null;
	private List<VideoModel> currentModels = null;
	private View contentView = null; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the already built view; it must be detached from its old parent before it can be
		// returned again.
		if(contentView!=null){
			ViewGroup vg = (ViewGroup)contentView.getParent();
			vg.removeView(contentView);
			return contentView;
		}else{
			contentView = inflater.inflate(R.layout.fm_offline_video, null);
			initView(contentView);
			return contentView;
		}
	}
	
	private void initView(View view){
		backBtn = (Button) view.findViewById(R.id.back_btn);
		deletebtn = (Button)view.findViewById(R.id.delete_btn);
		titleTV = (TextView) view.findViewById(R.id.title_tv);
		gridView = (GridView) view.findViewById(R.id.offline_video_gv);
		titleTV.setTextAppearance(AhnwApplication.getContext(), AhnwApplication.styleModel.title_text_style);
		backBtn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
		deletebtn.setBackgroundResource(AhnwApplication.styleModel.delete_btn);
		backBtn.setOnClickListener(this);
		deletebtn.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		//全选画面按钮
		selectallbtn = (Button)view.findViewById(R.id.selectall_btn);
		selectallbtn.setBackgroundResource(AhnwApplication.styleModel.selectall_btn);
		selectallbtn.setOnClickListener(this);
		
		gridView.setNumColumns(2);
		gridView.setVerticalScrollBarEnabled(false);
		dbService = new OfflineVideoDBService();
		currentModels = dbService.getAllOfflineVideoModels();
		if(currentModels!=null){
			// 本地文件已不存在的视频记录从数据库中删除
			for (int i = currentModels.size()-1; i >= 0; i--) {
				VideoModel vm = currentModels.get(i);
				// The file path is the external storage directory plus "/ahnw/video/" plus a name
				// derived from the stream URL. The delete dialog builds the same path to remove
				// the file.
				if(!FileUtil.checkVideoFromLocation(Environment.getExternalStorageDirectory() + "/ahnw/video/"+ StringUtil.getVideoNameFormUrl(vm.streamUrl))){
					dbService.deleteOfflineVideoModel(vm.id);
					currentModels.remove(i);
				}
			}
			// The adapter is created only when at least one video survives the check. Otherwise it
			// stays null, the delete button does nothing, and select-all finds an empty list.
			if(currentModels.size()!=0){
				adapter = new OfflineVideoManageAdapter(currentModels,gridView);
				gridView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			listener.back();
			break;
		case R.id.selectall_btn://全选
			// A non-empty list means initView created the adapter, so adapter is not null inside
			// this branch.
			if(currentModels!=null&&currentModels.size()>0){
				List<Integer> selectall =new ArrayList<Integer>();
				for(VideoModel model:currentModels){
					// The selection stores model ids rather than grid positions, matching how
					// deleteDialog compares model.id.
					selectall.add(model.id);
				}
					adapter.setSelectedPostions(selectall);
				adapter.notifyDataSetChanged();
			}
			
			break;
		case R.id.delete_btn:
			if(adapter!=null)
			{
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
		//进入视频播放画面
		VideoModel videoModel = currentModels.get(position);
		// The position indexes currentModels, which is the same list the adapter was last given,
		// so the tapped cell and the model match. The model is passed under the "model" key.
		ExpertVideoPlayFM fm = new ExpertVideoPlayFM();
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", videoModel);
		listener.skipFragment(fm, bundle);
		
	}
	
	public void deleteDialog(){
		new AlertDialog.Builder(this.getActivity()).setTitle("提示")
		.setMessage("亲，是否要删除？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				List<VideoModel> selectModels = new ArrayList<VideoModel>();
				List<Integer> selectPostions = adapter.getSelectedPostions();
				if(selectPostions!=null&&selectPostions.size()>0){
					// Walks backwards so that removing an entry does not skip the next one. Each
					// model whose id appears in the selection loses its database record, its file
					// on disk and its place in the list.
					for (int i = currentModels.size()-1; i >= 0; i--) {
						VideoModel model = currentModels.get(i);
						for(Integer inte:selectPostions){
								if((model.id)==inte){
									dbService.deleteOfflineVideoModel(model.id);
									File file = new File(Environment.getExternalStorageDirectory() + "/ahnw/video/"+ StringUtil.getVideoNameFormUrl(model.streamUrl));
									FileUtil.deleteFile(file);
									currentModels.remove(i);
								}
							}
					}
				}
				// The pruned list and an empty selection are handed back to the adapter, so the
				// next delete starts with nothing selected.
				adapter.setModels(currentModels);
				adapter.setSelectedPostions(null);
				adapter.notifyDataSetChanged();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	public void onDestroy() {
		if(adapter!=null){
			// The adapter exists only if videos were shown, so its bitmaps are recycled only then.
			adapter.recycleAllBitmap();
		}
		super.onDestroy();
	}

}
