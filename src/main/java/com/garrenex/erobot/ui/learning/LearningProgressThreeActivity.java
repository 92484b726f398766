/*
 * Shows one unit picked from a weekly learning-progress record and opens the four kinds of content
 * for it. init reads the serialized LearningProgressInfo and a unit index from the launching
 * Intent, then builds a heading from the logged-in user's campus and class plus the unit's book
 * and unit name. The four content views all route to onClick, which plays a sound and opens the
 * matching screen keyed by the unit's id. The teaching-target screen also receives the record's
 * start time, and exercise training goes through QuestionActivity.actionStart with a Bundle
 * instead of Intent extras.
 */
package com.garrenex.erobot.ui.learning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.framework.ui.base.annotations.event.OnClick;
import com.garrenex.erobot.logic.learning.model.LearningProgressInfo;
import com.garrenex.erobot.logic.learning.model.UnitInfo;
import com.garrenex.erobot.ui.lecturevideo.LectureVideoActivity;
import com.garrenex.erobot.ui.question.QuestionActivity;

/**
 * 学习进度的单元内容
 * 1. 教学目标、2. 知识点分析、3. 习题训练、4. 教学视频
 */
public class LearningProgressThreeActivity extends BasicActivity implements View.OnClickListener {
	@ViewInject(R.id.child_title)
	private TextView childTitle;
	@ViewInject(R.id.knowledge_analysis)
	private TextView knowledgeAnalysis;
	/**
	 * The default instance is replaced in init by the "infos" Intent extra, so every later read
	 * sees the passed record.
	 */
	private LearningProgressInfo infos = new LearningProgressInfo();
	/**
	 * Index into infos.getUnitList(); the heading and all four click branches read the same unit
	 * through it.
	 */
	private int position;
	private int groupPosition;
	@ViewInject(R.id.teaching_target)
	private TextView teachtarget;
	@ViewInject(R.id.exercise_training)
	private TextView exerciseTraining;
	@ViewInject(R.id.lecture_video)
	private TextView lectureVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_progress_three);
	}

	@Override
	protected void init() {
		super.init();
		setTitleBar(true, getString(R.string.me_learning_progress), false);
		// Back button plays sound 3, where the content buttons play sound 2, then closes this
		// screen.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});

		infos = (LearningProgressInfo) getIntent().getSerializableExtra("infos");
		// A missing "position" extra defaults to 0, which selects the first unit in the list.
		position = getIntent().getIntExtra("position", 0);
		groupPosition = getIntent().getIntExtra("groupPosition", 0);

		// Heading is the four values joined by single spaces, e.g. campus "A", class "B", book
		// "C", unit "D" gives "A B C D".
		childTitle.setText(AppDroid.getInstance().getUserInfo().getuCampus() + " "
				+ AppDroid.getInstance().getUserInfo().getuClass() + " "
				+ infos.getUnitList().get(position).getBookName() + " "
				+ infos.getUnitList().get(position).getUnitName());
	}

	@Override
	@OnClick(value = {R.id.teaching_target, R.id.knowledge_analysis, R.id.exercise_training, R.id.lecture_video})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.teaching_target:
				SoundPoolPlay(2);
				Intent intentTarget = new Intent(this, TeachingTargetActivity.class);
				intentTarget.putExtra("unitId", infos.getUnitList().get(position).getUnitId());
				// Only this branch forwards startTime, which TeachingTargetActivity passes with
				// unitId when it requests course content.
				intentTarget.putExtra("startTime", infos.getStartTime());
				startActivity(intentTarget);
				break;
			case R.id.knowledge_analysis://知识点分析
				SoundPoolPlay(2);
				Intent intentKnowledge = new Intent(this, KnowLedgeAnalysisActivity.class);
				intentKnowledge.putExtra("unitId", infos.getUnitList().get(position).getUnitId());
				startActivity(intentKnowledge);
				break;
			case R.id.exercise_training:
				SoundPoolPlay(2);
				// Exercise training sends unit id, book name and unit name as Bundle strings so
				// QuestionActivity can start in its from-unit mode.
				Bundle args = new Bundle();
				args.putString("unitId", infos.getUnitList().get(position).getUnitId());
				args.putString("bookName", infos.getUnitList().get(position).getBookName());
				args.putString("unitName", infos.getUnitList().get(position).getUnitName());
				QuestionActivity.actionStart(this, QuestionActivity.ACTION_FROM_UNIT, args);
				break;
			case R.id.lecture_video:
				SoundPoolPlay(2);
				Intent intentLecture = new Intent(this, LectureVideoActivity.class);
				intentLecture.putExtra("unitId", infos.getUnitList().get(position).getUnitId());
				startActivity(intentLecture);
				break;
		}
	}
}
