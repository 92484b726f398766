/*
 * Shows the score, highest score and beat percentage passed in by the result screens, together
 * with the user's campus and name, inside a region that can be shared. Tapping the right button
 * shares that region through a new ShareUtil, which is kept so onActivityResult can hand later
 * results back to it.
 */
package com.garrenex.erobot.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;
import com.garrenex.erobot.ui.ShareUtil.ShareUtil;

public class ResultShareActivity extends BasicActivity {
	/**
	 * Stays null until the first share tap; each tap replaces it with a new ShareUtil.
	 */
	private ShareUtil shareUtil;

	/**
	 * 分享范围view
	 */
	@ViewInject(R.id.share_lay_img)
	private View shareView;

	private int score;

	private int highestScore;

	private String beatPercent;

	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;

	/**
	 * 功能按钮
	 */
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;
	/**
	 * title文本view
	 */
	@ViewInject(R.id.title_txt)
	private TextView titleText;

	/**
	 * 最高评分文本view
	 */
	@ViewInject(R.id.highest_Score)
	private TextView highestText;

	/**
	 * 击败多少百分比文本view
	 */
	@ViewInject(R.id.beat_percent)
	private TextView beatText;

	/**
	 * 分数显示文本view
	 */
	@ViewInject(R.id.tv_score)
	private TextView scoreText;
	/**
	 * 用户描述文本view
	 */
	@ViewInject(R.id.tv_user_desc)
	private TextView tvUserDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_sharing);
	}

	@Override
	protected void init() {
		super.init();
		titleText.setText(getString(R.string.score_share));
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.share_bg);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(2);
				shareUtil = new ShareUtil(ResultShareActivity.this).onShareClick(shareView);
			}
		});
		// Missing int extras show as 0.
		score = getIntent().getIntExtra("score", 0);
		highestScore = getIntent().getIntExtra("highestScore", 0);
		beatPercent = getIntent().getStringExtra("beatPercent");
		highestText.setText("" + highestScore);
		// beatPercent is inserted as received; a missing extra makes string concatenation show
		// "null".
		beatText.setText("击败了" + beatPercent + "的对手");
		scoreText.setText("" + score);
		UserInfo userInfo = AppDroid.getInstance().getUserInfo();
		// Unlike the other result screens, this one handles a null user by showing the unknown
		// text.
		if (userInfo != null) {
			tvUserDesc.setText(userInfo.getuCampus() + " " + userInfo.getuName());
		} else {
			tvUserDesc.setText(getString(R.string.unknown));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result to the ShareUtil from the last share tap, if this screen made one.
		if (shareUtil != null) {
			shareUtil.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
