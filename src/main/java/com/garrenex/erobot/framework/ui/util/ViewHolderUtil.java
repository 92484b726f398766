/*
 * Per-row view lookup cache for list adapters, stored in the row's own tag as a SparseArray from
 * id to view.
 */
package com.garrenex.erobot.framework.ui.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up a row's child views once and keeps them in the row's tag.
 */
public class ViewHolderUtil {

    /**
     * Returns the view with the given id under row (row itself if it has the id), cached per row.
     * A row whose tag holds something else is searched without caching.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View row, int id) {
        Object tag = row.getTag();
        if (tag == null) {
            tag = new SparseArray<View>();
            // The first call on a row claims its empty tag for the cache.
            row.setTag(tag);
        } else if (!(tag instanceof SparseArray)) {
            return (T) row.findViewById(id);
        }
        SparseArray<View> holder = (SparseArray<View>) tag;
        View view = holder.get(id);
        if (view == null) {
            view = row.findViewById(id);
            if (view != null) {
                // Only found views are cached, so a missing id is searched again on each call.
                holder.put(id, view);
            }
        }
        return (T) view;
    }
}
