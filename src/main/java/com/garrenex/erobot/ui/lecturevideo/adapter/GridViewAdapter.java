/*
 * Fills a grid of numbered question buttons for one video and records which ones were opened in
 * the shared Constants.strings map. Each cell is a square of the given width. Tapping a cell marks
 * it as done and hands its position and the video id to the OptListener.
 */
package com.garrenex.erobot.ui.lecturevideo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * #description 选择题的gridView适配器
 */
public class GridViewAdapter extends BasicAdapter<Integer> {
	private int width;
	private OptListener optListener;
	private String videoId;

	/**
	 * #description gridAdapter适配器 #param @param context 上下文 #param @param group
	 * 数据源 #param @param resourceId 资源id #param @param width 每个item的宽度
	 */

	public GridViewAdapter(Context context, List<Integer> group, int resourceId,
			int width, String videoId) {
		super(context, group, resourceId);
		this.width = width;
		this.videoId = videoId;
	}

	/**
	 * #description 设置操作监听 #param @param optListener 操作监听 #return返回结果
	 */

	public void setOptListener(OptListener optListener) {
		this.optListener = optListener;
	}

	/**
	 * #description 填充数据 #param @param position #param @param convertView
	 */

	@Override
	protected void getView(final int position, View convertView) {
		final TextView button = (TextView) ViewHolderUtil.get(convertView,
				R.id.tv_question_num);
		// The done state is keyed by "1" + videoId + position, e.g. videoId "v7" at position 2
		// gives "1v72". Any non-null entry counts as done.
		if (Constants.strings.get("1" + videoId + position) != null) {// 被做过
			button.setBackgroundResource(R.drawable.none4);
		} else {// 未做
			button.setBackgroundResource(R.drawable.none2);
		}
		// Using the same width for both sides makes every cell square.
		button.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		button.setText("" + getItem(position));
		// 设置响应监听
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.strings.put("1" + videoId + position, videoId
						+ position);
				button.setBackgroundResource(R.drawable.none4);
				List<Object> arraylist = new ArrayList<Object>();
				// The list order is fixed: first the position (zero-based, one less than the
				// number shown), then videoId. The listener unpacks it by index.
				arraylist.add(position);
				arraylist.add(videoId);
				optListener.onOptClick(v, arraylist);
			}
		});

	}
}
