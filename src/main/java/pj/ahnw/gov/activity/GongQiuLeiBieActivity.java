/*
 * Shows a two-level category picker built from the list of TypeModel objects passed in the "list"
 * intent extra. Parent categories are derived from that list, and choosing a parent fills the
 * child list with its children. The activity keeps the current parent title, child title and child
 * typeid. A child tap or the confirm button sends these three values to the select listener held
 * by CallBackObject, and then the screen closes. Cancel, or lifting a touch above the
 * cancel/confirm bar, closes the screen without reporting.
 */
package pj.ahnw.gov.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.CustomChildAdapter;
import pj.ahnw.gov.activity.adapter.CustomParentAdapter;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.util.CallBackObject;

public class GongQiuLeiBieActivity extends Activity implements View.OnClickListener {

	private ListView parentTypeLV, childTypeLV;
	private CustomParentAdapter parentAdapter;
	private CustomChildAdapter childAdapter;
	private List<TypeModel> parentTypes;// 父分类
	private List<TypeModel> allModels;// 所有分类
	private List<TypeModel> currentChildTypes;// 当前的子分类
	private TextView confirm_tv, cancel_tv;
	private RelativeLayout gong_qiu_rl;
	private String childStyleName;// 小类的名称
	private String fatherStyleName;
	private String childId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gong_qiu_leibie_activity);
		initView();
		initData();

	}

	/**
	 * Starts with the first parent and its first child preselected, so confirming right away
	 * reports them. Any exception, including an empty parent list or an empty first child list, is
	 * swallowed and ends setup at that point.
	 */
	private void initData() {
		try {
			List<TypeModel> mylist = (List<TypeModel>) getIntent()
					.getSerializableExtra("list");
			allModels = mylist;

			parentTypes = TypeModel.getFathersFromAllTypes(allModels);
			parentAdapter = new CustomParentAdapter(parentTypes, false,
					parentTypeLV);
			parentTypeLV.setAdapter(parentAdapter);
			parentTypeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					parentAdapter.setSelectedPosition(position);
					currentChildTypes = TypeModel
							.getChildsFromByFather(allModels,
									parentTypes.get(position));
					setChilds(currentChildTypes);
					parentAdapter.notifyDataSetChanged();
					fatherStyleName = parentTypes.get(position).title;
					// Choosing a parent resets the reported child to its first child, or to null
					// when the parent has no children.
					childStyleName = currentChildTypes.isEmpty() ? null
							: currentChildTypes.get(0).title;
					childId = currentChildTypes.isEmpty() ? null
							: currentChildTypes.get(0).typeid;
				}
			});
			currentChildTypes = TypeModel.getChildsFromByFather(allModels,
					parentTypes.get(0));
			fatherStyleName = parentTypes.get(0).title;
			childStyleName = currentChildTypes.get(0).title;
			childId = currentChildTypes.get(0).typeid;
			setChilds(currentChildTypes);
		} catch (Exception e) {
		}
	}

	private void initView() {
		cancel_tv = (TextView) findViewById(R.id.cancel_tv);
		cancel_tv.setOnClickListener(this);
		parentTypeLV = (ListView) findViewById(R.id.parent_lv_custom_info);
		childTypeLV = (ListView) findViewById(R.id.child_lv_custom_info);
		confirm_tv = (TextView) findViewById(R.id.confirm_tv);
		confirm_tv.setOnClickListener(this);
		gong_qiu_rl = (RelativeLayout) findViewById(R.id.gong_qiu_rl);
		gong_qiu_rl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is compared with the top of the cancel/confirm bar, so only a release
				// above that bar closes the screen. Returning true consumes every touch on this
				// layout.
				int height = findViewById(R.id.cancel_sure_rl).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						finish();
					}
				}
				return true;
			}
		});
	}

	private void setChilds(List<TypeModel> childModels) {
		// The adapter and its listener are created only on the first call; later calls just swap
		// in the new children.
		if (childAdapter == null) {
			childAdapter = new CustomChildAdapter(childModels, false,
					childTypeLV);
			childTypeLV.setAdapter(childAdapter);
			childTypeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					// The adapter toggles the tapped child and returns it. Its selection flag is
					// then copied into the full list and the current child list by id, which also
					// updates the child name and id before they are reported.
					TypeModel changetypeModel = childAdapter
							.changeSelectStatus(position);
					changeSelectStatusForAll(changetypeModel);
					changeSelectStatusForChild(changetypeModel);
					childAdapter.setModels(currentChildTypes);
					childAdapter.notifyDataSetChanged();
					CallBackObject.getInstance()
							.getSelectFenLeiListenerl
							.OnSelect(fatherStyleName, childStyleName, childId);
					finish();
				}
			});
		} else {
			childAdapter.setModels(childModels);
			childAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the first model with a matching id is updated.
	 */
	private void changeSelectStatusForAll(TypeModel typeModel) {
		for (int i = 0; i < allModels.size(); i++) {
			if (typeModel.id.equals(allModels.get(i).id)) {
				allModels.get(i).isSelected = typeModel.isSelected;
				break;
			}
		}
	}

	private void changeSelectStatusForChild(TypeModel typeModel) {
		for (int i = 0; i < currentChildTypes.size(); i++) {
			if (typeModel.id.equals(currentChildTypes.get(i).id)) {
				currentChildTypes.get(i).isSelected = typeModel.isSelected;
				childStyleName = currentChildTypes.get(i).title;
				childId = currentChildTypes.get(i).typeid;
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_tv:
			finish();
			break;
		// Reports the currently tracked values, which are the first child of the chosen parent
		// unless a child was tapped.
		case R.id.confirm_tv:
			CallBackObject.getInstance().getSelectFenLeiListenerl
					.OnSelect(fatherStyleName, childStyleName, childId);
			finish();
			break;
		default:
			break;
		}
	}
}
