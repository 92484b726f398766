/*
 * Shows one month's wrong questions, using a month list passed in through the intent, and loads
 * more of them from the server on demand. init picks the month at groupPostion, titles the screen
 * with its year and month, and fills the list with the questions that month already carries.
 * Tapping the more button asks QuestionLogic for page pageIndex of ten items. The reply reaches
 * onResponse, which appends the new rows and advances pageIndex. Tapping a row opens
 * QuestionActivity on that question, keyed by the month timestamp and the question id.
 */
package com.garrenex.erobot.ui.more;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.question.logic.QuestionLogic;
import com.garrenex.erobot.logic.question.model.MonthWrongInfo;
import com.garrenex.erobot.logic.question.model.WrongQuestion;
import com.garrenex.erobot.ui.more.adapter.WrongQuestionMoreAdater;
import com.garrenex.erobot.ui.question.QuestionActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WrongQuestionMoreActivity extends BasicActivity {
    @ViewInject(R.id.knowledge_name)
    private TextView monthTitle;

    @ViewInject(R.id.title_left_btn)
    private Button leftBtn;
    @ViewInject(R.id.title_right_btn)
    private Button rightBtn;
    @ViewInject(R.id.title_txt)
    private TextView titleText;

    @ViewInject(R.id.wrong_question_more_listView)
    private ListView listView;
    @ViewInject(R.id.more_child_btn)
    private Button moreBtn;

    private WrongQuestionMoreAdater adater;

    /**
     * Month list taken from the intent; init and every listener index it with groupPostion, so the
     * list must hold that index.
     */
    private List<MonthWrongInfo> dateWrongInfos;

    private int groupPostion;

    /**
     * Next page to request. It advances only after a non-empty page arrives, so an empty reply
     * makes the next tap ask for the same page again.
     */
    private int pageIndex = 0;

    private QuestionLogic questionLogic;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_question_more);

    }

    /**
     * Reads the injected views, so it relies on them being bound before it runs; it also needs the
     * intent to carry a non-null dateWrongInfos list.
     */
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
        titleText.setText("我的错题库");
        rightBtn.setVisibility(View.GONE);

        dateWrongInfos = (List<MonthWrongInfo>) getIntent()
                .getSerializableExtra("dateWrongInfos");

        // Without the extra, the first month is shown.
        groupPostion = getIntent().getIntExtra("groupPostion", 0);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        // The timestamp is read as milliseconds since the epoch, as Date expects, and shown as a
        // four-digit year and a two-digit month.
        monthTitle.setText(simpleDateFormat.format(new Date(dateWrongInfos
                .get(groupPostion).getMonthTimeStamp())));

        adater = new WrongQuestionMoreAdater(this, dateWrongInfos
                .get(groupPostion).getQuestionList(),
                R.layout.activity_wrong_question_list_child_item);
        listView.setAdapter(adater);

        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPoolPlay(2);
                showProgress(getString(R.string.loading_text), false);
                // Page size is fixed at ten. The reply is handled in onResponse under the
                // getWrongLibraryByMonth id, which also closes this progress dialog.
                questionLogic.getWrongLibraryByMonth(
                        dateWrongInfos.get(groupPostion).getMonthTimeStamp(),
                        pageIndex, 10);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                SoundPoolPlay(2);

                Bundle bundle = new Bundle();
                bundle.putLong("monthTimeStamp", dateWrongInfos.get(
                        groupPostion).getMonthTimeStamp());
                // The id comes from the adapter rather than the month list, so rows appended by
                // paging open the right question too.
                bundle.putString("qViewId",
                        adater.getItem(position).getqId());
                QuestionActivity.actionStart(
                        WrongQuestionMoreActivity.this,
                        QuestionActivity.ACTION_FROM_MONTH_WRONG, bundle);
            }
        });

    }

    public void onResponse(android.os.Message msg) {
        super.onResponse(msg);
        switch (msg.what) {
            case R.id.getWrongLibraryByMonth: {
                // Closed before the response is checked, so a failed request does not leave the
                // dialog on screen.
                hideProgress();
                if (checkResponse(msg)) {
                    InfoResult infoResult = (InfoResult) msg.obj;

                    List<WrongQuestion> questionlist = (List<WrongQuestion>) infoResult
                            .getExtraObj();
                    if (questionlist.size() > 0) {
                        // Page 0 overlaps the rows already shown from the intent. Example: with 3
                        // rows shown and 10 returned, the first 3 are cleared and 7 are appended.
                        // With 2 returned, min caps the range at 2, so subList stays in bounds and
                        // nothing is added.
                        if (pageIndex == 0) {
                            //首次加载时剔除返回数据中列表已显示的前 getCount() 条
                            questionlist.subList(0, Math.min(adater.getCount(),
                                    questionlist.size())).clear();
                            adater.getDataSource().addAll(questionlist);
                        } else {
                            adater.getDataSource().addAll(questionlist);
                        }
                        adater.notifyDataSetChanged();
                        // Advanced after any non-empty page, even one trimmed down to nothing.
                        pageIndex++;
                    }

                }
                break;
            }
        }

    };

}
