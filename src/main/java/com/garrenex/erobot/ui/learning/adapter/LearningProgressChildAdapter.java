/*
 * Lists the units of a progress record with a one-based index. Each row shows the logged-in user's
 * campus and class followed by the unit's book and unit name, joined by single spaces.
 */
package com.garrenex.erobot.ui.learning.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;
import com.garrenex.erobot.logic.learning.model.UnitInfo;

import java.util.List;

public class LearningProgressChildAdapter extends BasicAdapter<UnitInfo> {
	public LearningProgressChildAdapter(Context context, List<UnitInfo> data, int resourceId) {
		super(context, data, resourceId);
	}

	@Override
	protected void getView(int position, View convertView) {
		TextView campusClass = (TextView) ViewHolderUtil.get(convertView, R.id.campus_class_text);
		TextView indexLeft = (TextView) findViewById(convertView, R.id.index_left);
		// Same text format as the heading of LearningProgressThreeActivity, so a row and the
		// screen it leads to show matching titles.
		campusClass.setText(AppDroid.getInstance().getUserInfo().getuCampus() + " "
				+ AppDroid.getInstance().getUserInfo().getuClass() + " "
				+ getItem(position).getBookName() + " "
				+ getItem(position).getUnitName());
		// Displayed index is one-based: the first unit, position 0, shows "1".
		indexLeft.setText((position + 1) + "");
	}
}
