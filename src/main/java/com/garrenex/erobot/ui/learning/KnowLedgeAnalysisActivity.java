/*
 * Shows the knowledge-point analysis for one unit in a pull-to-refresh list and sends taps on its
 * rows to video playback or question screens. init sets up the title bar and reads the "unitId"
 * intent extra; a pull gesture and an onLoading message both ask LearningLogic for the analysis of
 * that unit. Replies come back through onResponse under the knowledgeandlysis id. There the list
 * is bound to one adapter, which is built on the first success and refilled after that. The
 * adapter reports row taps through onOptClick, because this activity registers itself as its
 * OptListener.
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
import com.garrenex.erobot.logic.learning.model.KnowledgeAnalysisInfo;
import com.garrenex.erobot.logic.learning.model.KnowledgeVideoInfo;
import com.garrenex.erobot.ui.ccplay.MediaPlayActivity;
import com.garrenex.erobot.ui.learning.adapter.KnowLedgeAnalysisAdapter;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.ui.question.QuestionActivity;

import java.util.List;

/**
 * 知识点分析
 */
public class KnowLedgeAnalysisActivity extends BasicActivity implements OptListener {

	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;
	@ViewInject(R.id.title_txt)
	private TextView titleText;
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;
	@ViewInject(R.id.knowledge_analysis_list)
	private PullToRefreshListView listView;

	private KnowLedgeAnalysisAdapter analysisAdapter;

	private LearningLogic learningLogic;

	/**
	 * Read from the "unitId" extra in init and sent with every analysis request; if the extra is
	 * absent it is null, and that null is passed on unchanged.
	 */
	private String unitId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_analysis);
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
		unitId = getIntent().getStringExtra("unitId");
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});
		titleText.setText(getString(R.string.knowledge_analysis));
		rightBtn.setVisibility(View.GONE);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				learningLogic.getKnowledgeAnalysis(unitId);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Message msg) {
		super.onResponse(msg);
		switch (msg.what) {
		case R.id.knowledgeandlysis:
			// Stops the pull-to-refresh indicator before the result is checked, so it also stops
			// when the request fails.
			listView.onRefreshComplete();
			if (checkResponse(msg)) {
				onSuccess();
				InfoResult result = (InfoResult) msg.obj;
				List<KnowledgeAnalysisInfo> data = (List<KnowledgeAnalysisInfo>) result.getExtraObj();
				// Only the first successful reply builds the adapter and attaches this activity as
				// its listener; later replies swap in the new list and notify it, so the same
				// adapter stays on the list.
				if (analysisAdapter == null) {
					analysisAdapter = new KnowLedgeAnalysisAdapter(this, data, R.layout.activity_knowledge_analysis_list_item);
					analysisAdapter.setOptListener(this);
					listView.setAdapter(analysisAdapter);
				} else {
					analysisAdapter.setDataSource(data);
					analysisAdapter.notifyDataSetChanged();
				}

			} else {
				onFailure();
			}
			break;
		// Sends the same request as a pull refresh, with the same unitId.
		case R.id.onLoading:
			learningLogic.getKnowledgeAnalysis(unitId);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onOptClick(View view, Object obj) {
		switch (view.getId()) {
		case R.id.video_lay:
			SoundPoolPlay(2);
			KnowledgeVideoInfo info = (KnowledgeVideoInfo) obj;
			MediaPlayActivity.actionStart(this, info.getVideoUrl(), info.getVideoName());
			break;
		case R.id.tv_question_num:
			SoundPoolPlay(2);
			// A question tap passes a list with the question index as an Integer at item 0 and the
			// video id as a String at item 1. Any other shape throws a ClassCastException, and a
			// null index throws when it is unboxed.
			List<Object> list = (List<Object>) obj;
			int qIndex = (Integer) list.get(0);
			String videoId = (String) list.get(1);
			Bundle bundle = new Bundle();
			bundle.putInt("qIndex", qIndex);
			bundle.putString("videoId", videoId);
			// The index and the video id go to QuestionActivity in a Bundle under "qIndex" and
			// "videoId", with the ACTION_FROM_VIDEO action.
			QuestionActivity.actionStart(this, QuestionActivity.ACTION_FROM_VIDEO, bundle);
			break;
		}
	}
}
