/*
 * Shows the videos of one knowledge point, received as the "kName" and "videoList" extras, and
 * responds to taps passed up by its adapters. The activity registers itself as the OptListener of
 * LectureVideoMoreAdapter, which also hands it to each row's question grid. onOptClick tells taps
 * apart by view id: a video row starts playback, and a question number opens QuestionActivity for
 * that video.
 */
package com.garrenex.erobot.ui.lecturevideo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.learning.model.KnowledgeVideoInfo;
import com.garrenex.erobot.logic.question.logic.QuestionLogic;
import com.garrenex.erobot.ui.ccplay.MediaPlayActivity;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.ui.lecturevideo.adapter.LectureVideoMoreAdapter;
import com.garrenex.erobot.ui.question.QuestionActivity;

import java.util.List;

public class lectureVideoMoreActivity extends BasicActivity implements
		OptListener {
	@ViewInject(R.id.lecture_video_listview)
	private ListView listView;
	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;
	@ViewInject(R.id.title_txt)
	private TextView titleText;
	private List<KnowledgeVideoInfo> videoList;
	private LectureVideoMoreAdapter lectureVideoMoreAdapter;// 适配器
	private QuestionLogic questionLogic;// 逻辑
	private List<Object> questions;

	/**
	 * #description 创建活动 #param @param savedInstanceState 保存活动状态
	 * #return返回结果
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecture_video_more);
	}


	@Override
	protected void init() {
		super.init();
		questionLogic = new QuestionLogic(this);
		leftBtn.setVisibility(View.VISIBLE);

		leftBtn.setBackgroundResource(R.drawable.back_bg);

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});
		titleText.setText(R.string.knowledge_video);
		rightBtn.setVisibility(View.GONE);
		// 获取传过来的知识点
		String kName = getIntent().getStringExtra("kName");
		// The list arrives as a Serializable extra and is cast without a check, so its element
		// type must match what the sender put in.
		videoList = (List<KnowledgeVideoInfo>) getIntent()
				.getSerializableExtra("videoList");// 获取传过来的视频列表信息
		lectureVideoMoreAdapter = new LectureVideoMoreAdapter(this,
				videoList, R.layout.activity_ledge_video_list_item);
		lectureVideoMoreAdapter.setKName(kName);// 设置知识点名称
		lectureVideoMoreAdapter.setOptListener(this);
		listView.setAdapter(lectureVideoMoreAdapter);
	}


	/**
	 * #description 用户操作的响应结果 #param @param v 响应视图 #param @param o 响应数据
	 * #return返回结果
	 */

	@Override
	public void onOptClick(View v, Object o) {
		switch (v.getId()) {
		// For a row tap the payload is that row's KnowledgeVideoInfo; its URL and name are passed
		// to MediaPlayActivity.
		case R.id.video_lay:
			SoundPoolPlay(2);
			KnowledgeVideoInfo info = (KnowledgeVideoInfo) o;
			MediaPlayActivity.actionStart(lectureVideoMoreActivity.this,
					info.getVideoUrl(), info.getVideoName());

			break;
		case R.id.tv_question_num:
			SoundPoolPlay(2);
			// For a question tap the payload is the two-item list from GridViewAdapter: the
			// zero-based position, then videoId.
			questions = (List<Object>) o;
			Bundle bundle = new Bundle();
			// qIndex is zero-based, so tapping the cell labelled 1 sends 0.
			bundle.putInt("qIndex", (Integer) questions.get(0));
			bundle.putString("videoId", (String) questions.get(1));
			// Opens QuestionActivity in ACTION_FROM_VIDEO mode, with the bundle holding qIndex and
			// videoId.
			QuestionActivity.actionStart(
					lectureVideoMoreActivity.this, QuestionActivity.ACTION_FROM_VIDEO, bundle);
			break;

		default:
			break;
		}

	}

}
