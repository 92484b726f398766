/*
 * Lists the wrong-question library grouped by month in a pull-to-refresh list. The loading signal
 * and every pull both call getWrongLibrary. The reply ends the refresh animation and, on success,
 * either creates the adapter the first time or swaps in the new data. Tapping a group opens
 * WrongQuestionMoreActivity with the whole list and the tapped group's index.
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
import com.garrenex.erobot.logic.question.logic.QuestionLogic;
import com.garrenex.erobot.logic.question.model.MonthWrongInfo;
import com.garrenex.erobot.logic.question.model.WrongQuestion;
import com.garrenex.erobot.ui.more.adapter.WrongQuestionAdater;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题库
 *
 */
public class WrongQuestionActivity extends BasicActivity{
	
	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;
	
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;

	@ViewInject(R.id.title_txt)
	private TextView titleText;
	@ViewInject(R.id.wrong_question_listView)
	private PullToRefreshListView listView;
	private WrongQuestionAdater questionAdater;
	/**
	 * Latest library reply. It is passed whole to the detail screen, so the group index there
	 * refers to this list.
	 */
	private List<MonthWrongInfo> dateWrongInfos;
	private QuestionLogic questionLogic;
	private int type=0;
	/**
	 * Cleared on every reload after the first.
	 */
	private Map<Integer, Integer> groupPageIndex = new HashMap<Integer, Integer>();
	private List<List<WrongQuestion>> lists;
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrong_question);
	}

	@Override
	protected void init() {
		super.init();
		questionLogic = new QuestionLogic(this);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});
		titleText.setText(getString(R.string.wrong_question));
		rightBtn.setVisibility(View.GONE);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reloads the whole library rather than one page.
				questionLogic.getWrongLibrary();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SoundPoolPlay(2);
				Intent intent = new Intent(WrongQuestionActivity.this,WrongQuestionMoreActivity.class);
				intent.putExtra("dateWrongInfos",(Serializable)dateWrongInfos);
				// the pull-to-refresh header occupies the first list position
				intent.putExtra("groupPostion",position-1);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister(questionLogic);
	}
	
	@Override
	public void onResponse(Message msg) {
		super.onResponse(msg);

		switch (msg.what) {
		// Initial load, the same request a pull sends.
		case R.id.onLoading:
			questionLogic.getWrongLibrary();
			break;
		case R.id.getWrongLibrary:
			// Called before the result is checked, so the refresh header is released on failure
			// too.
			listView.onRefreshComplete();
			if (checkResponse(msg)) 
			{
				onSuccess();
				InfoResult infoResult = (InfoResult) msg.obj;
				dateWrongInfos = (List<MonthWrongInfo>) infoResult.getExtraObj();
				// The first success builds and attaches the adapter; later ones reuse it with the
				// new data source.
				if(questionAdater==null){
					questionAdater = new WrongQuestionAdater(WrongQuestionActivity.this ,dateWrongInfos,
							R.layout.activity_wrong_question_list_parent_item);
					listView.setAdapter(questionAdater);
				}else{
					groupPageIndex.clear();
					questionAdater.setDataSource(dateWrongInfos);
					questionAdater.notifyDataSetChanged();
				}
				
			} else {
				onFailure();
			}
			break;
		default:
			break;
		}
		
	}
}
