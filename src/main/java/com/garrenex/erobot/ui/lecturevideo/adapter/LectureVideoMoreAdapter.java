/*
 * Builds one row per video of a knowledge point, showing the video name, the knowledge-point title
 * and a grid of question numbers. Taps on the row and on the grid cells go to the same
 * OptListener, which tells them apart by view id.
 */
package com.garrenex.erobot.ui.lecturevideo.adapter;

import android.content.Context;
import android.view.View;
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

public class LectureVideoMoreAdapter extends BasicAdapter<KnowledgeVideoInfo> {
	/**
	 * The same knowledge-point name is shown on every row.
	 */
	private String kName;
	/**
	 * 适配器监听
	 */
	public OptListener optListener;

	public LectureVideoMoreAdapter(Context context,
			List<KnowledgeVideoInfo> group, int resourceId) {
		super(context, group, resourceId);
	}


	public void setKName(String kName) {
		this.kName = kName;
	}

	/**
	 * #description 设置响应监听 #param @param optListener 监听 #return返回结果
	 */

	public void setOptListener(OptListener optListener) {
		this.optListener = optListener;
	}


	@Override
	protected void getView(int position, View convertView) {
		final KnowledgeVideoInfo info = getItem(position);
		View layView = ViewHolderUtil.get(convertView, R.id.video_lay);
		TextView videoName = (TextView) ViewHolderUtil.get(convertView,
				R.id.video_name_text);
		NoScrollGridView noScrollGridView = (NoScrollGridView) ViewHolderUtil
				.get(convertView, R.id.item_gridview);
		videoName.setText(info.getVideoName());
		layView.setOnClickListener(new View.OnClickListener() {//打开视频按钮
			
			@Override
			public void onClick(View v) {
				
				// Sends this row's KnowledgeVideoInfo, captured when the row is bound.
				optListener.onOptClick(v,info);
				
			}
		});
		// qAmount is the number of questions: 3 gives [1, 2, 3], and 0 gives an empty grid.
		if (info.getqAmount() >= 0) {
			 List<Integer> intlist = new ArrayList<Integer>();
             for (int i = 0; i < info.getqAmount(); i++) {
                 intlist.add(i + 1);
             }
			// A new grid adapter is built on every bind. Cells are 30 dp converted to pixels, and
			// the video id lets the grid keep its done marks separate for each video.
			GridViewAdapter gridAdapter = new GridViewAdapter(
					mContext, intlist,
					R.layout.activity_ledge_video_gridview_item,
					APKUtil.dip2px(mContext, 30.0F),
					info.getVideoId());
			gridAdapter.setOptListener(optListener);
			noScrollGridView.setAdapter(gridAdapter);

		}
		TextView tvKName=(TextView)ViewHolderUtil.get(convertView,R.id.title_know_text);
		tvKName.setText(kName);
		
	}
}
