/*
 * Menu for one error-prone knowledge point chosen in FalliblePointsActivity, titled with its name.
 * Its three entries open the point's analysis screen, the user's wrong questions for it, or its
 * teaching-target questions. Each entry passes on the kId, kName and kContent extras from the
 * intent as it needs them.
 */
package com.garrenex.erobot.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.framework.ui.base.annotations.event.OnClick;
import com.garrenex.erobot.ui.question.QuestionActivity;

public class FalliblePointsActivityMoreActivity extends BasicActivity 
implements View.OnClickListener
{

	@ViewInject(R.id.title_txt)
	private TextView titleText;

	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;

	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;

	@ViewInject(R.id.child_title)
	private TextView childTitle;

	private String kId;
	private String kName;
	/**
	 * Passed on only to the analysis screen; the two QuestionActivity entries do not use it.
	 */
	private String kContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fallible_points_activity_more);
	}

	@Override
	protected void init() {
		super.init();
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});
		titleText.setText(getString(R.string.fallible_points));

		rightBtn.setVisibility(View.GONE);
		kId = getIntent().getStringExtra("kId");
		kName = getIntent().getStringExtra("kName");
		kContent = getIntent().getStringExtra("kContent");
		
		childTitle.setText(kName);
	}
	
	/**
	 * The annotation lists the three view ids that this handler's switch covers.
	 */
	@OnClick({ R.id.konwledge_id, R.id.my_fallible_question,R.id.teaching_target })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.konwledge_id:
			SoundPoolPlay(2);
			Intent intentKnowledge = new Intent(FalliblePointsActivityMoreActivity.this,
					FallibleAnalysisActivity.class);
			// 跳转到知识点分析界面
			intentKnowledge.putExtra("kId", kId);
			// No intentFrom is added, so FallibleAnalysisActivity treats it as 0 and opens
			// FallibleKnowledgeVideoActivity.
			intentKnowledge.putExtra("kName", kName);
			intentKnowledge.putExtra("kContent", kContent);
			startActivity(intentKnowledge);
			break;
		case R.id.my_fallible_question:
			SoundPoolPlay(2);
			// The wrong-question mode gets only kId, while the teaching-target mode below also
			// gets kName.
			Bundle bundle = new Bundle();
			bundle.putString("kId", kId);
			QuestionActivity.actionStart(this, QuestionActivity.ACTION_FROM_WRONG_KNOWLEDGE, bundle);
			break;
		case R.id.teaching_target:
			SoundPoolPlay(2);
			Bundle bundles = new Bundle();
			bundles.putString("kId", kId);
			bundles.putString("kName", kName);
			QuestionActivity.actionStart(this, QuestionActivity.ACTION_FROM_KNOWLEDGE, bundles);
			break;
		}
	}
}
