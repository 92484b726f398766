/*
 * Shows one multiple-choice question held by the hosting QuestionActivity and chooses which review
 * controls are visible from that activity's actionFrom mode. onAttach keeps the activity and its
 * power view. init reads both, loads the question by the "index" argument, fills the text, picture
 * and analysis, hands the question to ChoiceView and then applies the visibility rules.
 * onViewClick handles the master button and the video area and relies on the question that init
 * loaded.
 */
package com.garrenex.erobot.ui.question.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicFragment;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.framework.ui.base.annotations.event.OnClick;
import com.garrenex.erobot.logic.question.model.ChoiceQuestion;
import com.garrenex.erobot.ui.ccplay.MediaPlayActivity;
import com.garrenex.erobot.ui.question.PicturePreviewActivity;
import com.garrenex.erobot.ui.question.QuestionActivity;
import com.garrenex.erobot.ui.question.view.ChoiceView;

/**
 * 选择题
 */
public class ChoiceQuestionFragment extends BasicFragment {

    @ViewInject(R.id.content_txt)
    private TextView contentTxt; // 题目内容
    @ViewInject(R.id.pic_image)
    private SimpleDraweeView picImage; // 题目图片
    @ViewInject(R.id.choice_view)
    private ChoiceView choiceView; // 选项
    @ViewInject(R.id.answer_analysis_lay)
    private LinearLayout answerAnalysisLay; // 答案解析与结论容器
    @ViewInject(R.id.analysis_txt)
    private TextView analysisTxt; // 解析
    @ViewInject(R.id.no_answer_text)
    private TextView noAnswerText; // 未作答提示
    @ViewInject(R.id.play_video_lay)
    private View playView; // 播放按钮
    @ViewInject(R.id.master_btn)
    private Button masterBtn; // 把这题标记为掌握按钮

    private QuestionActivity questionActivity; // 上下文
    private View powerView; // 跟踪按键对象
    private ChoiceQuestion choiceQuestion; // 当前的题目

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, container, R.layout.fragment_choice_question, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means only a QuestionActivity can host this fragment; any other host throws
        // ClassCastException here.
        questionActivity = (QuestionActivity) activity;
        // Fetched once at attach time and later passed to ChoiceView.setDataSource.
        powerView = questionActivity.getPowerView();
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        // Bundle.getInt returns 0 when the "index" key is absent, so a missing key shows the
        // question at index 0.
        int index = getArguments().getInt("index");
        // The question stored at this index must be a ChoiceQuestion, or this cast throws.
        choiceQuestion = (ChoiceQuestion) questionActivity.getQuestion(index);
        if (!TextUtils.isEmpty(choiceQuestion.getqContent())) {
            // Html.fromHtml treats plain newlines as whitespace, so they become <br> first.
            // toString then drops styling but keeps the breaks: "A\n<b>B</b>" shows "A" and "B" on
            // two lines, without bold.
            String qContent = choiceQuestion.getqContent().replace("\n", "<br>");
            contentTxt.setText(Html.fromHtml(qContent).toString());
        } else {
            // GONE rather than INVISIBLE, so an empty question text takes no space.
            contentTxt.setVisibility(View.GONE);
        }

        final String picUrl = choiceQuestion.getqContentPicUrl();
        if (!TextUtils.isEmpty(picUrl)) {
            picImage.setImageURI(Uri.parse(picUrl));
            picImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The preview opens the same URL that was loaded into the image.
                    PicturePreviewActivity.actionStart(getActivity(), 1, picUrl);
                }
            });
        } else {
            picImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(choiceQuestion.getAnswerAnalysis())) {
            // The text is decoded twice. The first pass turns escaped markup such as
            // "&lt;b&gt;x&lt;/b&gt;" into "<b>x</b>", and the second renders it as bold "x". With
            // no analysis, the view keeps its layout text.
            analysisTxt.setText(Html.fromHtml(Html.fromHtml(choiceQuestion.getAnswerAnalysis())
                    .toString()));
        }
        // ChoiceView receives the question along with actionFrom, the power view and the activity.
        // The switch below only sets visibility on this fragment's own views.
        choiceView.setDataSource(choiceQuestion, questionActivity.actionFrom, powerView,
                questionActivity);
        // Practice modes hide the analysis, master button and video. Video mode shows the play
        // area only when a video URL exists. Wrong-question and exam modes show the analysis. An
        // actionFrom that matches no case keeps the layout's own visibilities.
        switch (questionActivity.actionFrom) {
            case QuestionActivity.ACTION_FROM_UNIT:
            case QuestionActivity.ACTION_FROM_EXPAND_QUESTION:
            case QuestionActivity.ACTION_FROM_KNOWLEDGE:
            case QuestionActivity.ACTION_FROM_KNOWLEDGE_OUT:
                answerAnalysisLay.setVisibility(View.GONE); // 隐藏答案解析
                masterBtn.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                break;
            case QuestionActivity.ACTION_FROM_VIDEO:
                answerAnalysisLay.setVisibility(View.GONE); // 隐藏答案解析
                masterBtn.setVisibility(View.GONE);

                if(TextUtils.isEmpty(choiceQuestion.getAnswerVideoAnalysis())){
                    playView.setVisibility(View.GONE);
                }
                else{
                    playView.setVisibility(View.VISIBLE);
                }

                break;
            case QuestionActivity.ACTION_FROM_WRONG_KNOWLEDGE:
                answerAnalysisLay.setVisibility(View.VISIBLE); // 显示答案解析
                // Only this mode can show the master button, and only while the question is not
                // yet mastered.
                if (choiceQuestion.isHasMaster()) {
                    masterBtn.setVisibility(View.GONE);
                } else {
                    masterBtn.setVisibility(View.VISIBLE);
                }
                playView.setVisibility(View.GONE);

                // An empty chosen option id shows the unanswered hint. The hint is never hidden
                // here, so in every other case the layout's visibility stands.
                if (TextUtils.isEmpty(choiceQuestion.getMyOptionId())) {
                    noAnswerText.setVisibility(View.VISIBLE);
                }
                break;
            case QuestionActivity.ACTION_FROM_MONTH_WRONG:
            case QuestionActivity.ACTION_FROM_TRAIN_WRONG:
            case QuestionActivity.ACTION_FROM_KNOWLEDGE_TRAIN_WRONG:
            case QuestionActivity.ACTION_FROM_UNIT_WRONG:
                answerAnalysisLay.setVisibility(View.VISIBLE); // 显示答案解析
                masterBtn.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);

                if (TextUtils.isEmpty(choiceQuestion.getMyOptionId())) {
                    noAnswerText.setVisibility(View.VISIBLE);
                }
                break;
            // Exam mode shows the analysis but never checks for the unanswered hint.
            case QuestionActivity.ACTION_FROM_EXAM:
                answerAnalysisLay.setVisibility(View.VISIBLE); // 显示答案解析
                masterBtn.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Both views are bound by the annotation, and the clicked view's id selects the action.
     */
    @OnClick({ R.id.master_btn, R.id.play_video_lay })
    public void onViewClick(View view) {
        switch (view.getId()) {
        case R.id.master_btn:
            questionActivity.masterQuestion(); // 标记为掌握
            break;
        case R.id.play_video_lay:
            // 播放视频讲解
            if (!TextUtils.isEmpty(choiceQuestion.getAnswerVideoAnalysis())) {
                // Reached only with a non-empty video analysis URL, so an empty one makes the tap
                // do nothing.
                MediaPlayActivity.actionStart(getActivity(),
                        choiceQuestion.getAnswerVideoAnalysis(), null);
            }
            break;
        }
    }
}
