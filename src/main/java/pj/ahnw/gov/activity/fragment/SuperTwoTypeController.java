/*
 * Shows two expandable category lists, headed 病虫害 (pests and diseases) and 杂草 (weeds). A tapped
 * child entry is reported to a SuperTwoTypeListener with the tag "crop" or "weeds". The first
 * setTypes call finds the views, wires the title toggles and click listeners, and creates both
 * adapters; later calls only reload the adapters. Every setTypes call replaces childsList1 and
 * childsList2, and child clicks resolve against those fields, so they use the latest data.
 */
package pj.ahnw.gov.activity.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.TypeTwoAdapter;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;

/**
 * 类型选择
 */
public class SuperTwoTypeController extends BaseRightTypeController {
	private TextView title1, title2;
	private ExpandableListView typeELV, typeELV2;
	private TypeTwoAdapter adapter, adapter2;
	private List<TypeModel> singleChilds1;
	private List<TypeModel> singleChilds2;
	private List<List<TypeModel>> childsList1, childsList2;
	private TypeModel type;
	private SuperTwoTypeListener sListener;

	/**
	 * Whether each list is hidden by its title toggle. Both start false, so the first tap on a
	 * title hides its list and the next tap shows it again.
	 */
	private boolean isFristGone = false;
	private boolean isSecondGone = false;

	public SuperTwoTypeController() {
		init(R.layout.type_supertwo);
	}

	@Override
	public void init(final int layoutId) {
		contentView = inflater.inflate(layoutId, null);
	}

	@Override
	public void setTypes(final List<TypeModel> fathers,
			final List<List<TypeModel>> childs,
			final List<TypeModel> fathersTwo,
			final List<List<TypeModel>> childsTwo) {
		childsList1 = childs;
		childsList2 = childsTwo;
		// Both adapters are created together, so this branch runs only on the first call; the else
		// branch keeps the existing views and listeners.
		if (adapter == null || adapter2 == null) {

			title1 = (TextView) contentView.findViewById(R.id.title1_tv);
			title2 = (TextView) contentView.findViewById(R.id.title2_tv);
			typeELV = (ExpandableListView) contentView
					.findViewById(R.id.elv_type_two);
			typeELV2 = (ExpandableListView) contentView
					.findViewById(R.id.elv_type_two2);
			title1.setText("病虫害");
			title2.setText("杂草");
			title1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (isFristGone) {
						typeELV.setVisibility(View.VISIBLE);
					} else {
						typeELV.setVisibility(View.GONE);
					}
					isFristGone = isFristGone ? false : true;
				}
			});
			title2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (isSecondGone) {
						typeELV2.setVisibility(View.VISIBLE);
					} else {
						typeELV2.setVisibility(View.GONE);
					}
					isSecondGone = isSecondGone ? false : true;
				}
			});
			adapter = new TypeTwoAdapter(fathers, childs);
			adapter2 = new TypeTwoAdapter(fathersTwo, childsTwo);

			typeELV.setAdapter(adapter);
			typeELV2.setAdapter(adapter2);

			typeELV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(final ExpandableListView arg0,
						final View arg1, final int groupPosition,
						final int childPosition, final long arg4) {
					// Positions index into the child lists stored by setTypes. For example, group
					// 0 and child 2 resolve to childsList1.get(0).get(2).
					singleChilds1 = childsList1.get(groupPosition);
					type = singleChilds1.get(childPosition);
					if (sListener != null) {
						sListener.onSuperTwoTypeSelected(type, "crop");
					}
					// Returning false leaves the click unconsumed, so the list's default handling
					// still runs.
					return false;
				}
			});
			typeELV2.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(final ExpandableListView arg0,
						final View arg1, final int groupPosition,
						final int childPosition, final long arg4) {
					singleChilds2 = childsList2.get(groupPosition);
					type = singleChilds2.get(childPosition);
					if (sListener != null) {
						sListener.onSuperTwoTypeSelected(type, "weeds");
					}
					return false;
				}
			});
		} else {
			adapter.setAdapter(fathers, childs);
			adapter.notifyDataSetChanged();

			adapter2.setAdapter(fathersTwo, childsTwo);
			adapter2.notifyDataSetChanged();
		}

	}

	@Override
	public View getView() {
		return contentView;
	}

	public interface SuperTwoTypeListener {
		public void onSuperTwoTypeSelected(TypeModel type, String typeStr);
	}

	public void setSListener(final SuperTwoTypeListener sListener) {
		this.sListener = sListener;
	}

}
