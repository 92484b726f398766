/*
 * Shows each knowledge point of a unit as a numbered row of text.
 */
package com.garrenex.erobot.ui.lecturevideo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;
import com.garrenex.erobot.logic.learning.model.KnowledgeAnalysisInfo;
import com.garrenex.erobot.ui.learning.listener.OptListener;

import java.util.List;

public class LectureVideoAdapter extends BasicAdapter<KnowledgeAnalysisInfo> {
	public OptListener optListener;

	public LectureVideoAdapter(Context context,
			List<KnowledgeAnalysisInfo> group, int resourceId) {
		super(context, group, resourceId);
	}


	@Override
	protected void getView(int position, View convertView) {
		TextView parentText = (TextView) ViewHolderUtil.get(convertView,
				R.id.lecture_parent_text);
		// Numbering starts at 1: position 0 with name "Fractions" shows "1. Fractions". The +
		// operators run left to right, so 0 + 1 is added as numbers before the string is joined.
		parentText.setText(position + 1 + ". "
				+ getItem(position).getkName());

	}
}
