/*
 * Lists learning-progress weeks, labelling each record by its date interval and date description.
 * getView turns the interval 0 to 3 into a localized week name and writes it followed by the
 * description in parentheses.
 */
package com.garrenex.erobot.ui.learning.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;
import com.garrenex.erobot.logic.learning.model.LearningProgressInfo;

import java.util.List;

public class LearningProgressAdapter extends BasicAdapter<LearningProgressInfo> {
	public LearningProgressAdapter(Context context, List<LearningProgressInfo> data, int resourceId) {
		super(context, data, resourceId);
	}

	@Override
	protected void getView(final int position, View convertView) {
		TextView dataText = (TextView) ViewHolderUtil.get(convertView, R.id.title_date_desc);
		String week = null;
		// Interval mapping: 0 the week before last, 1 last week, 2 this week, 3 next week; any
		// other value leaves week null, which concatenation prints as "null".
		if (getItem(position).getDateInterval() == 0) {
			week = mContext.getString(R.string.week_before_last_week);
		} else if (getItem(position).getDateInterval() == 1) {
			week = mContext.getString(R.string.last_week);
		} else if (getItem(position).getDateInterval() == 2) {
			week = mContext.getString(R.string.week);
		} else if (getItem(position).getDateInterval() == 3) {
			week = mContext.getString(R.string.next_week);
		}
		// Example: interval 1 with description "X" shows the last-week string followed by "(X)".
		dataText.setText(week + "(" + getItem(position).getDateDesc() + ")");
	}
}
