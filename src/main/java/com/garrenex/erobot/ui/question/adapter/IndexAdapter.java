/*
 * Fills a grid of square question-number cells and colors each cell by its question's result:
 * unanswered, right, or anything else. Numbers are offset by preNum, so a grid showing one group
 * keeps counting after the earlier groups.
 */
package com.garrenex.erobot.ui.question.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.logic.question.model.BaseQuestion;
import com.garrenex.erobot.logic.question.model.BaseQuestion.ResultType;
import com.garrenex.erobot.logic.question.model.ListenQuestion;
import com.garrenex.erobot.logic.question.model.ReadQuestion;

import java.util.List;

public class IndexAdapter extends BasicAdapter<BaseQuestion> {
	private int columnWidth;
	/**
	 * Number of questions in the groups before this one. It is added to the zero-based position,
	 * so with preNum 10 the first cell reads 11.
	 */
	private int preNum;

	public IndexAdapter(Context context, List<BaseQuestion> data, int resourceId, int preNum) {
		super(context, data, resourceId);
		this.preNum = preNum;
	}

	/**
	 * Must be called before the cells are bound. Until then columnWidth is 0 and every cell is
	 * laid out zero by zero.
	 */
	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	@Override
	protected void getView(int position, View convertView) {
		TextView indexText = (TextView) findViewById(convertView, R.id.index_text);
		indexText.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
		indexText.setText(String.valueOf(preNum + position + 1));
		BaseQuestion question = getItem(position);
		// Read and listen items wrap an inner question, and the cell color comes from the inner
		// question's result rather than the wrapper's.
		if (question instanceof ReadQuestion) {
			ReadQuestion readQuestion = (ReadQuestion) question;
			question = readQuestion.getQuestion();
		} else if (question instanceof ListenQuestion) {
			ListenQuestion listenQuestion = (ListenQuestion) question;
			question = listenQuestion.getQuestion();
		}
		if (question.getResultType() == ResultType.EMPTY_TYPE) {
			indexText.setBackgroundResource(R.drawable.none);
			indexText.setTextColor(mContext.getResources().getColor(R.color.black));
		} else if (question.getResultType() == ResultType.RIGHT_TYPE) {
			indexText.setBackgroundResource(R.drawable.right);
			indexText.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			// Any result type other than EMPTY_TYPE and RIGHT_TYPE gets the wrong style.
			indexText.setBackgroundResource(R.drawable.wrong);
			indexText.setTextColor(mContext.getResources().getColor(R.color.white));
		}
	}
}
