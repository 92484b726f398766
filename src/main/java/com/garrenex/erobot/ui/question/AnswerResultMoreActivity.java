/*
 * Lists the wrong question ids of one knowledge entry as a six-column grid of index cells. It is
 * opened from AnswerResultActivity.onOptClick: the "type" extra picks which list extra to read and
 * "postion" picks the entry inside it. Tapping a cell opens QuestionActivity in VIEW_WRONG mode
 * for that question. Leaving restarts AnswerResultActivity with the book, unit, result and id list
 * it needs, then finishes this screen.
 */
package com.garrenex.erobot.ui.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.question.model.AnswerResult;
import com.garrenex.erobot.logic.question.model.KnowledgeQuestion;
import com.garrenex.erobot.ui.question.adapter.StringIndexAdapter;
import com.garrenex.erobot.util.APKUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果查看更多activity
 * 
 */
public class AnswerResultMoreActivity extends BasicActivity {

	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;

	/**
	 * 题目标题文本view
	 */
	@ViewInject(R.id.title_txt)
	private TextView titleText;

	/**
	 * 功能按钮
	 */
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;

	/**
	 * 题目index
	 */
	@ViewInject(R.id.qId_list)
	private GridView qIdList;

	/**
	 * 列宽
	 */
	private int columnWidth;

	/**
	 * Index of the cell tapped last; only the grid click handler writes it.
	 */
	private int clickedPosition;

	private int type;

	private int groupPosition;

	private List<KnowledgeQuestion> knowledgeList;

	private String bookName;

	private String unitName;

	private int qIndex;

	private AnswerResult answerResult;

	private ArrayList<String> globalQIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_result_more);
	}

	@Override
	protected void init() {
		super.init();
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		// The title is a fixed string, not a resource.
		titleText.setText("我的错题");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title back button plays the back sound here; the hardware back key reaches
				// exit() without it.
				SoundPoolPlay(3);
				exit();
			}
		});
		rightBtn.setVisibility(View.GONE);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// 110dp is taken from the screen width for side margins before the columns are sized. For
		// example, at 1080px and density 3: 1080 - 330 = 750, the spacing is 30, and (750 - 5 *
		// 30) / 6 = 100px per column.
		width -= APKUtil.dip2px(AnswerResultMoreActivity.this, 10 + 50 * 2);
		int columnNums = 6;
		int horizontalSpacing = APKUtil.dip2px(AnswerResultMoreActivity.this, 10);
		columnWidth = (int) ((width - horizontalSpacing * (columnNums - 1)) / (columnNums * 1f));
		// The key "postion" is spelled as AnswerResultActivity writes it; a missing extra selects
		// entry 0.
		groupPosition = getIntent().getIntExtra("postion", 0);
		type = getIntent().getIntExtra("type", 0);
		qIndex = getIntent().getIntExtra("qIndex", 0);
		bookName = getIntent().getStringExtra("bookName");
		unitName = getIntent().getStringExtra("unitName");
		answerResult = (AnswerResult) getIntent().getSerializableExtra("answerResult");
		globalQIdList = getIntent().getStringArrayListExtra("globalQIdList");
		// Type must be 0 or 1. Any other value leaves knowledgeList null and the adapter setup
		// below throws.
		if (type == 0) {
			knowledgeList = (List<KnowledgeQuestion>) getIntent().getSerializableExtra("wellKnowledgeList");
		} else if (type == 1) {
			knowledgeList = (List<KnowledgeQuestion>) getIntent().getSerializableExtra("badKnowledgeList");
		}
		// 单个列表数据的适配器
		StringIndexAdapter indexAdapter = new StringIndexAdapter(this, knowledgeList.get(groupPosition).getWrongQIdList(),
				R.layout.layout_item_index, globalQIdList, knowledgeList.get(groupPosition).getkId());
		indexAdapter.setColumnWidth(columnWidth);
		qIdList.setAdapter(indexAdapter);
		qIdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SoundPoolPlay(2);
				clickedPosition = position;
				ArrayList<String> wrongQIdList = knowledgeList.get(groupPosition).getWrongQIdList();
				Bundle bundle = new Bundle();
				bundle.putInt("qIndex", clickedPosition);
				bundle.putInt("type", type);
				bundle.putStringArrayList("wrongQIdList", wrongQIdList);
				// The id is the entry's kId, then "_", then the tapped index.
				// KAnswerResultActivity builds the same shape.
				bundle.putString("globalQId", knowledgeList.get(groupPosition).getkId() + "_" + clickedPosition);
				bundle.putInt("postion", groupPosition);
				QuestionActivity.onNewIntent(AnswerResultMoreActivity.this, QuestionActivity.VIEW_WRONG, bundle);
			}
		});
	}

	@Override
	public void onBackPressed() {
		exit();
	};

	/**
	 * 退出
	 */
	private void exit() {
		// Exit starts a new AnswerResultActivity instead of just finishing. These four extras are
		// exactly what its init() reads, so any key it adds must be added here too.
		Intent intent = new Intent(AnswerResultMoreActivity.this, AnswerResultActivity.class);
		intent.putExtra("bookName", bookName);
		intent.putExtra("unitName", unitName);
		intent.putExtra("answerResult", answerResult);
		intent.putExtra("globalQIdList", globalQIdList);
		startActivity(intent);
		finish();
	}
}
