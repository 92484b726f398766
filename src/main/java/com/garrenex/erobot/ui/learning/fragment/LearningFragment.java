/*
 * Shows one week of learning-progress data inside LearningProgressActivity, looking the week up by
 * the "index" argument. init reads the index, asks the host activity for that week's
 * LearningProgressInfo, and fills the week label, date text and centre image. Tapping the image
 * opens LearningProgressChildActivity with the same info object. onAttach must run before init,
 * because init uses the activity reference that onAttach stores.
 */
package com.garrenex.erobot.ui.learning.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicFragment;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.learning.model.LearningProgressInfo;
import com.garrenex.erobot.ui.learning.LearningProgressActivity;
import com.garrenex.erobot.ui.learning.LearningProgressChildActivity;

/**
 * 学情监测碎片
 */
public class LearningFragment extends BasicFragment {
	@ViewInject(R.id.week_text)
	private TextView weekText;
	@ViewInject(R.id.time_text)
	private TextView timeText;
	@ViewInject(R.id.view_lay)
	private LinearLayout viewLay;
	@ViewInject(R.id.center_img)
	private ImageView centerImg;// 趋势类型图片
	/**
	 * Week shown by this fragment; the same object is passed as the "infos" extra to the detail
	 * screen.
	 */
	private LearningProgressInfo progressInfo;// 学情监测数据对象;
	private LearningProgressActivity progressActivity;// 学情监测活动
	private int index;// 数据索引

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflate(inflater, container, R.layout.fragment_learning_progress, this);
	}


	@Override
	protected void init(View rootView) {
		super.init(rootView);
		Bundle bundle = getArguments();
		// If the arguments have no "index" key, this reads 0.
		index = bundle.getInt("index");
		progressInfo = progressActivity.progressInfo(index);
		setDataSource(progressInfo);// 设置数据
		centerImg.setOnClickListener(new View.OnClickListener() {// 查看详情按钮

					@Override
					public void onClick(View v) {
						progressActivity.SoundPoolPlay(2);
						Intent intent = new Intent(progressActivity,
								LearningProgressChildActivity.class);
						intent.putExtra("infos",progressInfo);
						startActivity(intent);
					}
				});
	}


	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The cast means the fragment can only be hosted by LearningProgressActivity; init and the
		// click handler both use this reference.
		progressActivity = (LearningProgressActivity) activity;// 初始化父类对象
	}


	/**
	 * #description 设置碎片 #param @param info 每一周的学情数据 #return返回结果
	 */

	public void setDataSource(LearningProgressInfo info) {
		String weekstrng = "";
		// dateInterval picks both the label and the image: 0 is the week before last, 1 last week,
		// 2 this week, 3 next week. Any other value leaves the label empty and the image as it
		// was.
		if (info.getDateInterval() == 0) {
			weekstrng = getString(R.string.week_before_last_week);
			centerImg.setImageResource(R.drawable.shangshangzhou);
		} else if (info.getDateInterval() == 1) {
			weekstrng = getString(R.string.last_week);
			centerImg.setImageResource(R.drawable.shangzhou);
		} else if (info.getDateInterval() == 2) {
			weekstrng = getString(R.string.week);
			centerImg.setImageResource(R.drawable.benzhou);
		} else if (info.getDateInterval() == 3) {
			weekstrng = getString(R.string.next_week);
			centerImg.setImageResource(R.drawable.xiazhou);
		}
		weekText.setText(weekstrng);
		timeText.setText(info.getDateDesc());
	}
}
