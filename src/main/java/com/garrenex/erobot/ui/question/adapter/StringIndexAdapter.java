/*
 * Fills a grid of square cells for a list of strings, numbered from 1 by position. A cell gets the
 * bg02 background when globalQIdList contains the key made of kId, an underscore and the
 * zero-based position, and gets bg01 otherwise.
 */
package com.garrenex.erobot.ui.question.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;

import java.util.ArrayList;
import java.util.List;

public class StringIndexAdapter extends BasicAdapter<String> {
    ArrayList<String> globalQIdList;
    String kId;
    /**
     * Must be set before binding, because each cell is sized as a columnWidth square.
     */
    private int columnWidth;

    public StringIndexAdapter(Context context, List<String> data, int resourceId, ArrayList<String> globalQIdList, String kId) {
        super(context, data, resourceId);
        this.globalQIdList = globalQIdList;
        this.kId = kId;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    @Override
    protected void getView(int position, View convertView) {
        TextView indexText = (TextView) findViewById(convertView, R.id.index_text);
        indexText.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        indexText.setText(String.valueOf(position + 1));
        // The key uses the zero-based position, so with kId "k7" the cell labeled 3 checks "k7_2".
        if (globalQIdList.contains(kId+"_"+position)) {
            indexText.setBackgroundResource(R.drawable.bg02);
        }else{
            indexText.setBackgroundResource(R.drawable.bg01);
        }
    }
}
