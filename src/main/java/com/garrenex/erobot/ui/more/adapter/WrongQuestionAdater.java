/*
 * Binds one row per month of wrong questions, showing the month as a year-and-month title and the
 * number of wrong answers.
 */
package com.garrenex.erobot.ui.more.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.logic.question.model.MonthWrongInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WrongQuestionAdater extends BasicAdapter<MonthWrongInfo> {

    private int type;

    public WrongQuestionAdater(Context context, List<MonthWrongInfo> data,
                                int resourceId) {
        super(context, data, resourceId);
    }

    @Override
    protected void getView(int position, View convertView) {
        TextView wrongTitle = findViewById(convertView, R.id.title_date_desc);
        TextView wrongNum = findViewById(convertView, R.id.wrong_question_num);

        // The month timestamp is read as milliseconds since the epoch; the format gives a
        // four-digit year and a two-digit month.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        wrongTitle.setText(simpleDateFormat.format(new Date(getItem(position)
                .getMonthTimeStamp())));
        // The empty string turns the count into text, since setText(int) would look the number up
        // as a resource id.
        wrongNum.setText(getItem(position).getWrongAmount() + "");
    }

}
