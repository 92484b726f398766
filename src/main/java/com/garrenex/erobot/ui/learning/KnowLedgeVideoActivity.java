/*
 * Lists the videos of one knowledge point in a pull-to-refresh list, under a title taken from the
 * point's name, and opens playback or question screens when a row is tapped. init reads the "kId"
 * and "kName" extras and sets up the title bar. A pull gesture and an onLoading message both call
 * LearningLogic.getKnowledgeVideo with kId. Replies arrive in onResponse under the knowledgevideo
 * id and fill one adapter, which is created on the first success and reused after that. The
 * adapter calls back into onOptClick, because this activity registers itself as its OptListener.
 */
package com.garrenex.erobot.ui.learning;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.learning.logic.LearningLogic;
import com.garrenex.erobot.logic.learning.model.KnowledgeVideoInfo;
import com.garrenex.erobot.ui.ccplay.MediaPlayActivity;
import com.garrenex.erobot.ui.learning.adapter.KnowLedgeVideoAdapter;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.ui.question.QuestionActivity;

import java.util.List;

/**
 * 知识点视频列表
 */
public class KnowLedgeVideoActivity extends BasicActivity implements OptListener {

	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;
	@ViewInject(R.id.title_txt)
	private TextView titleText;
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;
	@ViewInject(R.id.video_ledge_list)
	private PullToRefreshListView listView;

	private KnowLedgeVideoAdapter videoAdapter;

	private LearningLogic learningLogic;

	/**
	 * Knowledge point id from the "kId" extra, sent with every video request.
	 */
	private String kId;

	/**
	 * Knowledge point name from the "kName" extra; it sets the title and is handed to the adapter
	 * when the adapter is built.
	 */
	private String kName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ledge_video);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister(learningLogic);
	}

	@Override
	protected void init() {
		super.init();
		// Built before any request can be made, because the refresh listener and the onLoading
		// branch both call it.
		learningLogic = new LearningLogic(this);
		kId = getIntent().getStringExtra("kId");
		kName = getIntent().getStringExtra("kName");
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		titleText.setText(kName);
		rightBtn.setVisibility(View.GONE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				learningLogic.getKnowledgeVideo(kId);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Message msg) {
		super.onResponse(msg);
		switch (msg.what) {
		case R.id.knowledgevideo:
			// Ends the refresh indicator before the result is checked, so a failed request also
			// stops it.
			listView.onRefreshComplete();
			if (checkResponse(msg)) {
				onSuccess();
				InfoResult result = (InfoResult) msg.obj;
				List<KnowledgeVideoInfo> data = (List<KnowledgeVideoInfo>) result.getExtraObj();
				// Only the first successful reply builds the adapter with kName; later replies
				// just replace its list and notify it, so the kName given at creation stays in
				// place.
				if (videoAdapter == null) {
					videoAdapter = new KnowLedgeVideoAdapter(this, data, R.layout.activity_ledge_video_list_item, kName);
					videoAdapter.setOptListener(this);
					listView.setAdapter(videoAdapter);
				} else {
					videoAdapter.setDataSource(data);
					videoAdapter.notifyDataSetChanged();
				}

			} else {
				onFailure();
			}
			break;
		// Sends the same request as a pull refresh, with the same kId.
		case R.id.onLoading:
			learningLogic.getKnowledgeVideo(kId);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onOptClick(View view, Object obj) {
		switch (view.getId()) {
		case R.id.video_lay:
			SoundPoolPlay(2);
			// A video row passes its KnowledgeVideoInfo, whose URL and name are handed to
			// MediaPlayActivity.
			KnowledgeVideoInfo info = (KnowledgeVideoInfo) obj;
			MediaPlayActivity.actionStart(this, info.getVideoUrl(), info.getVideoName());
			break;
		case R.id.tv_question_num:
			SoundPoolPlay(2);
			// The row passes a list with the Integer question index at item 0 and the String video
			// id at item 1. Any other shape throws a ClassCastException, and a null index throws
			// when it is unboxed.
			List<Object> list = (List<Object>) obj;
			int qIndex = (Integer) list.get(0);
			String videoId = (String) list.get(1);
			Bundle bundle = new Bundle();
			bundle.putInt("qIndex", qIndex);
			bundle.putString("videoId", videoId);
			// QuestionActivity receives the index and the video id under "qIndex" and "videoId",
			// with the ACTION_FROM_VIDEO action.
			QuestionActivity.actionStart(this, QuestionActivity.ACTION_FROM_VIDEO, bundle);
			break;
		}
	}
}
