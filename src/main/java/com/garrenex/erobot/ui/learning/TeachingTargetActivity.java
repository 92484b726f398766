/*
 * Fetches and shows the course content for one unit. init reads "unitId" and "startTime" from the
 * Intent, creates a LearningLogic bound to this screen and sets up a title bar with only the back
 * button visible. Data arrives through onResponse: an onLoading message triggers the request, and
 * a coursecontent message carries an InfoResult whose extra object is copied field by field into
 * nine TextViews. onDestroy unregisters the logic object again.
 */
package com.garrenex.erobot.ui.learning;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.learning.logic.LearningLogic;
import com.garrenex.erobot.logic.learning.model.CourseContentInfo;

/**
 * 教学目标、教学内容
 */
public class TeachingTargetActivity extends BasicActivity {

	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;
	@ViewInject(R.id.title_txt)
	private TextView titleText;
	@ViewInject(R.id.tv_schooltime)
	private TextView tvschoolTime;
	@ViewInject(R.id.tv_teach_schedule)
	private TextView tvteachSchedule;
	@ViewInject(R.id.tv_teaching_content)
	private TextView tvteachingContent;
	@ViewInject(R.id.tv_return_content)
	private TextView tvreturnContent;
	@ViewInject(R.id.tv_writing_homework)
	private TextView tvwritingHomework;
	@ViewInject(R.id.tv_preview_homework)
	private TextView tvpreviewHomework;
	@ViewInject(R.id.tv_prompt_content)
	private TextView tvpromptContent;
	@ViewInject(R.id.tv_result)
	private TextView tvresult;
	@ViewInject(R.id.tv_remark)
	private TextView tvremark;
	/**
	 * Created in init and unregistered in onDestroy; its results come back as Messages handled in
	 * onResponse.
	 */
	private LearningLogic learningLogic;
	private String unitId;
	private String startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaching_content);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister(learningLogic);
	}

	@Override
	protected void init() {
		super.init();
		learningLogic = new LearningLogic(this);
		// Keys match the extras LearningProgressThreeActivity sets in its teaching-target branch.
		unitId = getIntent().getStringExtra("unitId");
		startTime = getIntent().getStringExtra("startTime");

		// The shared title bar is configured by hand here: back drawable on the left, right button
		// removed from layout.
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		titleText.setText(getString(R.string.teaching_content));
		rightBtn.setVisibility(View.GONE);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});
	}

	@Override
	public void onResponse(Message msg) {
		super.onResponse(msg);
		switch (msg.what) {
			case R.id.onLoading://加载中
				// The request uses the unitId and startTime read in init, so init must have run
				// before this message is handled.
				learningLogic.getCourseContent(unitId, startTime);
				break;
			case R.id.coursecontent:
				// On failure only onFailure is called, and the text views keep whatever they
				// showed before.
				if (checkResponse(msg)) {
					onSuccess();
					InfoResult infoResult = (InfoResult) msg.obj;
					// The cast assumes a successful coursecontent result always carries a
					// CourseContentInfo as its extra object.
					CourseContentInfo contentInfo = (CourseContentInfo) infoResult.getExtraObj();
					tvschoolTime.setText(contentInfo.getSchoolTime());
					tvteachSchedule.setText(contentInfo.getTeachSchedule());
					tvteachingContent.setText(contentInfo.getTeachingContent());
					tvreturnContent.setText(contentInfo.getReturnContent());
					tvwritingHomework.setText(contentInfo.getWritingHomework());
					tvpreviewHomework.setText(contentInfo.getPreviewHomework());
					tvpromptContent.setText(contentInfo.getPromptContent());
					tvresult.setText(contentInfo.getResult());
					tvremark.setText(contentInfo.getRemark());

				} else {
					onFailure();
				}
				break;
		}
	}
}
