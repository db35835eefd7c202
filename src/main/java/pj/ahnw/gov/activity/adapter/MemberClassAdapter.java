/*
 * Binds a list of PackageModel entries to ListView rows that show each package's name and
 * introduction, reusing row views through a ViewHolder kept in each row's tag. It also implements
 * AbsListView.OnScrollListener with empty callbacks, so scrolling changes nothing here.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.model.PackageModel;

/**
 * 会员类别适配器
 */
public class MemberClassAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private List<PackageModel> packageModels;
    private Context context;
    private PackageModel model;
    private ListView lv;

    public MemberClassAdapter(List<PackageModel> packageModels, ListView lv) {
        this.packageModels = packageModels;
        // Rows are inflated from the application context, not from the list's own context.
        this.context = AhnwApplication.getContext();
        this.lv = lv;
        initImgIndexs = new TreeSet<Integer>(new Comparator<Integer>() {
            public int compare(Integer num1, Integer num2) {
                return num1 > num2 ? 1 : 0;
            }
        });
    }

    public int getCount() {
        // A null list counts as zero rows.
        return packageModels != null ? packageModels.size() : 0;
    }

    public Object getItem(int position) {
        // Only a null list yields null; an out-of-range position throws from List.get.
        return packageModels != null ? packageModels.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup arg2) {
        // A new row stores its holder in its tag, and a recycled row reads it back, so the view
        // lookups run once per row view.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_memberclass, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) contentView.findViewById(R.id.item_member_name_tv);
            holder.introduceTv = (TextView) contentView.findViewById(R.id.item_member_introduce_tv);
            holder.upgrade = (TextView) contentView.findViewById(R.id.item_member_upgrade_tv);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // Scratch field overwritten on each call; it has no meaning between calls.
        model = packageModels.get(position);
        holder.nameTv.setText(model.name);
        holder.introduceTv.setText(model.introduce);
        return contentView;
    }

    public List<PackageModel> getPackageModels() {
        return packageModels;
    }

    public void setPackageModels(List<PackageModel> packageModels) {
        this.packageModels = packageModels;
    }

    private boolean isFirstEnter = true;     //首次进入
    private int mVisibleItemCount;

    private int mFirstVisibleItem;

    private TreeSet<Integer> initImgIndexs;

    private static final int LOAD_SPAC = 5;

    /**
     * Both callbacks are empty, so no visible range is recorded.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {

    }

    /**
     * View references cached per row so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView upgrade;
        TextView introduceTv;
        TextView nameTv;
    }

    /**
     * Last holder used by getView; shared scratch, not per-row state.
     */
    private ViewHolder holder;
}
