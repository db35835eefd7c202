/*
 * Lets the user edit the list of navigation entries shown in a draggable grid, which is loaded
 * from the saved configuration when the screen opens. The delete button works in two steps. The
 * first press turns on the adapter's delete mode, grid taps then toggle selected positions, and
 * the second press removes those entries and saves the remaining list through the database
 * service. The add button opens a dialog listing every available navigation. The dialog's add
 * button appends the chosen entries that are not already present to the adapter's list. While
 * delete mode is on, the back key only leaves delete mode.
 */
package pj.ahnw.gov.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.AddNavDialogAdapter;
import pj.ahnw.gov.activity.adapter.MainNavgationAdapter;
import pj.ahnw.gov.model.NavigationModel;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.widget.CustomDialog;
import pj.ahnw.gov.widget.draggridview.DragGridView;

/**
 * 设置：自定义导航
 */
@SuppressLint("NewApi")
public class CustomNavigationActivity extends Activity implements
	View.OnClickListener {

    private Context context;

    private MainNavgationAdapter adapter;
    private AddNavDialogAdapter addAdapter;

    private Button addBtn, addBtn_dg;
    private Button cancelBtn_dg;
    private Button delBtn;
    private Button back_btn;
    private DragGridView mDragGridView;
    private Bitmap bitmap;
    private RelativeLayout mainLayout;
    private TextView titileTV;

    private List<NavigationModel> allModels;

    private List<NavigationModel> models;
    private ListView navListView_dg;

    private Dialog addDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_custom_nav);
	this.context = this;
	initView();
    }

    public boolean isEnabled(int arg0) {
	return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	    // Back in delete mode clears the selection, restores the button label to "delete" and
	    // consumes the key, so the screen stays open.
	    if (adapter != null && adapter.isDeleteMode) {
		adapter.isDeleteMode = false;
		adapter.setSelectedPostions(null);
		adapter.notifyDataSetChanged();
		delBtn.setText("删除");
		return true;
	    }
	    // Outside delete mode, back closes the screen with a slide-out animation and then still
	    // passes the event on to the superclass.
	    finish();
	    overridePendingTransition(R.anim.fragment_slide_right_enter,
		    R.anim.fragment_slide_right_exit);
	}

	return super.onKeyDown(keyCode, event);
    }

    private void initView() {
	mainLayout = (RelativeLayout) findViewById(R.id.main_layout_activity_custom);
	mDragGridView = (DragGridView) findViewById(R.id.dragGridView);

	models = NavigationUtil.getConfigurationNavigations();
	adapter = new MainNavgationAdapter(this.context, models, 1);
	mDragGridView.setAdapter(adapter);
	mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1,
		    int position, long arg3) {
		// Grid taps do nothing outside delete mode; inside it they toggle the tapped position and
		// the button shows the running count, e.g. two taps on different items give "confirm
		// delete (2)".
		if (adapter.isDeleteMode) {
		    adapter.changeSelectedPostion(position);
		    adapter.notifyDataSetChanged();
		    int count = adapter.getSelectedPostions().size();
		    delBtn.setText("确认删除（" + count + "）");
		    delBtn.postInvalidate();
		}
	    }
	});
	titileTV = (TextView) findViewById(R.id.title_tv);
	addBtn = (Button) findViewById(R.id.add_nav_btn);
	delBtn = (Button) findViewById(R.id.delete_nav_btn);
	back_btn = (Button) findViewById(R.id.back_btn);
	addBtn.setOnClickListener(this);
	delBtn.setOnClickListener(this);
	back_btn.setOnClickListener(this);
	titileTV.setTextAppearance(
		AhnwApplication.getContext(),
		AhnwApplication.styleModel.title_text_style);
	back_btn.setBackgroundResource(AhnwApplication.styleModel.back_img_resid);
	addBtn.setBackgroundResource(AhnwApplication.styleModel.add_img_resid);
    }

    @Override
    public void onClick(View v) {
	int id = v.getId();
	if (id == R.id.add_nav_btn) {
	    // The full navigation list is loaded once and reused, while a new dialog adapter is built
	    // on each opening, so earlier dialog selections are not kept.
	    if (allModels == null) {
		allModels = NavigationUtil.getAllNavigations();
	    }
	    // 弹出dialog
	    addDialog = new CustomDialog(this, R.style.MyDialog,
		    R.layout.dialog_add_nav);
	    addDialog.show();
	    addBtn_dg = (Button) addDialog.findViewById(R.id.dialog_button_add);
	    cancelBtn_dg = (Button) addDialog
		    .findViewById(R.id.dialog_button_cancel);
	    navListView_dg = (ListView) addDialog
		    .findViewById(R.id.dialog_nav_lv);
	    addBtn_dg.setOnClickListener(this);
	    cancelBtn_dg.setOnClickListener(this);

	    addAdapter = new AddNavDialogAdapter(this.context, 1, allModels);
	    navListView_dg.setAdapter(addAdapter);
	    navListView_dg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		    // An entry whose id already appears in the configured list cannot be selected, so the
		    // tap is ignored.
		    NavigationModel model = allModels.get(position);
		    if (isExist(model, models)) {
			return;
		    }
		    addAdapter.changeSelectedPostion(position);
		    addAdapter.notifyDataSetChanged();

		}
	    });
	} else if (id == R.id.delete_nav_btn) {
	    // With no entries configured, the press neither deletes nor enters delete mode.
	    if (adapter == null || models == null || models.size() == 0) {
		return;
	    }
	    if (adapter.isDeleteMode) {
		List<Integer> positions = adapter.getSelectedPostions();
		// In delete mode with nothing selected, the press is ignored and delete mode stays on.
		if (positions == null || positions.size() == 0) {
		    return;
		}
		// Removing by index shifts later elements down, so positions are removed highest first;
		// for a selection of [1, 3], index 3 goes first, and index 1 still points at the intended
		// entry.
		positions = sortPositions(positions);
		for (int po : positions) {
		    // The loop variable is an unboxed int, so List.remove(int) removes by index, not by
		    // value.
		    models.remove(po);
		}
		adapter.setModels(models);
		adapter.setSelectedPostions(null);
		adapter.notifyDataSetChanged();

		// The whole remaining list is written back, not only the removed entries.
		NavigationUtil.getDBService().saveAllNavigationModels(models);
		delBtn.setText("确认删除（0）");
	    } else {
		// The first press only switches to delete mode with an empty selection.
		adapter.isDeleteMode = true;
		adapter.notifyDataSetChanged();
		adapter.setSelectedPostions(null);
		delBtn.setText("确认删除（0）");
	    }
	} else if (id == R.id.dialog_button_add) {
	    if (addDialog != null && addDialog.isShowing()) {
		addDialog.dismiss();
	    }
	    // Dialog positions index into the full navigation list, and getAddModels drops any the
	    // dialog adapter reports as already added.
	    List<Integer> positions = addAdapter.getSelectedPostions();
	    List<NavigationModel> addModels = getAddModels(positions);
	    if (addModels == null || addModels.size() == 0) {
		return;
	    }
	    models = adapter.getModels();
	    models.addAll(addModels);
	    adapter.setModels(models);
	    adapter.setHideItem(-1);
	} else if (id == R.id.back_btn) {
	    finish();
	    overridePendingTransition(R.anim.fragment_slide_right_enter,
		    R.anim.fragment_slide_right_exit);
	} else if (id == R.id.dialog_button_cancel) {
	    if (addDialog != null && addDialog.isShowing()) {
		addDialog.dismiss();
	    }
	}
    }

    /**
     * Sorts the list in place into descending order with a bubble sort and returns the same list;
     * for [0, 2, 1], the pass with i = 1 gives [2, 0, 1], and the pass with i = 2 gives [2, 1, 0].
     */
    private List<Integer> sortPositions(List<Integer> positions) {
	// 冒泡排序（降序）
	for (int i = 0; i < positions.size(); i++) {
	    System.out.println();
	}

	for (int i = 1; i < positions.size(); i++) {

	    for (int j = positions.size() - 1; j >= i; j--) { // 从后往前
		if (positions.get(j - 1) < positions.get(j)) {
		    int temp = positions.get(j - 1);
		    // 将大的值向前放
		    positions.set(j - 1, positions.get(j));
		    positions.set(j, temp);
		}
	    }

	}
	return positions;
    }

    /**
     * Maps dialog positions to entries of the full list, returning null for null or empty input;
     * with positions [1, 4] and added indexes [4], only the entry at index 1 is returned.
     */
    private List<NavigationModel> getAddModels(List<Integer> positions) {
	if (positions == null || positions.size() == 0) {
	    return null;
	}
	List<NavigationModel> addModels = new ArrayList<NavigationModel>();
	for (int i : positions) {
	    boolean isAded = false;
	    for (int added : addAdapter.getAddedIndexs()) {
		if (added == i) { // 该栏目已经加入到导航栏，则跳过。
		    isAded = true;
		}
	    }
	    if (!isAded) {
		addModels.add(allModels.get(i));
	    }

	}
	return addModels;
    }

    @Override
    protected void onDestroy() {
	if (bitmap != null) {
	    bitmap.recycle();
	}
	super.onDestroy();
    }

    /**
     * Matches by comparing id fields with ==, and returns false when either argument is null.
     */
    private boolean isExist(NavigationModel model, List<NavigationModel> models) {
	if (model == null || models == null) {
	    return false;
	}
	for (NavigationModel m : models) {
	    if (m.id == model.id) {
		return true;
	    }
	}
	return false;
    }

}
