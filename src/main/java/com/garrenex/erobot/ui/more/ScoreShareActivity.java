/*
 * Displays the month and week statistics passed in the intent extras, together with a user line
 * and a grid of share targets. Both charts are filled once in init and then follow their scroll
 * views. Tapping a tile reads the tile's title, looks up its platform in the adapter's
 * platformsMap, and creates a ShareUtil for that platform and the sv_share ScrollView. That
 * ShareUtil is kept so onActivityResult can pass results back to it.
 */
package com.garrenex.erobot.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.more.model.StudyStatisticsInfo;
import com.garrenex.erobot.logic.more.model.WeekInfo;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;
import com.garrenex.erobot.ui.ShareUtil.ShareGridViewAdapter;
import com.garrenex.erobot.ui.ShareUtil.ShareUtil;
import com.garrenex.erobot.ui.more.view.MonthScrollView;
import com.garrenex.erobot.ui.more.view.MonthView;
import com.garrenex.erobot.ui.more.view.WeekScrollView;
import com.garrenex.erobot.ui.more.view.WeekView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享界面
 *
 */
public class ScoreShareActivity extends BasicActivity implements MonthScrollView.ScrollChanged ,WeekScrollView.ScrollWeekChanged{

	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;

	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;

	@ViewInject(R.id.title_txt)
	private TextView titleText;

	@ViewInject(R.id.month_view)
	private MonthView tableView;

	@ViewInject(R.id.scroll_view)
	private MonthScrollView tableScrollView;

	@ViewInject(R.id.gv_sharing)
	private GridView shareGridView;

	@ViewInject(R.id.sv_share)
	private ScrollView scrollView;

	@ViewInject(R.id.week_view)
	private WeekView weekView;

	/**
	 * Empty until init replaces them with the lists from the extras.
	 */
	private	List<StudyStatisticsInfo> chartInfos = new ArrayList<StudyStatisticsInfo>();
	private List<WeekInfo> weekInfos=new ArrayList<WeekInfo>();
	private List<String> shareList;
	private ShareGridViewAdapter gridViewAdapter;

	@ViewInject(R.id.tv_user_desc)
	private TextView tvUserDesc;

	/**
	 * Created anew on each tile tap. It is null before the first tap.
	 */
	private ShareUtil shareUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_sharing);
	}

	@Override
	protected void init() {
		super.init();
		// Must run before the adapter below is built, because the adapter reads shareList.
		initShareData();
		// Both keys are put by the share button in LearningStatisticsActivity; getExtras() is used
		// without a null check, so the extras must be present.
		chartInfos = (List<StudyStatisticsInfo>) getIntent().getExtras()
				.getSerializable("chartInfos");
		weekInfos=(List<WeekInfo>) getIntent().getExtras().getSerializable("weekChartInfos");

		gridViewAdapter = new ShareGridViewAdapter(this, shareList,R.layout.layout_sharing_gridview_item);
		shareGridView.setAdapter(gridViewAdapter);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		rightBtn.setVisibility(View.INVISIBLE);

		titleText.setText(getString(R.string.score_share));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});

		shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SoundPoolPlay(2);
				TextView titleView = (TextView) view.findViewById(R.id.tv_title);
				// The visible title is the lookup key, so tile labels must match the keys in
				// platformsMap.
				String title = titleView.getText().toString();
				
				shareUtil= new ShareUtil(ScoreShareActivity.this)
						.onItemViewShare(gridViewAdapter.platformsMap.get(title), scrollView);
			}
		});

		// The month scroll view calls back into this activity so the month chart follows it.
		tableScrollView.setScrollChanged(this);
		tableView.setChartInfos(chartInfos);
		// Both charts start at their left edge.
		tableView.scrollX(0);
		tableView.invalidate();

		weekView.setChartInfos(weekInfos);
		weekView.scrollX(0);
		weekView.invalidate();

		// Shows campus and name separated by a space, or the unknown string when no user is
		// stored.
		UserInfo userInfo = AppDroid.getInstance().getUserInfo();
		if (userInfo != null) {
			tvUserDesc.setText(userInfo.getuCampus() + " "
					+ userInfo.getuName());
		} else {
			tvUserDesc.setText(getString(R.string.unknown));
		}
	}

	
	
	/**
	 * Seven fixed tile titles in display order; each one is also looked up in platformsMap when
	 * tapped.
	 */
	private void initShareData(){
		shareList = new ArrayList<String>();
		shareList.add("\u5FAE\u4FE1");
		shareList.add("\u670b\u53cb\u5708");
		shareList.add("\u65b0\u6d6a\u5fae\u535a");
		shareList.add("QQ\u597d\u53cb");
		shareList.add("QQ\u7a7a\u95f4");
		shareList.add("\u77ed\u4fe1");
		shareList.add("\u90ae\u4ef6");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the ShareUtil created by the most recent tile tap. It is null
        // until a tile has been tapped, and then nothing is passed on.
        if (shareUtil != null) {
            shareUtil.authorizeCallBack(requestCode, resultCode, data);
        }
	}

	@Override
	public void ScrollChanged(int l, int t, int oldl, int oldt) {
		// Moves the month chart to the scroll view's horizontal offset.
		tableView.scrollX(l);
		tableView.invalidate();
	}
	@Override
	public void ScrollWeekChanged(int l, int t, int oldl, int oldt) {
		weekView.scrollX(l);
		weekView.invalidate();
		
	}
}
