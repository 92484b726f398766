/*
 * Binds video items and passes taps on each row's video area, together with that row's item, to
 * the OptListener set through setOptListener.
 */
package com.garrenex.erobot.ui.more.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;
import com.garrenex.erobot.logic.learning.model.KnowledgeVideoInfo;
import com.garrenex.erobot.ui.learning.listener.OptListener;

import java.util.List;

public class FallibleVideoAdapter extends BasicAdapter<KnowledgeVideoInfo> {
    private int itemWidth = 0;

    private OptListener optListener;

    public FallibleVideoAdapter(Context context,
                                List<KnowledgeVideoInfo> data, int resourceId, int itemWidth) {
        super(context, data, resourceId);
        this.itemWidth = itemWidth;
    }

    /**
     * Must be called before any row is tapped, because the click handler calls the listener
     * directly.
     */
    public void setOptListener(OptListener optListener) {
        this.optListener = optListener;
    }

    @Override
    protected void getView(final int position, View convertView) {
        LinearLayout videoView = ViewHolderUtil.get(convertView,
                R.id.video_lay);

        // A new listener is set on every bind, so a recycled row reports the position it now shows
        // rather than the one it was first built for; position is final so the anonymous class can
        // capture it.
        videoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                optListener.onOptClick(v, getItem(position));
            }
        });

    }

}
