/*
 * Shows the answer-sheet index with one section per group of questions. Each section has a title
 * for its question kind and an IndexAdapter grid of numbered cells. The kind comes from the
 * group's first question, and cell numbers continue across sections by adding up the sizes of
 * earlier groups. Tapping a cell passes the grid and that cell's question to the OptListener.
 */
package com.garrenex.erobot.ui.question.adapter;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.logic.question.model.BaseQuestion;
import com.garrenex.erobot.logic.question.model.ChoiceQuestion;
import com.garrenex.erobot.logic.question.model.FillQuestion;
import com.garrenex.erobot.logic.question.model.ListenQuestion;
import com.garrenex.erobot.logic.question.model.ReadQuestion;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.util.APKUtil;

import java.util.List;
import java.util.Map;

/**
 * Each item is a group of questions of one kind. getItemViewType reads element 0, so every group
 * must be non-empty.
 */
public class QuestionIndexAdapter extends BasicAdapter<List<BaseQuestion>> {
	private int width;
	private OptListener optListener;

	public QuestionIndexAdapter(Context context, List<List<BaseQuestion>> data, Map<Integer, Integer> itemTypeResourceMap, OptListener optListener) {
		super(context, data, itemTypeResourceMap);
		this.optListener = optListener;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// The usable width is the display width minus 20dp. It is measured once, at construction.
		width = wm.getDefaultDisplay().getWidth();
		width -= APKUtil.dip2px(mContext, 20);
	}

	@Override
	protected void getView(int position, View convertView) {
		List<BaseQuestion> questionList = getItem(position);
		TextView typeText = (TextView) findViewById(convertView, R.id.type_text);
		final GridView indexGrid = (GridView) findViewById(convertView, R.id.index_grid);
		// The view type picks the section title, and any other type leaves the title unset.
		switch (getItemViewType(position)) {
		case 0:
			typeText.setText(R.string.choice_question);
			break;
		case 1:
			typeText.setText(R.string.fill_question);
			break;
		case 2:
			typeText.setText(R.string.read_question);
			break;
		case 3:
			typeText.setText(R.string.listen_question);
			break;
		default:
			break;
		}
		int columns = 8;
		int spacing = APKUtil.dip2px(mContext, 5);
		// Eight columns share the width after seven gaps. For example, with 1000px of width and
		// 10px gaps, (1000 - 70) / 8 = 116.25, which truncates to 116px per cell.
		int columnWidth = (int) ((width - spacing * (columns - 1)) / (columns * 1f));
		// 题号从前面各组题目的总数之后开始计数
		int preNum = 0;
		// Walks back over every earlier group on each bind. For example, groups of 5 and 8 before
		// position 2 give preNum 13, so that section's first cell reads 14.
		for (int i = position - 1; i >= 0; i--)
			preNum += getItem(i).size();
		// A new inner adapter and click listener are created on every bind, so a recycled row
		// never keeps the previous group's grid.
		final IndexAdapter indexAdapter = new IndexAdapter(mContext, questionList, R.layout.layout_item_index, preNum);
		indexAdapter.setColumnWidth(columnWidth);
		indexGrid.setAdapter(indexAdapter);
		indexGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// With no listener, taps do nothing.
				if (optListener != null)
					optListener.onOptClick(indexGrid, indexAdapter.getItem(index));
			}

		});
	}

	@Override
	public int getItemViewType(int position) {
		List<BaseQuestion> questionList = getItem(position);
		BaseQuestion question = questionList.get(0);
		if (question instanceof ChoiceQuestion)
			return 0;
		else if (question instanceof FillQuestion)
			return 1;
		else if (question instanceof ReadQuestion)
			return 2;
		else if (question instanceof ListenQuestion)
			return 3;
		// A group of any other kind falls back to the base adapter's view type.
		return super.getItemViewType(position);
	}
}
