/*
 * Binds study dates to horizontal tabs. The tab at flagClick gets the selected background and
 * every other tab gets the plain one.
 */
package com.garrenex.erobot.ui.more.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.logic.more.model.StudyDate;

import java.util.List;

public class HorizontalListAdapter extends BasicAdapter<StudyDate> {
    /**
     * Index of the highlighted tab; 0 highlights the first tab until it is set to something else.
     */
    private int flagClick = 0;

    public int getFlagClick() {
        return flagClick;
    }

    /**
     * Only stores the index. Rows pick it up the next time they are bound, so callers need to
     * refresh the list to see the change.
     */
    public void setFlagClick(int flagClick) {
        this.flagClick = flagClick;
    }

    private Context context;

    public HorizontalListAdapter(Context context, List<StudyDate> data,
                                 int resourceId) {
        super(context, data, resourceId);
        this.context = context;
    }

    @Override
    protected void getView(int position, View convertView) {
        StudyDate studyDate = getItem(position);
        final TextView tvDate = findViewById(convertView, R.id.tv_study_time);
        final LinearLayout ll = findViewById(convertView,
                R.id.ll_study_date_bg);
        // The two branches differ only in background. Text and colour are set only when the date
        // is non-empty; an empty date clears the text a recycled row still holds.
        tvDate.setText("");
        // Only one position can match, so at most one tab is highlighted; an index outside the
        // list highlights none.
        if (position == flagClick) {
            ll.setBackgroundResource(R.drawable.tab_select);
            if(!TextUtils.isEmpty(studyDate.getData())){
                tvDate.setTextColor(context.getResources().getColor(R.color.white));
                tvDate.setText(studyDate.getData());
            }
        } else {
            ll.setBackgroundResource(R.drawable.tab_li);
            if(!TextUtils.isEmpty(studyDate.getData())){
                tvDate.setTextColor(context.getResources().getColor(R.color.white));
                tvDate.setText(studyDate.getData());
            }
        }
    }
}
