/*
 * Shows a two-level list of types in an ExpandableListView and reports the picked TypeModel to
 * listener. setTypes builds the adapter and the click handlers on its first call and later only
 * swaps the data. A group with no children is itself the choice; otherwise a child is. The
 * constructor inflates the layout through init, so contentView exists before setTypes runs.
 */
package pj.ahnw.gov.activity.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.TypeTwoAdapter;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;

public class TwoTypeController extends BaseRightTypeController{
	private ExpandableListView typeELV;
	private TypeTwoAdapter adapter;
	private List<TypeModel> singleChilds;
	private List<TypeModel> fathersList;
	private List<List<TypeModel>> childsList;
	private TypeModel type;
	public TwoTypeController() {
		init(R.layout.type_two);
	}
	
	@Override
	public void setTypes(final List<TypeModel> fathers, final List<List<TypeModel>> childs) {
		// Kept in fields because the click handlers read them at click time, so they follow the
		// lists from the latest setTypes call.
		fathersList = fathers;
		childsList = childs;
		if(adapter == null) {
			typeELV = (ExpandableListView)contentView.findViewById(R.id.elv_type_two);
			adapter = new TypeTwoAdapter(fathers, childs);
			typeELV.setAdapter(adapter);
			typeELV.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View view,
						int groupPosition, long id) {
					// 没有子类时直接选中父类
					singleChilds = childsList.get(groupPosition);
					// A group that has children only expands or collapses, and the listener is not
					// called.
					if(singleChilds.size() == 0) {
						type = fathersList.get(groupPosition);
						if(listener != null) {
							listener.onTypeSelected(type);
						}
					}
					// Returning false lets the list carry out its default expand or collapse.
					return false;
				}
			});
			typeELV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View view,
						int groupPosition, int childPosition, long id) {
					singleChilds = childsList.get(groupPosition);
					type = singleChilds.get(childPosition);
					if(listener != null) {
						listener.onTypeSelected(type);
					}
					return false;
				}
			});
		} else {
			adapter.setAdapter(fathers, childs);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void init(int layoutId) {
		contentView = inflater.inflate(layoutId, null);
	}
	
	
	@Override
	public View getView() {
		return contentView;
	}
	
	
	
}
