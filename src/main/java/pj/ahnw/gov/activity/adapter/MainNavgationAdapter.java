/*
 * Fills a grid of navigation tiles from NavigationModel entries and supports the reorder and
 * delete-selection modes that DragGridBaseAdapter requires. getView inflates a fresh tile on each
 * call. A tile shows its icon, with a count badge for most ids, and its title; in delete mode it
 * also shows a checkbox, and the tile at mHidePosition is hidden. reorderItems moves a model
 * within the list. setHideItem marks the hidden slot, redraws, and saves the whole list through
 * NavigationUtil's database service. changeSelectedPostion toggles positions in selectedIndexs,
 * which getView reads to tick checkboxes, and addNumToIcon paints a number onto an icon bitmap.
 */
package pj.ahnw.gov.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pj.ahnw.gov.R;
import pj.ahnw.gov.model.NavigationModel;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.widget.SquareLayout;
import pj.ahnw.gov.widget.draggridview.DragGridBaseAdapter;
import pj.ahnw.gov.widget.viewbadger.BadgeView;

public class MainNavgationAdapter extends BaseAdapter implements DragGridBaseAdapter {

    private Context context;
    private List<NavigationModel> models;
    private List<Integer> selectedIndexs;      //被选取的索引
    /**
     * -1 hides no tile, because positions start at 0.
     */
    private int mHidePosition = -1;
    /**
     * getView reads this flag; changing it shows nothing until the adapter is notified and
     * redraws.
     */
    public boolean isDeleteMode = false;
    /**
     * A value of 1 makes tile backgrounds fully transparent; any other value, including the
     * default 0 from the two-argument constructor, leaves them as they are.
     */
    private int tag;

    public MainNavgationAdapter(Context context, List<NavigationModel> models) {
        this.context = context;
        this.models = models;
    }

    public MainNavgationAdapter(Context context, List<NavigationModel> models, int tag) {
        this.context = context;
        this.models = models;
        this.tag = tag;
    }

    public int getCount() {
        return models != null ? models.size() : 0;
    }

    public Object getItem(int position) {
        return models == null || models.size() <= position ? null : models.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh tile on every call means a reused view never carries over a badge, INVISIBLE
        // state or background alpha from another position.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_main_nav, null);
        //导航图标
        ImageView iconBtn = (ImageView) contentView.findViewById(R.id.main_nav_image);
        SquareLayout squareLayout = (SquareLayout) contentView.findViewById(R.id.custom_navigation_item);
        if (1 == this.tag) {
            squareLayout.getBackground().setAlpha(0);
        }
        NavigationModel model = models.get(position);
        //这几个导航项不显示数字角标
        if (model.id != 2 && model.id != 6 && model.id != 13 && model.id != 9) {
            if (model.number == 0) {
                iconBtn.setImageResource(model.iconResid);
            } else {
                iconBtn.setImageResource(model.iconResid);
                BadgeView badge = new BadgeView(context, iconBtn);
                badge.setText("" + model.number);
                badge.show();
            }
        } else {
            iconBtn.setImageResource(model.iconResid);
        }
        //导航名字
        TextView nameTV = (TextView) contentView.findViewById(R.id.main_nav_tv);
        nameTV.setText(model.title);

        ImageView deleteCheckBox = (ImageView) contentView.findViewById(R.id.main_nav_select_image);
        // Outside delete mode the checkbox takes no space; in delete mode it starts unselected and
        // switches to selected when the position is in selectedIndexs.
        if (!isDeleteMode) {
            deleteCheckBox.setVisibility(View.GONE);
        } else {
            deleteCheckBox.setImageResource(R.drawable.selected_un);
            if (null != selectedIndexs && selectedIndexs.size() > 0) {
                for (int selectedIndex : selectedIndexs) {
                    if (selectedIndex == position) {
                        deleteCheckBox.setImageResource(R.drawable.selected);
                        break;
                    }
                }
            }

        }
        // INVISIBLE keeps the cell's space, so the other tiles stay in place while one is hidden.
        if (position == mHidePosition) {
            contentView.setVisibility(View.INVISIBLE);
        }
        return contentView;
    }


    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // Moves the item by swapping neighbours, which shifts each item in between one step.
        // Example: [A,B,C,D] from 0 to 2 gives [B,A,C,D] and then [B,C,A,D]. The models list must
        // allow set, and nothing is redrawn or saved here.
        NavigationModel temp = models.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(models, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(models, i, i - 1);
            }
        }
        models.set(newPosition, temp);
    }

    @Override
    public void setHideItem(int hidePosition) {
        // Each call redraws and writes the whole list to the database, so it also saves the order
        // that reorderItems left; passing -1 shows every tile again.
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
        // 此处保存导航在数据库中
        NavigationUtil.getDBService().saveAllNavigationModels(models);
    }

    public List<NavigationModel> getModels() {
        return models;
    }

    public void setModels(List<NavigationModel> models) {
        this.models = models;
    }

    /**
     * 改变选择的position
     *
     * @param position 被点击的位置
     * @return 当前选中的索引
     */
    public List<Integer> changeSelectedPostion(int position) {
        // Toggles a position: with [2,5], clicking 5 gives [2] and clicking 7 gives [2,7]. The
        // list is created on the first click, so getSelectedPostions returns null until then.
        if (selectedIndexs != null) {
            //判断是取消选择还是添加选择
            for (int i = 0; i < selectedIndexs.size(); i++) {
                if (selectedIndexs.get(i) == position) {
                    // remove takes the index i, not the stored value.
                    selectedIndexs.remove(i);
                    return selectedIndexs;
                }
            }
        } else {
            selectedIndexs = new ArrayList<Integer>();
        }
        selectedIndexs.add(position);
        return selectedIndexs;
    }

    /**
     * Returns the field itself, so changes made by the caller affect what getView ticks.
     */
    public List<Integer> getSelectedPostions() {
        return selectedIndexs;
    }

    /**
     * null is allowed; getView then treats every position as unselected.
     */
    public void setSelectedPostions(List<Integer> selectedIndexs) {
        this.selectedIndexs = selectedIndexs;
    }

    @Override
    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    /**
     * 给图标画上数字
     *
     * @param num 要显示的数值
     */
    public Bitmap addNumToIcon(int resId, int num) {
        // resId must name a resource that BitmapFactory can decode; a null bitmap would make
        // getWidth throw below.
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        // The stream can be closed once decoding has finished, because the bitmap no longer needs
        // it.
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //创建和bitmap大小相同的可变位图对象
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint();
        // The size of 15 matches the y of 15 used below, so the digits sit just inside the top
        // edge; x starts 10 pixels left of the right edge, for example 38 on a 48-wide icon.
        paint.setTextSize(15);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create("宋体", Typeface.BOLD));
        //测量文本的宽度
        paint.measureText(num + "");
        //以原位图的大小作为可变位图的大小
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //以bitmap创建Canvas画布
        Canvas canvas = new Canvas(newBitmap);
        //绘制图像到画布
        canvas.drawBitmap(bitmap, 0, 0, null);
        //把文本绘制到画布的右上角
        canvas.drawText(num + "", bitmap.getWidth() - 10, 15, paint);
        //保存并恢复画布状态
        canvas.save(Canvas.ALL_SAVE_FLAG);
        // The source bitmap is recycled after being drawn onto newBitmap; the caller owns the
        // returned bitmap.
        canvas.restore();
        //释放资源
        bitmap.recycle();
        //返回带有数字的新位图对象
        return newBitmap;
    }
}
