package pj.ahnw.gov.activity.adapter;

import android.content.Context;

/**
 * The simple Array wheel adapter
 *
 * @param <T>
 *            the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private T items[];

    /**
     * Constructor
     * 
     * @param context
     *            the current context
     * @param items
     *            the items
     */
    public ArrayWheelAdapter(Context context, T items[], int currentIndex) {
        super(context, currentIndex + "");
        this.items = items;
    }

    /**
     * Returns null outside 0 to length-1. CharSequence items are returned as they are, and other
     * items go through toString.
     */
    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
