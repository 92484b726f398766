/*
 * Shows the result of a practice run on one book unit. init() reads the book and unit names, an
 * AnswerResult and a global question id list from the launching intent, then fills the header with
 * the current user and today's date. It splits the result into a correctly answered list and a
 * wrongly answered list, each with its own adapter tagged 0 or 1. Tapping a row opens the
 * knowledge video for that entry. The adapter's "more" button calls back into onOptClick, which
 * forwards the chosen list and every received extra to AnswerResultMoreActivity. The title buttons
 * go back, start training again or open ResultShareActivity.
 */
package com.garrenex.erobot.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.framework.ui.base.annotations.event.OnClick;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;
import com.garrenex.erobot.logic.question.model.AnswerResult;
import com.garrenex.erobot.logic.question.model.KnowledgeQuestion;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.ui.more.FallibleKnowledgeVideoActivity;
import com.garrenex.erobot.ui.question.adapter.KnowledgeQuestionAdapter;
import com.garrenex.erobot.ui.question.view.NoScrollListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 练习结果activity
 * 
 */
public class AnswerResultActivity extends BasicActivity implements OptListener {

	/**
	 * 答错列表
	 */
	@ViewInject(R.id.bad_list)
	private NoScrollListView badList;

	/**
	 * 答对列表
	 */
	@ViewInject(R.id.well_list)
	private NoScrollListView wellList;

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
	 * 分数文本view
	 */
	@ViewInject(R.id.score_text)
	private TextView scoreText;

	/**
	 * 年级班级文本view
	 */
	@ViewInject(R.id.grade_text)
	private TextView gradeText;

	/**
	 * 书名单元文本view
	 */
	@ViewInject(R.id.book_text)
	private TextView bookText;

	/**
	 * These fields are set once in init() from the launching intent and read later by the click
	 * handlers. onOptClick forwards them, and AnswerResultMoreActivity sends the same keys back
	 * when it returns here.
	 */
	private String bookName;

	private String unitName;

	private AnswerResult answerResult;

	private List<KnowledgeQuestion> wellKnowledgeList;

	private List<KnowledgeQuestion> badKnowledgeList;

	private ArrayList<String> globalQIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_result);
	}

	@Override
	protected void init() {
		super.init();
		setTitleBar(true, R.string.train_result, true);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		rightBtn.setBackgroundResource(R.drawable.share_bg);
		Intent intent = getIntent();
		bookName = intent.getStringExtra("bookName");
		unitName = intent.getStringExtra("unitName");
		// The intent must carry answerResult; its score is read on the next line, so a missing
		// extra fails here.
		answerResult = (AnswerResult) intent.getSerializableExtra("answerResult");
		globalQIdList = intent.getStringArrayListExtra("globalQIdList");
		scoreText.setText(String.valueOf(answerResult.getScore()));
		UserInfo userInfo = AppDroid.getInstance().getUserInfo();
		nameText.setText(userInfo.getuName());
		gradeText.setText(userInfo.getuCampus() + " " + userInfo.getuClass());
		bookText.setText(bookName + " " + unitName);
		// The date shown is the device date when this screen is built.
		dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		wellKnowledgeList = answerResult.getWellList();
		badKnowledgeList = answerResult.getBadList();
		// The last argument tags each adapter: 0 for the correct list and 1 for the wrong list.
		// onOptClick maps type 0 and type 1 back to these same lists, so the tags must stay paired
		// with them.
		wellList.setAdapter(new KnowledgeQuestionAdapter(this, wellKnowledgeList, R.layout.layout_item_knowledge_question,
				this, globalQIdList, 0));
		badList.setAdapter(new KnowledgeQuestionAdapter(this, badKnowledgeList, R.layout.layout_item_knowledge_question,
				this, globalQIdList, 1));
		wellList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SoundPoolPlay(2);
				// The position indexes the same list the adapter was built from in init().
				KnowledgeQuestion knowledgeQuestion = answerResult.getWellList().get(position);
				intent2Video(knowledgeQuestion);
			}
		});
		badList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SoundPoolPlay(2);
				KnowledgeQuestion knowledgeQuestion = answerResult.getBadList().get(position);
				intent2Video(knowledgeQuestion);
			}
		});
		// An empty or null list still gets an adapter and a listener; only the view is hidden.
		if (wellKnowledgeList == null || wellKnowledgeList.size() == 0) {
			wellList.setVisibility(View.GONE);
		}
		if (badKnowledgeList == null || badKnowledgeList.size() == 0) {
			badList.setVisibility(View.GONE);
		}
	}

	/**
	 * 页面进入视频页面
	 */
	private void intent2Video(KnowledgeQuestion knowledgeQuestion) {
		Intent intent = new Intent(AnswerResultActivity.this, FallibleKnowledgeVideoActivity.class);
		intent.putExtra("kId", knowledgeQuestion.getkId());
		intent.putExtra("kName", knowledgeQuestion.getkName());
		startActivity(intent);
	}

	/**
	 * 进入相应的页面
	 * 
	 * @param view
	 */
	@OnClick({ R.id.title_left_btn, R.id.train_btn, R.id.title_right_btn })
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			// exit() plays the back sound itself, so no sound is played here.
			exit();
			break;
		case R.id.train_btn:
			SoundPoolPlay(2);
			// 重新开始练习
			Bundle bundle = new Bundle();
			bundle.putInt("questionType", 1);
			// QuestionActivity.TRAIN_AGAIN with questionType 1 restarts the practice from this
			// screen.
			QuestionActivity.onNewIntent(this, QuestionActivity.TRAIN_AGAIN, bundle);
			break;
		case R.id.title_right_btn:
			SoundPoolPlay(2);
			Intent intent = new Intent(this, ResultShareActivity.class);
			// The share screen receives only these three values; ResultShareActivity reads them by
			// the same keys.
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
	public void onOptClick(View view, Object object) {
		switch (view.getId()) {
		case R.id.video_more_btn:
			SoundPoolPlay(2);
			// The map must hold "type" and "postion", with the key spelled exactly as the adapter
			// writes it. The "type" value is unboxed into an int, so a missing key throws.
			Map<String, Integer> map = (Map<String, Integer>) object;
			Intent intent = new Intent(this, AnswerResultMoreActivity.class);
			int type = map.get("type");
			intent.putExtra("postion", map.get("postion"));
			// Only the list matching the type is sent, under its own key; AnswerResultMoreActivity
			// reads the key that matches the same type value.
			if (type == 0) {
				intent.putExtra("wellKnowledgeList", (Serializable) wellKnowledgeList);
			} else if (type == 1) {
				intent.putExtra("badKnowledgeList", (Serializable) badKnowledgeList);
			}
			intent.putExtra("globalQIdList", globalQIdList);
			intent.putExtra("bookName", bookName);
			intent.putExtra("unitName", unitName);
			intent.putExtra("answerResult", answerResult);
			intent.putExtra("globalQIdList", globalQIdList);
			intent.putExtra("type", type);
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
	 * 
	 * 退出
	 */
	private void exit() {
		SoundPoolPlay(3);
		// Leaving goes through the application's finishActivity(2) rather than this activity's
		// finish().
		AppDroid.getInstance().finishActivity(2);
	};
}
