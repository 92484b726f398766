/*
 * Lists the videos for one knowledge point in a grid and plays the one tapped. The kId and kName
 * extras are read in init. On the R.id.onLoading message the videos for kId are requested, and the
 * R.id.knowledgevideo response builds a FallibleVideoAdapter sized by itemWidth. The adapter
 * reports taps back through onOptClick, which starts MediaPlayActivity with the chosen video's URL
 * and name.
 */
package com.garrenex.erobot.ui.more;

import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.learning.logic.LearningLogic;
import com.garrenex.erobot.logic.learning.model.KnowledgeVideoInfo;
import com.garrenex.erobot.ui.ccplay.MediaPlayActivity;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.ui.more.adapter.FallibleVideoAdapter;
import com.garrenex.erobot.util.APKUtil;

import java.util.List;

public class FallibleKnowledgeVideoActivity extends BasicActivity 
implements OptListener{

	@ViewInject(R.id.title_txt)
	private TextView titleText;

	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;

	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;

	@ViewInject(R.id.gridview_fallible)
	private GridView videoGrid;

	@ViewInject(R.id.fallible_knowledge_video_text)
	private TextView videoText;

	private FallibleVideoAdapter videoAdapter;

	private LearningLogic learningLogic;

	private String kId;
	
	private String kName;

	/**
	 * Pixel width given to each grid item. It is computed once in init from the screen width,
	 * before any adapter is built.
	 */
	private int itemWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fallible_knowledge_video);
	}

	@Override
	protected void init() {
		super.init();
		learningLogic = new LearningLogic(this);

		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});
		titleText.setText(getString(R.string.konwledge_video_text));

		rightBtn.setVisibility(View.GONE);
		kId = getIntent().getStringExtra("kId");
		kName = getIntent().getStringExtra("kName");
		videoText.setText(kName);
		
		// 动态获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// Leaves 35dp for spacing and splits the rest into four columns. If dip2px gives 105 on a
		// 1080-pixel screen, each item is (1080 - 105) / 4 = 243 pixels, with integer division
		// dropping any remainder.
		itemWidth = (screenWidth - APKUtil.dip2px(this, 35)) / 4;
	}

	@Override
	public void onResponse(Message msg) {
		super.onResponse(msg);
		switch (msg.what) {
		case R.id.knowledgevideo:
			if (checkResponse(msg)) {
				onSuccess();
				InfoResult infoResult = (InfoResult) msg.obj;
				@SuppressWarnings("unchecked")
				List<KnowledgeVideoInfo> videoInfos = (List<KnowledgeVideoInfo>) infoResult
						.getExtraObj();
				 // Each successful response builds a new adapter and replaces the grid's, rather
				 // than updating data in place.
				 videoAdapter = new FallibleVideoAdapter
						 (this, videoInfos, R.layout.activity_fallible_knowledge_video_girdview_item,itemWidth);
				videoAdapter.setOptListener(this);
				videoGrid.setAdapter(videoAdapter);
			}else {
				onFailure();
			}
			break;
		case R.id.onLoading:
			learningLogic.getKnowledgeVideo(kId);
			break;
		default:
			break;
		}
	}

	@Override
	public void onOptClick(android.view.View view, Object object) {
		// The adapter passes the tapped item's KnowledgeVideoInfo as object. Only taps on
		// R.id.video_lay start playback; other view ids do nothing.
		KnowledgeVideoInfo knowledgeVideoInfo = (KnowledgeVideoInfo) object;
		switch (view.getId()) {
		case R.id.video_lay:
			SoundPoolPlay(2);
			MediaPlayActivity.actionStart(this,
					knowledgeVideoInfo.getVideoUrl(),
					knowledgeVideoInfo.getVideoName());
			break;
		}
	}
}
