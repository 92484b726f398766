/*
 * Builds an answer sheet for a set of questions. setDataSource sorts them into four groups by type
 * and scores each one through calculateNum, which both sets the question's result type and adds to
 * the right, wrong or unanswered totals. It then shows those totals and hands the non-empty
 * groups, a layout map and the activity listener to a new QuestionIndexAdapter on the list view.
 * Reading and listening questions are scored by the choice or fill question they wrap. onAttach
 * has to run before setDataSource, and the view must already be created, because setDataSource
 * writes into the injected text and list views.
 */
package com.garrenex.erobot.ui.question.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicFragment;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.question.model.BaseQuestion;
import com.garrenex.erobot.logic.question.model.ChoiceQuestion;
import com.garrenex.erobot.logic.question.model.FillQuestion;
import com.garrenex.erobot.logic.question.model.ListenQuestion;
import com.garrenex.erobot.logic.question.model.OptionInfo;
import com.garrenex.erobot.logic.question.model.ReadQuestion;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.ui.question.QuestionActivity;
import com.garrenex.erobot.ui.question.adapter.QuestionIndexAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * QuestionIndexFragment
 * 〈答题卡Fragment〉
 */
public class QuestionIndexFragment extends BasicFragment {

    @ViewInject(R.id.right_text)
    private TextView rightText;
    @ViewInject(R.id.wrong_text)
    private TextView wrongText;
    @ViewInject(R.id.no_answer_text)
    private TextView noAnswerText;
    @ViewInject(R.id.select_listView)
    private ListView selectListView;

    /**
     * The hosting QuestionActivity, set in onAttach; setDataSource passes it to the adapter.
     */
    private OptListener optListener;

    /**
     * Reset to zero at the start of every setDataSource call, then raised by one per scored
     * question.
     */
    public int totalRight;
    public int totalWrong;
    public int totalNoAnswer;

    /**
     * Holds the groups in the fixed order choice, fill, read, listen, with empty groups left out.
     * An adapter position therefore does not always stand for the same question type.
     */
    List<List<BaseQuestion>> dataContainer = new ArrayList<List<BaseQuestion>>();

    private List<BaseQuestion> choiceQuestionList = new ArrayList<BaseQuestion>();
    private List<BaseQuestion> fillQuestionList = new ArrayList<BaseQuestion>();
    private List<BaseQuestion> readQuestionList = new ArrayList<BaseQuestion>();
    private List<BaseQuestion> listenQuestionList = new ArrayList<BaseQuestion>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, container, R.layout.fragment_question_index, this);
    }

    @Override
    protected void init(View v) {
        super.init(v);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity.
        optListener = (QuestionActivity) activity;
    }

    public void setDataSource(List<BaseQuestion> questionList) {
        // The same list objects are reused on each call, so they are emptied first; otherwise a
        // second call would append duplicates and double the totals.
        dataContainer.clear();
        choiceQuestionList.clear();
        fillQuestionList.clear();
        readQuestionList.clear();
        listenQuestionList.clear();
        totalRight = 0;
        totalWrong = 0;
        totalNoAnswer = 0;

        // Keys 0 to 3 stand for choice, fill, read and listen. A key is present only if at least
        // one question of that type was seen, and all four map to the same item layout.
        Map<Integer, Integer> resourceMap = new HashMap<Integer, Integer>();
        for (BaseQuestion questionInfo : questionList) {
            if (questionInfo instanceof ChoiceQuestion) {
                choiceQuestionList.add(questionInfo);
                ChoiceQuestion choiceQuestion = (ChoiceQuestion) questionInfo;
                calculateNum(choiceQuestion);
                resourceMap.put(0, R.layout.layout_item_question_index);
            } else if (questionInfo instanceof FillQuestion) {
                fillQuestionList.add(questionInfo);
                FillQuestion fillQuestion = (FillQuestion) questionInfo;
                calculateNum(fillQuestion);
                resourceMap.put(1, R.layout.layout_item_question_index);
            } else if (questionInfo instanceof ReadQuestion) {
                readQuestionList.add(questionInfo);
                // A reading question whose inner question is neither a choice nor a fill question
                // is still listed but adds to none of the totals and keeps its result type.
                BaseQuestion question = ((ReadQuestion) questionInfo).getQuestion();
                if (question instanceof ChoiceQuestion) {
                    ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
                    calculateNum(choiceQuestion);
                } else if (question instanceof FillQuestion) {
                    FillQuestion fillQuestion = (FillQuestion) question;
                    calculateNum(fillQuestion);
                }
                resourceMap.put(2, R.layout.layout_item_question_index);
            } else if (questionInfo instanceof ListenQuestion) {
                listenQuestionList.add(questionInfo);
                BaseQuestion question = ((ListenQuestion) questionInfo).getQuestion();
                if (question instanceof ChoiceQuestion) {
                    ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
                    calculateNum(choiceQuestion);
                } else if (question instanceof FillQuestion) {
                    FillQuestion fillQuestion = (FillQuestion) question;
                    calculateNum(fillQuestion);
                }
                resourceMap.put(3, R.layout.layout_item_question_index);
            }
        }

        if (choiceQuestionList.size() > 0) {
            dataContainer.add(choiceQuestionList);
        }
        if (fillQuestionList.size() > 0) {
            dataContainer.add(fillQuestionList);
        }
        if (readQuestionList.size() > 0) {
            dataContainer.add(readQuestionList);
        }
        if (listenQuestionList.size() > 0) {
            dataContainer.add(listenQuestionList);
        }
        rightText.setText(String.valueOf(totalRight));
        wrongText.setText(String.valueOf(totalWrong));
        noAnswerText.setText(String.valueOf(totalNoAnswer));

        // A new adapter is built on every call rather than refreshing the old one.
        QuestionIndexAdapter questionIndexAdapter = new QuestionIndexAdapter(getActivity(), dataContainer,
                resourceMap, optListener);
        selectListView.setAdapter(questionIndexAdapter);

        questionIndexAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first option flagged isAnswer == 1 and compares its id with the user's pick. With
     * options A(0) and B(1), picking B counts as right and picking A counts as wrong. If no option
     * is flagged, rightId stays null, so any answered question counts as wrong.
     */
    private void calculateNum(ChoiceQuestion choiceQuestion) {
        if (!TextUtils.isEmpty(choiceQuestion.getMyOptionId())) {
            List<OptionInfo> optionInfos = choiceQuestion.getOptions();
            String rightId = null;
            for (OptionInfo optionInfo : optionInfos) {
                if (optionInfo.getIsAnswer() == 1) {
                    rightId = optionInfo.getOptionId();
                    break;
                }
            }

            if (choiceQuestion.getMyOptionId().equals(rightId)) {
                ++totalRight;
                choiceQuestion.setResultType(BaseQuestion.ResultType.RIGHT_TYPE);
            } else {
                ++totalWrong;
                choiceQuestion.setResultType(BaseQuestion.ResultType.WRONG_TYPE);
            }
        } else {
            ++totalNoAnswer;
            choiceQuestion.setResultType(BaseQuestion.ResultType.EMPTY_TYPE);
        }
    }

    /**
     * Counts each blank as empty, right or wrong, then decides the whole question from those
     * counts. It is right only if every blank is right. A partly answered question, such as 2
     * right and 1 empty out of 3, counts as wrong.
     */
    private void calculateNum(FillQuestion fillQuestion) {
        List<OptionInfo> optionInfos = fillQuestion.getOptions();
        int emptyNum = 0;
        int rightNum = 0;
        int wrongNum = 0;
        for (OptionInfo optionInfo : optionInfos) {
            if (TextUtils.isEmpty(optionInfo.getMyOption())) {
                ++emptyNum;
            } else {
                // The content may list several answers separated by "|", as FillView judges it;
                // the entered text must equal one of them exactly, case-sensitive.
                if (Arrays.asList(optionInfo.getOptionContent().split("\\|")).contains(optionInfo.getMyOption())) {
                    ++rightNum;
                } else {
                    ++wrongNum;
                }
            }
        }

        // This check runs first, so a question with zero blanks (0 empty == size 0) counts as
        // unanswered, not as right.
        if (emptyNum == optionInfos.size()) {
            ++totalNoAnswer;
            fillQuestion.setResultType(BaseQuestion.ResultType.EMPTY_TYPE);
        } else if (rightNum == optionInfos.size()) {
            ++totalRight;
            fillQuestion.setResultType(BaseQuestion.ResultType.RIGHT_TYPE);
        } else {
            ++totalWrong;
            fillQuestion.setResultType(BaseQuestion.ResultType.WRONG_TYPE);
        }
    }
}
