/*
 * Result screen for a practice run on a single knowledge point. init() reads kId, kName, an
 * AnswerResult, the global id list and actionFrom from the intent. It fills the header with the
 * user and today's date, then shows the result's wrong question ids in an eight-column grid whose
 * cells open QuestionActivity in VIEW_WRONG mode. The string resource fromType picks the header
 * layout: "1" shows the class header and hides sharing, while "2" hides it and shows sharing only
 * when actionFrom is ACTION_FROM_KNOWLEDGE_OUT. exit() closes through the application and, in that
 * same case, broadcasts "OutProgressRefresh".
 */
package com.garrenex.erobot.ui.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.framework.ui.base.annotations.event.OnClick;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;
import com.garrenex.erobot.logic.question.model.AnswerResult;
import com.garrenex.erobot.ui.more.FallibleKnowledgeVideoActivity;
import com.garrenex.erobot.ui.question.adapter.StringIndexAdapter;
import com.garrenex.erobot.ui.question.view.NoScrollGridView;
import com.garrenex.erobot.util.APKUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 知识点练习结果Activity
 * 
 */
public class KAnswerResultActivity extends BasicActivity {

	/**
	 * 班级标题布局
	 */
	@ViewInject(R.id.class_lay)
	private View classLay;

	/**
	 * 班级底部
	 */
	@ViewInject(R.id.class_lay_line)
	private View classLayLine;

	/**
	 * 姓名文本view
	 */
	@ViewInject(R.id.name_text)
	private TextView nameText;

	/**
	 * 日期文本view
	 */
	@ViewInject(R.id.date_text)
	private TextView dateText;

	/**
	 * kName文本view
	 */
	@ViewInject(R.id.kName_text)
	private TextView kNameText;

	/**
	 * 分数文本view
	 */
	@ViewInject(R.id.score_text)
	private TextView scoreText;

	/**
	 * 年级文本view
	 */
	@ViewInject(R.id.grade_text)
	private TextView gradeText;

	/**
	 * 题目index
	 */
	@ViewInject(R.id.qId_list)
	private NoScrollGridView qIdList;

	private String kId;

	private String kName;

	private AnswerResult answerResult;

	private ArrayList<String> globalQIdList;

	/**
	 * Defaults to 0 when the extra is missing. It is compared with ACTION_FROM_KNOWLEDGE_OUT both
	 * in init() and in exit().
	 */
	public int actionFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_k_answer_result);
	}

	@Override
	protected void init() {
		super.init();
		setTitleBar(true, R.string.train_result, false);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		Intent intent = getIntent();
		kId = intent.getStringExtra("kId");
		kName = intent.getStringExtra("kName");
		answerResult = (AnswerResult) intent.getSerializableExtra("answerResult");
		globalQIdList = intent.getStringArrayListExtra("globalQIdList");
		actionFrom = intent.getIntExtra("actionFrom", 0);
		scoreText.setText(String.valueOf(answerResult.getScore()));
		UserInfo userInfo = AppDroid.getInstance().getUserInfo();
		nameText.setText(userInfo.getuName());
		gradeText.setText(userInfo.getuCampus() + " " + userInfo.getuClass());
		kNameText.setText(kName);
		dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		// Final so the grid click listener can pass the same list on to QuestionActivity.
		final ArrayList<String> wrongQIdList = answerResult.getWrongQIdList();
		StringIndexAdapter indexAdapter = new StringIndexAdapter(this, wrongQIdList, R.layout.layout_item_index, globalQIdList,
				kId);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// 计算得到列的宽度
		width -= APKUtil.dip2px(KAnswerResultActivity.this, 10f);
		int columnNums = 8;
		int horizontalSpacing = APKUtil.dip2px(KAnswerResultActivity.this, 10f);
		int columnWidth = (int) ((width - horizontalSpacing * (columnNums - 1)) / (columnNums * 1f));
		indexAdapter.setColumnWidth(columnWidth);
		qIdList.setAdapter(indexAdapter);
		// The adapter is set even for a null or empty list; the grid is then only hidden.
		if (wrongQIdList == null || wrongQIdList.size() == 0) {
			qIdList.setVisibility(View.GONE);
		}
		qIdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SoundPoolPlay(2);
				Bundle bundle = new Bundle();
				bundle.putInt("qIndex", position);
				bundle.putStringArrayList("wrongQIdList", wrongQIdList);
				// The same kId + "_" + index shape that AnswerResultMoreActivity sends for
				// VIEW_WRONG.
				bundle.putString("globalQId", kId + "_" + position);
				QuestionActivity.onNewIntent(KAnswerResultActivity.this, QuestionActivity.VIEW_WRONG, bundle);
			}
		});
		// A fromType other than "1" or "2" leaves both header views and the share button as the
		// layout defines them.
		if (getString(R.string.fromType).equals("1")) {
			classLay.setVisibility(View.VISIBLE);
			classLayLine.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.GONE);
		} else if (getString(R.string.fromType).equals("2")) {
			classLay.setVisibility(View.GONE);
			classLayLine.setVisibility(View.GONE);
			// Shown under the same condition that makes exit() send "OutProgressRefresh"; keep
			// the two in step.
			if (actionFrom == QuestionActivity.ACTION_FROM_KNOWLEDGE_OUT) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setBackgroundResource(R.drawable.share_bg);
			} else {
				rightBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 页面进入视频页面
	 */
	private void intent2Video() {
		// Opens the video for the knowledge point this result belongs to, using the kId and kName
		// received in init().
		Intent intent = new Intent(KAnswerResultActivity.this, FallibleKnowledgeVideoActivity.class);
		intent.putExtra("kId", kId);
		intent.putExtra("kName", kName);
		startActivity(intent);
	}

	/**
	 * 进入相应的页面
	 * 
	 * @param view
	 */
	@OnClick({ R.id.title_left_btn, R.id.train_btn, R.id.video_btn, R.id.title_right_btn })
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			// The back key reaches exit() without this sound.
			SoundPoolPlay(3);
			exit();
			break;
		case R.id.video_btn:
			SoundPoolPlay(2);
			intent2Video();
			break;
		case R.id.train_btn:
			SoundPoolPlay(2);
			Bundle bundle = new Bundle();
			bundle.putInt("questionType", 1);
			QuestionActivity.onNewIntent(this, QuestionActivity.TRAIN_AGAIN, bundle);
			break;
		case R.id.title_right_btn:
			SoundPoolPlay(2);
			Intent intent = new Intent(this, ResultShareActivity.class);
			intent.putExtra("score", answerResult.getScore());
			intent.putExtra("highestScore", answerResult.getHighestScore());
			intent.putExtra("beatPercent", answerResult.getBeatPercent());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	};

	/**
	 * 退出
	 */
	private void exit() {
		// Closes through the application's finishActivity(1) rather than finish().
		AppDroid.getInstance().finishActivity(1);
		if (getString(R.string.fromType).equals("2") && (actionFrom == QuestionActivity.ACTION_FROM_KNOWLEDGE_OUT)) {
			sendBroadcast(new Intent("OutProgressRefresh"));
		}
	}
}
