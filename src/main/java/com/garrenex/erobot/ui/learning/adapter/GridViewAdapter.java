/*
 * Renders the question numbers of one video as 30dp tiles and remembers which ones were tapped. A
 * tap stores a key built from "0", the video id and the position in the shared Constants.strings
 * map, switches the tile's background and reports the position and video id to the OptListener.
 * getView checks that map on every bind, so the tapped look survives view reuse and new adapter
 * instances for the same video.
 */
package com.garrenex.erobot.ui.learning.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.util.APKUtil;
import com.garrenex.erobot.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频的题号
 * 对应 activity_ledge_video_gridview_item.xml
 */
public class GridViewAdapter extends BasicAdapter<Integer> {

	private OptListener optListener;
	private int width;
	private String videoId;

	public GridViewAdapter(Context context, List<Integer> data, int resourceId, int width, String videoId) {
		super(context, data, resourceId);
		this.width = width;
		this.videoId = videoId;
	}

	public void setOptListener(OptListener optListener) {
		this.optListener = optListener;
	}

	@Override
	protected void getView(final int position, final View convertView) {
		final TextView button = (TextView) ViewHolderUtil.get(convertView, R.id.tv_question_num);
		// 已点击过的题号显示为另一种背景
		if (Constants.strings.get("0" + videoId + position) != null) {
			button.setBackgroundResource(R.drawable.none4);
		} else {
			button.setBackgroundResource(R.drawable.none2);
		}
		// Tile size is fixed at 30dp by 30dp converted to pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(APKUtil.dip2px(mContext, 30), APKUtil.dip2px(mContext, 30));
		button.setLayoutParams(lp);
		button.setText("" + getItem(position));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored value is videoId followed by position; the lookup in getView ignores
				// it.
				Constants.strings.put("0" + videoId + position, videoId + position);
				button.setBackgroundResource(R.drawable.none4);
				List<Object> objects = new ArrayList<>();
				// Listeners receive a two-item list: index 0 is the zero-based position, index 1
				// the video id; the listener must be set before any tap.
				objects.add(position);
				objects.add(videoId);
				optListener.onOptClick(v, objects);
			}
		});
	}
}
