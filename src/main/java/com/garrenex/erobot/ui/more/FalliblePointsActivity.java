/*
 * Shows a paged, pull-to-refresh list of error-prone knowledge points, ten per page, and opens a
 * detail menu for the tapped one. The first page is requested on the R.id.onLoading message.
 * Pulling down reloads page 0, and pulling up asks for the page after index. REFRESH_INDEX records
 * which pull started the request, so the R.id.falliblepoints response knows whether to replace or
 * append rows. index advances only after an append succeeds.
 */
package com.garrenex.erobot.ui.more;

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
import com.garrenex.erobot.logic.learning.model.KnowledgeAnalysisInfo;
import com.garrenex.erobot.logic.question.logic.QuestionLogic;
import com.garrenex.erobot.ui.more.adapter.FalliblePointsAdapter;

import java.util.List;

/**
 * 易错点分析
 * 
 * @ClassName: FalliblePointsActivity
 */
public class FalliblePointsActivity extends BasicActivity {

	@ViewInject(R.id.title_txt)
	private TextView titleText;

	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;

	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;
	
	@ViewInject(R.id.fallible_listView)
	private PullToRefreshListView listView;
	
	private FalliblePointsAdapter adapter;
	
	private QuestionLogic questionLogic;
	
	/**
	 * Stays 0 until the first pull, so the first response only builds the adapter with its rows.
	 * After that it keeps the last pull's value.
	 */
	private int REFRESH_INDEX = 0; // 刷新状态 0 表示什么也不做 1表示下拉刷新 2表示上拉加载
	/**
	 * Last page loaded. After two successful pull-ups it is 2, and the next pull-up requests page
	 * 3.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fallible_points);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister(questionLogic);
	}

	@Override
	protected void init() {
		super.init();
		questionLogic = new QuestionLogic(this);
		leftBtn.setVisibility(View.VISIBLE);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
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
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				REFRESH_INDEX = 1;
				questionLogic.getFalliblePoints(0, 10);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				REFRESH_INDEX = 2;
				questionLogic.getFalliblePoints(index + 1, 10);
				
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SoundPoolPlay(2);
				Intent intent = new Intent(FalliblePointsActivity.this,FalliblePointsActivityMoreActivity.class);
				// PullToRefreshListView puts a header row at position 0, so list position 1 is
				// adapter item 0.
				intent.putExtra("kId", adapter.getItem(position - 1).getkId());
				intent.putExtra("kName", adapter.getItem(position - 1).getkName());
				intent.putExtra("kContent", adapter.getItem(position - 1).getkContent());
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResponse(Message msg) {
		super.onResponse(msg);
		switch (msg.what) {
		case R.id.falliblepoints:
			// Ends the refresh spinner before checking the result, so it also stops on failure.
			listView.onRefreshComplete();
			if (checkResponse(msg)) {
				onSuccess();
				InfoResult infoResult = (InfoResult) msg.obj;
				@SuppressWarnings("unchecked")
				List<KnowledgeAnalysisInfo> analysisInfos = (List<KnowledgeAnalysisInfo>) infoResult
						.getExtraObj();
				if (adapter == null) {
					adapter = new FalliblePointsAdapter(this,
							analysisInfos, R.layout.activity_fallible_points_list_item);
					listView.setAdapter(adapter);
				}
				// A pull-down reply replaces all rows and resets paging to page 0.
				if (REFRESH_INDEX == 1) {
					index = 0;
					adapter.setDataSource(analysisInfos);
					adapter.notifyDataSetChanged();
				}
				if (REFRESH_INDEX == 2) {
					// Appends the new page and advances index only on success, so a failed pull-up
					// asks for the same page again.
					index++;
					adapter.getDataSource().addAll(analysisInfos);
					adapter.notifyDataSetChanged();
				}
			}else {
				onFailure();
			}
			break;
		case R.id.onLoading:
			questionLogic.getFalliblePoints(0, 10);
			break;
		}
	}

}
