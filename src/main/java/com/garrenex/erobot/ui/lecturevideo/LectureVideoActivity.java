/*
 * Lists the knowledge points of one unit, given by the "unitId" intent extra, and opens
 * lectureVideoMoreActivity for the chosen point. Loading is asynchronous: both pull-to-refresh and
 * the framework's R.id.onLoading message call LearningLogic.getLectureVideo. The result arrives in
 * onResponse under R.id.lecturevideo, where the adapter is created on the first load and refilled
 * after that. Clicking a row passes that point's name and video list on as extras.
 */
package com.garrenex.erobot.ui.lecturevideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.ui.lecturevideo.adapter.LectureVideoAdapter;

import java.io.Serializable;
import java.util.List;

public class LectureVideoActivity extends BasicActivity implements
		OptListener {
	@ViewInject(R.id.video_lectrue_list)
	private PullToRefreshListView listView;// 每一个单元的列表
	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;
	@ViewInject(R.id.title_txt)
	private TextView titleText;
	private LearningLogic learningLogic;// 逻辑
	private LectureVideoAdapter lectureVideoAdapter;// 适配器
	/**
	 * Read once in init and reused for every reload.
	 */
	private String unitId;// 单元ID
	private Object object;
	private List<Object> questions;

	/**
	 * #description 创建活动 #param @param savedInstanceState 保存活动状态
	 * #return返回结果
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecture_video);
	}


	@Override
	protected void init() {
		super.init();
		learningLogic = new LearningLogic(this);
		unitId = getIntent().getStringExtra("unitId");
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		titleText.setText(getString(R.string.knowledge_video));
		rightBtn.setVisibility(View.GONE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});
		listView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh sends the same request as the first load; the list changes only when
				// onResponse handles the reply.
				learningLogic.getLectureVideo(unitId);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SoundPoolPlay(2);
				Intent intent = new Intent(LectureVideoActivity.this,
						lectureVideoMoreActivity.class);
				// The pull-to-refresh list counts its header row as position 0, so position - 1 is
				// the adapter index of the tapped knowledge point.
				intent.putExtra("kName", lectureVideoAdapter
						.getDataSource().get(position - 1).getkName());
				// The video list travels as a Serializable extra, so the list object must be
				// serializable for the next screen to read it back.
				intent.putExtra(
						"videoList",
						(Serializable) lectureVideoAdapter
								.getDataSource().get(position - 1)
								.getVideoList());
				startActivity(intent);
			}
		});
	}


	/**
	 * #description 销毁活动 #param #return返回结果
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the LearningLogic created in init, so it does not stay registered after the
		// screen is destroyed.
		unregister(learningLogic);
	}


	/**
	 * #description 获取响应结果 #param @param msg 消息 #return返回结果
	 */

	@Override
	public void onResponse(Message msg) {
		super.onResponse(msg);
		switch (msg.what) {
		case R.id.lecturevideo:
			// The refresh indicator is stopped before the result is checked, so it also stops when
			// the request fails.
			listView.onRefreshComplete();
			if (checkResponse(msg)) {
				onSuccess();
				InfoResult infoResult = (InfoResult) msg.obj;
				List<KnowledgeAnalysisInfo> infoList = (List<KnowledgeAnalysisInfo>) infoResult
						.getExtraObj();
				// The first reply creates the adapter and attaches it to the list; later replies
				// only replace its data and keep the same adapter.
				if (lectureVideoAdapter == null) {
					lectureVideoAdapter = new LectureVideoAdapter(this,
							infoList,
							R.layout.activity_lecture_video_parent_list_item);
					listView.setAdapter(lectureVideoAdapter);
				} else {
					lectureVideoAdapter.setDataSource(infoList);
				}
			} else {
				onFailure();
			}
			break;
		// The framework's loading message starts the same request as a pull-to-refresh.
		case R.id.onLoading:
			learningLogic.getLectureVideo(unitId);
			break;

		default:
			break;
		}
	}


	/**
	 * #description 用户操作的响应结果 #param @param v 响应视图 #param @param o 响应数据
	 * #return返回结果
	 */

	@Override
	public void onOptClick(View v, Object o) {
	}
}
