/*
 * Provides a right-side panel holding a flat list of types that reports a tapped type to its
 * listener. The constructor inflates the layout through init. The first setTypes call finds the
 * list view and wires the adapter and click handler. Later calls only swap the adapter's data.
 */
package pj.ahnw.gov.activity.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.adapter.TypeSingleAdapter;
import pj.ahnw.gov.model.TypeModel;
import pj.ahnw.gov.widget.BaseRightTypeController;

public class SingleTypeController extends BaseRightTypeController {

	private ListView typeListView;
	private TypeSingleAdapter adapter;
	private List<TypeModel> types;
	private TypeModel type;

	public SingleTypeController() {
		// Runs init here, so contentView exists before setTypes looks up the list inside it.
		init(R.layout.type_single);
	}

	@Override
	public void setTypes(List<TypeModel> typeModels) {
		this.types = typeModels;
		// The list view, adapter and click handler are set up only once; a later call reuses them
		// and refreshes the data.
		if (adapter == null) {
			typeListView = (ListView) contentView
					.findViewById(R.id.lv_type_single);
			adapter = new TypeSingleAdapter(types);
			typeListView.setAdapter(adapter);
			typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Reads the types field, so after a later setTypes call the position maps into
					// the newest list.
					type = types.get(position);
					if (listener != null) {
						listener.onTypeSelected(type);
					}
				}
			});
		} else {
			adapter.setModels(types);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void init(int layoutId) {
		// Inflates with the base class's inflater and no parent, leaving attachment to whoever
		// shows getView.
		contentView = inflater.inflate(layoutId, null);
	}

	@Override
	public View getView() {
		return contentView;
	}

}
