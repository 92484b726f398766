/*
 * Lists knowledge points; each row shows a point's name and content above a non-scrolling list of
 * its analysis videos. Every bind builds a fresh KnowLedgeVideo2Adapter for that row and hands it
 * this adapter's OptListener, so taps on videos and on question numbers several levels down all
 * reach the same listener.
 */
package com.garrenex.erobot.ui.learning.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;
import com.garrenex.erobot.logic.learning.model.KnowledgeAnalysisInfo;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.ui.question.view.NoScrollListView;

import java.util.List;

/**
 * 知识点分析列表
 */
public class KnowLedgeAnalysisAdapter extends BasicAdapter<KnowledgeAnalysisInfo> {

	private OptListener optListener;

	public KnowLedgeAnalysisAdapter(Context context, List<KnowledgeAnalysisInfo> data, int resourceId) {
		super(context, data, resourceId);
	}

	/**
	 * Set this before rows are bound: getView copies the current listener into each nested
	 * adapter, so a later change does not reach rows already bound.
	 */
	public void setOptListener(OptListener option) {
		this.optListener = option;
	}

	@Override
	protected void getView(final int position, View convertView) {
		final KnowledgeAnalysisInfo info = getItem(position);
		TextView kName = (TextView) ViewHolderUtil.get(convertView, R.id.knowledge_name);
		TextView kContent = (TextView) ViewHolderUtil.get(convertView, R.id.knowledge_content);
		ImageView view = (ImageView) ViewHolderUtil.get(convertView, R.id.video_btn);
		final NoScrollListView scrollListView = (NoScrollListView) ViewHolderUtil.get(convertView, R.id.video_ledge_list);

		kName.setText(info.getkName());
		kContent.setText(info.getkContent());
		// A new nested adapter is built on every bind, so reused row views never keep the previous
		// item's video list.
		final KnowLedgeVideo2Adapter videoAdapter = new KnowLedgeVideo2Adapter(mContext, info.getKpParseVideoList(), R.layout.activity_ledge_video_list2_item);
		videoAdapter.setOptListener(optListener);
		scrollListView.setAdapter(videoAdapter);
	}
}
