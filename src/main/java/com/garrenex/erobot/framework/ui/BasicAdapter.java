/*
 * Base list adapter over a List held by reference. getView inflates a row only when the list view
 * has none to recycle, taking the layout from the single resourceId or from the view-type map, and
 * then always calls the subclass's getView(position, row) to fill it. Rows read through
 * findViewById cache their children in the row's tag.
 */
package com.garrenex.erobot.framework.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;

import java.util.List;
import java.util.Map;

/**
 * A list adapter over mData that inflates one row layout, or one layout per view type, and lets
 * subclasses fill the row in getView(position, row).
 */
public abstract class BasicAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    /**
     * Used only when itemTypeResourceMap is null.
     */
    private int resourceId;
    /** View type (the value getItemViewType returns) to row layout. */
    private Map<Integer, Integer> itemTypeResourceMap;

    public BasicAdapter(Context context, List<T> data, int resourceId) {
        mContext = context;
        mData = data;
        this.resourceId = resourceId;
    }

    public BasicAdapter(Context context, List<T> data, Map<Integer, Integer> itemTypeResourceMap) {
        mContext = context;
        mData = data;
        this.itemTypeResourceMap = itemTypeResourceMap;
    }

    /**
     * Null data counts as no rows.
     */
    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        // No null check here: position must be below getCount, which is 0 for null data.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the list changes.
        return position;
    }

    /**
     * Returns the live list, so changes to it show after notifyDataSetChanged.
     */
    public List<T> getDataSource() {
        return mData;
    }

    /**
     * Replaces the list and notifies the list view.
     */
    public void setDataSource(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * The map's keys are view types, not indexes (they may be 1 and 3 only), so the count is the
     * largest key plus one.
     */
    @Override
    public int getViewTypeCount() {
        // Trace: keys {1, 3} give max(1, 2) = 2, then max(2, 4) = 4 types; with no map the count
        // stays 1.
        int count = 1;
        if (itemTypeResourceMap != null) {
            for (int type : itemTypeResourceMap.keySet()) {
                count = Math.max(count, type + 1);
            }
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a map, every type getItemViewType returns must be one of its keys, and
            // BaseAdapter's default type is 0.
            int layoutId = itemTypeResourceMap == null ? resourceId
                    : itemTypeResourceMap.get(getItemViewType(position));
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        }
        // Runs for recycled rows as well, so the subclass must reset every view it touches.
        getView(position, convertView);
        return convertView;
    }

    /**
     * Fills the row for the item at position.
     */
    protected abstract void getView(int position, View convertView);

    /**
     * Finds a view in the row, cached per row.
     */
    protected <V extends View> V findViewById(View row, int id) {
        // The row's tag is taken by the cache, so a row whose tag is set elsewhere is searched on
        // every call.
        return ViewHolderUtil.<V>get(row, id);
    }
}
