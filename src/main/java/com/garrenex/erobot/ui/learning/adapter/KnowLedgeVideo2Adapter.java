/*
 * Binds one analysis video: its name, a tap on the row that reports the KnowledgeVideoInfo itself,
 * and a three-column grid of question numbers 1 to qAmount drawn by GridViewAdapter. The column
 * width comes from the screen width minus fixed margins. The same OptListener is passed into the
 * grid, so row taps and number taps reach one listener with different argument types.
 */
package com.garrenex.erobot.ui.learning.adapter;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;
import com.garrenex.erobot.logic.learning.model.KnowledgeVideoInfo;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.ui.question.view.NoScrollGridView;
import com.garrenex.erobot.util.APKUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点分析 视频列表
 * 对应 activity_ledge_video_list2_item.xml
 */
public class KnowLedgeVideo2Adapter extends BasicAdapter<KnowledgeVideoInfo> {

	public OptListener optListener;

	public KnowLedgeVideo2Adapter(Context context, List<KnowledgeVideoInfo> data, int resourceId) {
		super(context, data, resourceId);
	}

	public void setOptListener(OptListener optListener) {
		this.optListener = optListener;
	}

	@Override
	protected void getView(final int position, View convertView) {

		final KnowledgeVideoInfo knowledgeVideoInfo = getItem(position);
		View layView = ViewHolderUtil.get(convertView, R.id.video_lay);
		final TextView videoName = (TextView) ViewHolderUtil.get(convertView, R.id.video_name_text);
		final NoScrollGridView noScrollGridView = (NoScrollGridView) ViewHolderUtil.get(convertView, R.id.item_gridview);
		// A count of 0 gives an empty grid; a negative count skips the whole grid setup.
		if (knowledgeVideoInfo.getqAmount() >= 0) {
			List<Integer> integers = new ArrayList<Integer>();
			// Labels are one-based: qAmount 4 gives [1, 2, 3, 4], while GridViewAdapter reports
			// the zero-based position.
			for (int i = 0; i < knowledgeVideoInfo.getqAmount(); i++) {
				integers.add(i + 1);
			}

			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// Usable width is the display width minus 75dp of surrounding space.
			width = width - APKUtil.dip2px(mContext, 75);

			int numColumns = 3;
			int hoizontalSpacing = APKUtil.dip2px(mContext, 5);
			// Example: a 1080px display with dip2px giving 225 for 75dp and 15 for 5dp leaves 855,
			// then (855 - 30) / 3 = 275 px per column.
			int columnWidth = (int) (((width - hoizontalSpacing * 2) / (1.0f * numColumns)));

			final GridViewAdapter gridViewAdapter = new GridViewAdapter(mContext, integers, R.layout.activity_ledge_video_gridview_item, columnWidth, knowledgeVideoInfo.getVideoId());
			gridViewAdapter.setOptListener(optListener);
			noScrollGridView.setAdapter(gridViewAdapter);
		}
		videoName.setText(knowledgeVideoInfo.getVideoName());
		layView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row taps send the KnowledgeVideoInfo, while grid taps send a List, so the
				// listener tells them apart by argument type.
				optListener.onOptClick(v, knowledgeVideoInfo);
			}
		});

	}
}
