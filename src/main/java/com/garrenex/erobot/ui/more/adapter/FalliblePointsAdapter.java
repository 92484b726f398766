/*
 * Binds ranked knowledge points: each row shows a one-based rank, the point's name and its wrong
 * percentage.
 */
package com.garrenex.erobot.ui.more.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;
import com.garrenex.erobot.logic.learning.model.KnowledgeAnalysisInfo;

import java.util.List;

public class FalliblePointsAdapter extends BasicAdapter<KnowledgeAnalysisInfo> {
    public FalliblePointsAdapter(Context context,
                                 List<KnowledgeAnalysisInfo> data, int resourceId) {
        super(context, data, resourceId);
    }

    @Override
    protected void getView(int position, View convertView) {
        TextView parent_textView = ViewHolderUtil.get(convertView,
                R.id.parent_item_text);
        TextView wrongText = ViewHolderUtil.get(convertView, R.id.wrong_text);
        TextView titleText = ViewHolderUtil.get(convertView,
                R.id.parent_item_headtext1);
        // Joined to an empty string because setText(int) would treat the number as a string
        // resource id; position 0 shows "1".
        titleText.setText(""+(position + 1));
        parent_textView.setText(getItem(position).getkName());
        // A getWrongPercent of 35 is shown as "35%".
        wrongText.setText(getItem(position).getWrongPercent() + "%");
    }

}
