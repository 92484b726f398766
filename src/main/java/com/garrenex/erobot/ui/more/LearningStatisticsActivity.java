/*
 * Shows a learner's study statistics month by month: on the loading signal it requests the month
 * list, turns each returned entry into a label in a horizontal list, and then requests statistics
 * for the first month. Each statistics reply fills a month chart and a week chart. Non-empty
 * results are cached per list position, so clicking a month already loaded redraws from the cache
 * instead of asking again. Scroll callbacks move the charts in step with their scroll views, and
 * the share button hands the lists currently shown to ScoreShareActivity.
 */
package com.garrenex.erobot.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.more.logic.StudyStatisticsLogic;
import com.garrenex.erobot.logic.more.model.StudyDate;
import com.garrenex.erobot.logic.more.model.StudyInfo;
import com.garrenex.erobot.logic.more.model.StudyStatisticsInfo;
import com.garrenex.erobot.logic.more.model.WeekInfo;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;
import com.garrenex.erobot.ui.more.adapter.HorizontalListAdapter;
import com.garrenex.erobot.ui.more.view.HorizontalListView;
import com.garrenex.erobot.ui.more.view.MonthScrollView;
import com.garrenex.erobot.ui.more.view.MonthView;
import com.garrenex.erobot.ui.more.view.WeekScrollView;
import com.garrenex.erobot.ui.more.view.WeekView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description:学习统计
 */
public class LearningStatisticsActivity extends BasicActivity implements
		AdapterView.OnItemClickListener ,MonthScrollView.ScrollChanged ,WeekScrollView.ScrollWeekChanged
{

	@ViewInject(R.id.title_left_btn)
	private Button btnLeft;
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;
	/**
	 * Built only when the month list reply arrives, so month clicks depend on that reply having
	 * come first.
	 */
	private HorizontalListAdapter horizontalListAdapter;
	@ViewInject(R.id.horizontalListView_statistics)
	private HorizontalListView horizontalListView;
	@ViewInject(R.id.ll_top)
	private LinearLayout llTop;
	@ViewInject(R.id.ll_bottom)
	private LinearLayout llBottom;
	/**
	 * Replaced on every month click after the old instance is unregistered, so only the newest
	 * request can reach onResponse.
	 */
	private StudyStatisticsLogic studyStatisticsLogic;

	private MonthScrollView.ScrollChanged scrollChanged;
	private MonthView tableView;
	private MonthScrollView tableScrollView;
	private WeekView weekView;

	private UserInfo userInfo;
	private String data = "";
	private List<String> dates = new ArrayList<String>();
	/**
	 * One entry per month label, in reply order. A list position indexes this list and also keys
	 * both caches.
	 */
	private List<StudyDate> studyInfo = new ArrayList<StudyDate>();
	private List<StudyStatisticsInfo> chartInfos = new ArrayList<StudyStatisticsInfo>();
	private List<WeekInfo> weekChartInfos = new ArrayList<WeekInfo>();
	/**
	 * Month-chart data per list position, keyed by the position as a string. Only non-empty
	 * replies are stored here.
	 */
	private HashMap<String, List<StudyStatisticsInfo>> dataDays = new HashMap<String, List<StudyStatisticsInfo>>();
	/**
	 * Week-chart data, keyed and filled the same way as dataDays.
	 */
	private HashMap<String, List<WeekInfo>> weekinfos = new HashMap<String, List<WeekInfo>>();
	/**
	 * Position whose reply is awaited. It stays 0 until the first click, so the automatic first
	 * load is cached under position 0.
	 */
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_statistics);
	}

	@Override
	protected void init() {
		super.init();
		setTitleBar(true, getString(R.string.learning_ledge), true);
		btnLeft.setBackgroundResource(R.drawable.back_bg);
		rightBtn.setBackgroundResource(R.drawable.share_bg);
		horizontalListView.setOnItemClickListener(this);

		studyStatisticsLogic = new StudyStatisticsLogic(this);
        tableView = (MonthView) findViewById(R.id.tableview);
		tableScrollView = (MonthScrollView) findViewById(R.id.scroll_view);
		// Lets the month scroll view report horizontal scrolls back to this activity, which moves
		// the month chart.
		scrollChanged = this;
		tableScrollView.setScrollChanged(scrollChanged);
		weekView=(WeekView) findViewById(R.id.weekview);

		btnLeft.setOnClickListener(new View.OnClickListener() {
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
				Bundle bundle=new Bundle();
				// Sends whatever the charts currently show; ScoreShareActivity reads both lists
				// back under these same keys.
				bundle.putSerializable("chartInfos", (Serializable)chartInfos);
				bundle.putSerializable("weekChartInfos",(Serializable)weekChartInfos);
				Intent intent = new Intent(LearningStatisticsActivity.this,
						ScoreShareActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the current instance needs this, because replaced instances were already
		// unregistered in onItemClick.
		unregister(studyStatisticsLogic);
	}

	/**
	 * 获取最近一年的日期
	 */
	public List<String> getDates(String currentDate) {
	
		// The current month comes first, followed by the eleven months before it, newest first, so
		// the list always holds 12 labels.
		List<String> datas = new ArrayList<String>();
		datas.add(currentDate);

		// The month digits are read from one character after the year marker, so this parsing
		// assumes the year text is a single character.
		int start = currentDate.indexOf(getText(R.string.yeare).toString());
		int end = currentDate.indexOf(getText(R.string.month).toString());

		String month = currentDate.substring(start + 1, end);
		String currentYear = currentDate.substring(0, start);
		int lastyear = Integer.valueOf(currentYear) - 1;
		String lastYearNum = String.valueOf(lastyear);
		int currentMonth = Integer.valueOf(month);

		// Example: for month 05 of year N, the loop adds 04, 03, 02 and 01 of year N, then cases 0
		// to -6 add 12 down to 06 of year N-1.
		for (int j = 0; j < 11; j++) {
			currentMonth--;
			if (currentMonth > 0) {
				// Months 1 to 9 get a leading zero; 10 and 11 are written as they are. 12 cannot
				// reach here, because the counter is decremented before this check.
				if (currentMonth != 11 && currentMonth != 10) {
					datas.add(currentYear + getText(R.string.yeare).toString()
							+ "0" + currentMonth
							+ getText(R.string.month).toString());
				} else {
					datas.add(currentYear + getText(R.string.yeare).toString()
							+ currentMonth + getText(R.string.month).toString());
				}

			} else {
				// A counter of c at or below zero stands for month 12 + c of the previous year,
				// for example -3 gives 09.
				switch (currentMonth) {
				case 0:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "12" + getText(R.string.month).toString());
					break;
				case -1:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "11" + getText(R.string.month).toString());
					break;
				case -2:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "10" + getText(R.string.month).toString());
					break;
				case -3:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "09" + getText(R.string.month).toString());
					break;
				case -4:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "08" + getText(R.string.month).toString());
					break;
				case -5:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "07" + getText(R.string.month).toString());
					break;
				case -6:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "06" + getText(R.string.month).toString());
					break;
				case -7:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "05" + getText(R.string.month).toString());
					break;
				case -8:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "04" + getText(R.string.month).toString());
					break;
				case -9:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "03" + getText(R.string.month).toString());
					break;
				case -10:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "02" + getText(R.string.month).toString());
					break;
				case -11:
					datas.add(lastYearNum + getText(R.string.yeare).toString()
							+ "01" + getText(R.string.month).toString());
					break;

				}

			}

		}
		return datas;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Set before the request is sent, so the reply is cached under the item that was clicked.
		mPosition=position;
		// A reply still pending for another month is cancelled, so it is not drawn or cached as
		// this one's.
		unregister(studyStatisticsLogic);
		studyStatisticsLogic = new StudyStatisticsLogic(this);

		// Marks the clicked item in the adapter and redraws the list so the highlight moves.
		horizontalListAdapter.setFlagClick(position);
		horizontalListAdapter.notifyDataSetChanged();
		SoundPoolPlay(2);

		// Fetches only when neither chart is cached for this position. Empty replies are never
		// cached, so months without data are requested again on every click.
		if (dataDays.get(String.valueOf(position)) == null
				&& weekinfos.get(String.valueOf(position)) == null) {
			showProgress(getText(R.string.requesting).toString());

			// The label is converted back into the form the request expects.
			studyStatisticsLogic.getStudyStatistics(getDate(studyInfo.get(position).getData()));
			
		} else {
			// On a cache hit each chart is refilled and scrolled back to its left edge.
			if (dataDays.get(String.valueOf(position)) != null) {
				llTop.setVisibility(View.VISIBLE);
				chartInfos = dataDays.get(String.valueOf(position));					
				tableView.setChartInfos(chartInfos);
				tableView.scrollX(0);
				tableView.invalidate();
			}
			if (weekinfos.get(String.valueOf(position)) != null) {
				llBottom.setVisibility(View.VISIBLE);
				weekChartInfos = weekinfos.get(String.valueOf(position));
				weekView.setChartInfos(weekChartInfos);
				weekView.scrollX(0);
				weekView.invalidate();
			}
			
		}

	}

	@Override
	public void onResponse(Message msg) {
		super.onResponse(msg);

		switch (msg.what) {

		// 获取月份列表
		case R.id.getMonthList:

			if (checkResponse(msg)) {
				onSuccess();
				hideProgress();

				// Each entry has its '-' replaced by the year text and the month text appended.
				// For example "N-05" becomes N, then the year text, then 05, then the month text.
				InfoResult infoResult = (InfoResult) msg.obj;
				List<String> dates = (List<String>) infoResult.getExtraObj();
				this.dates = dates;
				for (int i = 0; i < this.dates.size(); i++) {
					StudyDate studyDate = new StudyDate();
					studyDate.setData(dates.get(i).replace("-",
							getText(R.string.yeare).toString())
							+ getText(R.string.month).toString());
					studyInfo.add(studyDate);
				}

				// The adapter is given the same studyInfo list, so list positions match the
				// indexes used for requests and caches.
				horizontalListAdapter = new HorizontalListAdapter(
						LearningStatisticsActivity.this,
						this.studyInfo,
						R.layout.layout_horizontal_listview_item);
				horizontalListView.setAdapter(horizontalListAdapter);
				 // Loads the first month right away, when at least one month came back.
				 // The result is cached under the current mPosition, 0 unless an item was clicked.
				 if (!studyInfo.isEmpty()) {
					 studyStatisticsLogic.getStudyStatistics(getDate(studyInfo.get(0).getData()));
				 }
				// Both chart areas are shown before the first statistics reply arrives.
				llTop.setVisibility(View.VISIBLE);
				llBottom.setVisibility(View.VISIBLE);

			}
			break;

		// 统计列表
		case R.id.studystatistics:
			if (checkResponse(msg)) {
				hideProgress();
				InfoResult infoResult = (InfoResult) msg.obj;
				StudyInfo studyInfo = (StudyInfo) infoResult.getExtraObj();
				// The reply replaces the shown lists, which the share button then passes on.
				chartInfos = studyInfo.getStatisticsInfos();
				weekChartInfos=studyInfo.getWeekInfoInfos();
				// The charts always show this month, so a month without data leaves them empty.
				tableView.setChartInfos(chartInfos);
				// Stored under mPosition, the position in effect when this reply arrives.
				if (chartInfos != null && chartInfos.size() != 0) {
					dataDays.put(String.valueOf(mPosition), chartInfos);
				}
				weekView.setChartInfos(weekChartInfos);
				if(weekChartInfos!=null&&weekChartInfos.size()!=0){
					weekinfos.put(String.valueOf(mPosition), weekChartInfos);
				}

			} 
			else 
			{
				onFailure();

			}
			break;

		// First step of the chain: once the month list reply arrives, the first month's statistics
		// are requested.
		case R.id.onLoading:
			studyStatisticsLogic.getMonthList();
			break;

		}

	}
	
	@Override
	public void ScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the horizontal offset l is used; the vertical values are ignored.
        tableView.scrollX(l);
        tableView.invalidate();
	}
	
	@Override
	public void ScrollWeekChanged(int l, int t, int oldl, int oldt) {
		// Keeps the week chart at the same horizontal offset as its scroll view.
		weekView.scrollX(l);
		weekView.invalidate();
	}
	
	/**
	 * Replaces the first escaped character with '-' and deletes the second, turning a month label
	 * into the string passed to getStudyStatistics.
	 */
	public String getDate(String date){
		return date.replace("\u5e74", "-").replace("\u6708", "");
		
		
	}

}
