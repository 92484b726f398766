/*
 * Binds one knowledge-point video row headed by a fixed knowledge name given at construction. Each
 * row shows that name, the video's name, and a grid of question numbers 1 to qAmount built by
 * GridViewAdapter with a width derived from the screen. A tap on the row reports the
 * KnowledgeVideoInfo to the OptListener, and the same listener is passed to the grid so number
 * taps arrive with the video id and position.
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
 */
public class KnowLedgeVideoAdapter extends BasicAdapter<KnowledgeVideoInfo> {

	public OptListener optListener;
	/**
	 * Same title text for every row, as the adapter serves the videos of one knowledge point.
	 */
	public String kname;

	public KnowLedgeVideoAdapter(Context context, List<KnowledgeVideoInfo> data, int resourceId, String kname) {
		super(context, data, resourceId);
		this.kname = kname;
	}

	public void setOptListener(OptListener optListener) {
		this.optListener = optListener;
	}

	@Override
	protected void getView(final int position, View convertView) {

		final KnowledgeVideoInfo knowledgeVideoInfo = getItem(position);
		View layView = ViewHolderUtil.get(convertView, R.id.video_lay);
		final TextView videoName = (TextView) ViewHolderUtil.get(convertView, R.id.video_name_text);
		final TextView titleName = (TextView) ViewHolderUtil.get(convertView, R.id.title_know_text);
		// The title is rewritten on each bind so a reused row view shows this adapter's name.
		titleName.setText(kname);
		final NoScrollGridView noScrollGridView = (NoScrollGridView) ViewHolderUtil.get(convertView, R.id.item_gridview);
		// Zero questions give an empty grid; a negative amount leaves the grid block unrun.
		if (knowledgeVideoInfo.getqAmount() >= 0) {
			List<Integer> integers = new ArrayList<Integer>();
			for (int i = 0; i < knowledgeVideoInfo.getqAmount(); i++) {
				// Values are the displayed numbers, one more than the position GridViewAdapter
				// reports on tap.
				integers.add(i + 1);
			}

			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// 75dp is taken off the display width for the space around the grid.
			width = width - APKUtil.dip2px(mContext, 75);

			int numColumns = 3;
			int hoizontalSpacing = APKUtil.dip2px(mContext, 5);
			// Example: display 720px, dip2px giving 150 for 75dp and 10 for 5dp: width 570, then
			// (570 - 20) / 3 = 183 after the float result is cut to int.
			int columnWidth = (int) (((width - hoizontalSpacing * 2) / (1.0f * numColumns)));

			final GridViewAdapter gridViewAdapter = new GridViewAdapter(mContext, integers, R.layout.activity_ledge_video_gridview_item, columnWidth, knowledgeVideoInfo.getVideoId());
			gridViewAdapter.setOptListener(optListener);
			noScrollGridView.setAdapter(gridViewAdapter);
		}
		videoName.setText(knowledgeVideoInfo.getVideoName());
		// Tapping the row area reports the video object itself; a listener left unset at bind time
		// stays unset for this row's tap.
		layView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optListener.onOptClick(v, knowledgeVideoInfo);
			}
		});

	}
}
