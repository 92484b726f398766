/*
 * Shows one fill-in-the-blank question from the hosting QuestionActivity and sets its controls by
 * mode, in the same way as the choice fragment. onAttach stores the activity and its power view.
 * init loads the question by the "index" argument, fills the text, picture and analysis, and
 * applies the visibility rules. FillView receives its data only through a posted Runnable, which
 * runs after init has returned. onViewClick handles the master button and the video area using the
 * question loaded in init.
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
import com.garrenex.erobot.logic.question.model.FillQuestion;
import com.garrenex.erobot.ui.ccplay.MediaPlayActivity;
import com.garrenex.erobot.ui.question.PicturePreviewActivity;
import com.garrenex.erobot.ui.question.QuestionActivity;
import com.garrenex.erobot.ui.question.view.FillView;

/**
 * 填空题
 */
public class FillQuestionFragment extends BasicFragment {

    @ViewInject(R.id.content_txt)
    private TextView contentTxt; // 题目内容
    @ViewInject(R.id.pic_image)
    private SimpleDraweeView picImage; // 题目图片
    @ViewInject(R.id.fill_view)
    private FillView fillView; // 填空控件
    @ViewInject(R.id.answer_analysis_lay)
    private LinearLayout answerAnalysisLay; // 答案解析与结论容器
    @ViewInject(R.id.analysis_txt)
    private TextView analysisTxt; // 解析
    @ViewInject(R.id.play_video_lay)
    private View playView; // 播放按钮
    @ViewInject(R.id.master_btn)
    private Button masterBtn; // 把这题标记为掌握按钮

    private QuestionActivity questionActivity; // 上下文
    private View powerView; // 跟踪按键对象
    private FillQuestion fillQuestion; // 当前的题目

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflate(inflater, container, R.layout.fragment_fill_question, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means only a QuestionActivity can host this fragment; any other host throws
        // ClassCastException.
        questionActivity = (QuestionActivity) activity;
        // Cached at attach time and handed to FillView once the posted Runnable runs.
        powerView = questionActivity.getPowerView();
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        // A missing "index" key yields 0 from getInt, selecting the first question.
        int index = getArguments().getInt("index");
        // The entry at this index must be a FillQuestion, or the cast throws.
        fillQuestion = (FillQuestion) questionActivity.getQuestion(index);

        if (!TextUtils.isEmpty(fillQuestion.getqContent())) {
            // Newlines become <br> because Html.fromHtml would collapse them. "x =\n5" therefore
            // shows on two lines, and toString keeps only the plain text.
            String qContent = fillQuestion.getqContent().replace("\n", "<br>");
            contentTxt.setText(Html.fromHtml(qContent).toString());
        } else {
            contentTxt.setVisibility(View.GONE);
        }

        final String picUrl = fillQuestion.getqContentPicUrl();
        if (!TextUtils.isEmpty(picUrl)) {
            picImage.setImageURI(Uri.parse(picUrl));
            picImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Previews the same URL that was loaded into the image above.
                    PicturePreviewActivity.actionStart(getActivity(), 1, picUrl);
                }
            });

        } else {
            picImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(fillQuestion.getAnswerAnalysis())) {
            // The first pass unescapes markup such as "&lt;i&gt;a&lt;/i&gt;" into "<i>a</i>", and
            // the second pass renders it as italic "a".
            analysisTxt.setText(Html.fromHtml(Html.fromHtml(fillQuestion.getAnswerAnalysis())
                    .toString()));
        }
        // 等填空控件布局完成后再设置数据
        fillView.post(new Runnable() {

            @Override
            public void run() {
                // Runs on the main thread after init returns, which means after the visibility
                // switch below. fillQuestion and powerView are therefore already set when
                // setDataSource reads them.
                fillView.setDataSource(fillQuestion,
                        questionActivity.actionFrom, powerView, questionActivity);
            }
        });

        // Practice modes hide the analysis, master button and video. Video mode shows the play
        // area only when a video URL exists. Wrong-question and exam modes show the analysis. An
        // unmatched actionFrom leaves the layout defaults.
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
                if (TextUtils.isEmpty(fillQuestion.getAnswerVideoAnalysis())) {
                    playView.setVisibility(View.GONE);
                } else {
                    playView.setVisibility(View.VISIBLE);
                }
                break;
            case QuestionActivity.ACTION_FROM_WRONG_KNOWLEDGE:
                answerAnalysisLay.setVisibility(View.VISIBLE); // 显示答案解析
                // The master button appears only in this mode, and only for a question not yet
                // marked as mastered.
                if (fillQuestion.isHasMaster()) {
                    masterBtn.setVisibility(View.GONE);
                } else {
                    masterBtn.setVisibility(View.VISIBLE);
                }
                playView.setVisibility(View.GONE);
                break;
            case QuestionActivity.ACTION_FROM_MONTH_WRONG:
            case QuestionActivity.ACTION_FROM_TRAIN_WRONG:
            case QuestionActivity.ACTION_FROM_KNOWLEDGE_TRAIN_WRONG:
            case QuestionActivity.ACTION_FROM_UNIT_WRONG:
                answerAnalysisLay.setVisibility(View.VISIBLE); // 显示答案解析
                masterBtn.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                break;
            case QuestionActivity.ACTION_FROM_EXAM:
                answerAnalysisLay.setVisibility(View.VISIBLE); // 显示答案解析
                masterBtn.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The annotation binds both views, and the view id chooses the action.
     */
    @OnClick({ R.id.master_btn, R.id.play_video_lay })
    public void onViewClick(View view) {
        switch (view.getId()) {
        case R.id.master_btn:
            questionActivity.masterQuestion(); // 标记为掌握
            break;
        case R.id.play_video_lay:
            // 播放视频讲解
            if (!TextUtils.isEmpty(fillQuestion.getAnswerVideoAnalysis())) {
                // Launches only for a non-empty video URL; otherwise the tap is ignored.
                MediaPlayActivity.actionStart(getActivity(), fillQuestion.getAnswerVideoAnalysis(),
                        null);
            }
            break;
        }
    }

}
