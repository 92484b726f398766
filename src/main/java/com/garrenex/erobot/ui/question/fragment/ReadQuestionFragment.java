/*
 * Shows one reading-comprehension question page. init reads the "index" argument, fetches that
 * ReadQuestion from the hosting QuestionActivity and fills the title, content, pictures and
 * analysis. It hands the wrapped choice or fill question to a ChoiceView or FillView. The
 * activity's actionFrom decides whether the analysis, the master button and the video entry are
 * visible. A touch listener on the bar image resizes the scroll area and the background view as
 * the bar is dragged. Clicks go to the activity (master) or open MediaPlayActivity (video).
 * onAttach has to run before init because init uses questionActivity and powerView.
 */
package com.garrenex.erobot.ui.question.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicFragment;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.framework.ui.base.annotations.ViewUtils;
import com.garrenex.erobot.framework.ui.base.annotations.event.OnClick;
import com.garrenex.erobot.logic.question.model.BaseQuestion;
import com.garrenex.erobot.logic.question.model.ChoiceQuestion;
import com.garrenex.erobot.logic.question.model.FillQuestion;
import com.garrenex.erobot.logic.question.model.ReadQuestion;
import com.garrenex.erobot.ui.ccplay.MediaPlayActivity;
import com.garrenex.erobot.ui.question.PicturePreviewActivity;
import com.garrenex.erobot.ui.question.QuestionActivity;
import com.garrenex.erobot.ui.question.view.ChoiceView;
import com.garrenex.erobot.ui.question.view.FillView;
import com.garrenex.erobot.util.APKUtil;

/**
 * ReadQuestionFragment
 * 〈阅读理解Fragment〉
 */
public class ReadQuestionFragment extends BasicFragment {

    @ViewInject(R.id.title_txt)
    private TextView titleTxt;
    @ViewInject(R.id.title_pic_image)
    private SimpleDraweeView titlePicImg;
    @ViewInject(R.id.content_txt)
    private TextView contentTxt;
    @ViewInject(R.id.pic_image)
    private SimpleDraweeView picImage;
    @ViewInject(R.id.analysis_txt)
    private TextView analysisTxt;
    @ViewInject(R.id.answer_analysis_lay)
    private LinearLayout answerAnalysisLay;
    @ViewInject(R.id.choice_lay)
    private View choiceLay;
    @ViewInject(R.id.choice_view)
    private ChoiceView choiceView;
    @ViewInject(R.id.fill_lay)
    private View fillLay;
    @ViewInject(R.id.fill_view)
    private FillView fillView;
    @ViewInject(R.id.master_btn)
    private Button masterBtn;
    @ViewInject(R.id.play_video_lay)
    private View playView;
    @ViewInject(R.id.no_answer_text)
    private TextView noAnswerText;

    @ViewInject(R.id.scroll_lay)
    private ScrollView scrollView;
    @ViewInject(R.id.choice_listen)
    private View choseView;// 拖动条
    @ViewInject(R.id.show_bg_img)
    private ImageView showImg;// 背景条子图片
    @ViewInject(R.id.chose_bg)
    private View bgView;// 背景图

    /**
     * Set in onAttach. It supplies the question, the entry source actionFrom, powerView and the
     * master action.
     */
    private QuestionActivity questionActivity;

    private int index;
    private ReadQuestion readQuestion;
    /**
     * Taken from the activity in onAttach and passed to whichever of ChoiceView or FillView is
     * used.
     */
    private View powerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, container, R.layout.fragment_read_question, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        questionActivity = (QuestionActivity) activity;
        powerView = questionActivity.getPowerView();
    }

    @Override
    protected void init(View v) {
        super.init(v);
        // Bundle.getInt returns 0 when the key is absent, so a missing index shows the first
        // question.
        index = getArguments().getInt("index");
        // The cast requires the question at this index to be a ReadQuestion; any other type throws
        // ClassCastException.
        readQuestion = (ReadQuestion) questionActivity.getQuestion(index);

        String qContent = "";
        String contentPicUrl = "";
        String analysis = "";
        BaseQuestion question = readQuestion.getQuestion();
        // Every inner question that is not a choice question goes down the fill branch and is cast
        // to FillQuestion.
        if (question instanceof ChoiceQuestion) {
            choiceLay.setVisibility(View.VISIBLE);
            fillLay.setVisibility(View.GONE);
            // Runs view injection again with the visible sub-layout as root before its ChoiceView
            // is used.
            ViewUtils.inject(this, choiceLay);
            ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
            qContent = choiceQuestion.getqContent();
            contentPicUrl = choiceQuestion.getqContentPicUrl();
            analysis = choiceQuestion.getAnswerAnalysis();
            choiceView.setDataSource(choiceQuestion, questionActivity.actionFrom, powerView, questionActivity);
        } else {
            choiceLay.setVisibility(View.GONE);
            fillLay.setVisibility(View.VISIBLE);
            ViewUtils.inject(this, fillLay);
            final FillQuestion fillQuestion = (FillQuestion) question;
            qContent = fillQuestion.getqContent();
            contentPicUrl = fillQuestion.getqContentPicUrl();
            analysis = fillQuestion.getAnswerAnalysis();
            // Posted to the view's message queue, so the FillView gets its data only after init
            // has returned.
            fillView.post(new Runnable() {
                @Override
                public void run() {
                    fillView.setDataSource(fillQuestion, questionActivity.actionFrom, powerView, questionActivity);
                }
            });
        }
        if (!TextUtils.isEmpty(readQuestion.getqTitleContent())) {
            // Newlines become <br> before HTML parsing, because parsing collapses plain newlines.
            // The text is then passed through APKUtil.decodeString, and toString drops all
            // styling.
            titleTxt.setText(Html.fromHtml(APKUtil.decodeString(readQuestion.getqTitleContent().replace("\n", "<br>")))
                    .toString());
        } else {
            titleTxt.setVisibility(View.GONE);
        }
        final String qTitleUrl = readQuestion.getqTitlePicUrl();
        if (!TextUtils.isEmpty(qTitleUrl)) {
            // The same UrlEncode form is used both for display and for the full-screen preview.
            titlePicImg.setImageURI(Uri.parse(APKUtil.UrlEncode(qTitleUrl)));
            titlePicImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicturePreviewActivity.actionStart(getActivity(), 1, APKUtil.UrlEncode(qTitleUrl));
                }
            });
        } else {
            titlePicImg.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(qContent)) {
            // Parsed twice: the first pass turns escaped entities into markup text, and the second
            // renders that markup. The styled result is kept, not converted to plain text.
            contentTxt.setText(Html.fromHtml(Html.fromHtml(qContent).toString()));
        } else {
            contentTxt.setVisibility(View.GONE);
        }
        // A final copy is needed because contentPicUrl is reassigned above, so the anonymous
        // listener cannot capture it directly.
        final String tempUrl = contentPicUrl;
        if (!TextUtils.isEmpty(contentPicUrl)) {
            picImage.setImageURI(Uri.parse(APKUtil.UrlEncode(contentPicUrl)));
            picImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicturePreviewActivity.actionStart(getActivity(), 1, APKUtil.UrlEncode(tempUrl));
                }
            });
        } else {
            picImage.setVisibility(View.GONE);
        }
        // When the analysis is empty, analysisTxt keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(analysis)) {
            analysisTxt.setText(Html.fromHtml(analysis).toString());
        }

        // 根据页面进入来源控制按钮,文本显示
        switch (questionActivity.actionFrom) {
            // From these sources, the analysis, the master button and the video entry are all
            // hidden.
            case QuestionActivity.ACTION_FROM_UNIT:
            case QuestionActivity.ACTION_FROM_EXPAND_QUESTION:
            case QuestionActivity.ACTION_FROM_KNOWLEDGE:
            case QuestionActivity.ACTION_FROM_KNOWLEDGE_OUT:
                answerAnalysisLay.setVisibility(View.GONE);
                masterBtn.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                break;
            // The video entry is shown only when the wrapped question has an answer video URL.
            case QuestionActivity.ACTION_FROM_VIDEO:
                answerAnalysisLay.setVisibility(View.GONE);
                masterBtn.setVisibility(View.GONE);
                String answerVideoUrl = "";
                if (question instanceof ChoiceQuestion) {
                    ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
                    answerVideoUrl = choiceQuestion.getAnswerVideoAnalysis();
                } else {
                    FillQuestion fillQuestion = (FillQuestion) question;
                    answerVideoUrl = fillQuestion.getAnswerVideoAnalysis();
                }
                if (!TextUtils.isEmpty(answerVideoUrl)) {
                    playView.setVisibility(View.VISIBLE);
                } else {
                    playView.setVisibility(View.GONE);
                }
                break;
            // The master button appears only while the question is not yet mastered. The
            // unanswered label is shown only for choice questions with no picked option, never for
            // fill questions.
            case QuestionActivity.ACTION_FROM_WRONG_KNOWLEDGE:
                answerAnalysisLay.setVisibility(View.VISIBLE);
                if (readQuestion.isHasMaster()) {
                    masterBtn.setVisibility(View.GONE);
                } else {
                    masterBtn.setVisibility(View.VISIBLE);
                }
                playView.setVisibility(View.GONE);
                if (question instanceof ChoiceQuestion) {
                    ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
                    if (TextUtils.isEmpty(choiceQuestion.getMyOptionId())) {
                        noAnswerText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Same as the case above, except that the master button is always hidden.
            case QuestionActivity.ACTION_FROM_MONTH_WRONG:
            case QuestionActivity.ACTION_FROM_TRAIN_WRONG:
            case QuestionActivity.ACTION_FROM_KNOWLEDGE_TRAIN_WRONG:
            case QuestionActivity.ACTION_FROM_UNIT_WRONG:
                answerAnalysisLay.setVisibility(View.VISIBLE);
                masterBtn.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                if (question instanceof ChoiceQuestion) {
                    ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
                    if (TextUtils.isEmpty(choiceQuestion.getMyOptionId())) {
                        noAnswerText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Only the answer analysis is shown.
            case QuestionActivity.ACTION_FROM_EXAM:
                answerAnalysisLay.setVisibility(View.VISIBLE);
                masterBtn.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Dragging the bar splits the screen. y is the raw screen position of the finger. For a
        // 1920 px display, a 40 px bar and y = 1000, bgView becomes 1920 - 1000 - 40 = 880 px. The
        // scroll area becomes 1920 - 40 - 880 - 90dp, which equals y - 90dp, so 820 px at density
        // 2.
        showImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager manager = getActivity().getWindowManager();
                Rect frame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                // Top of the visible display frame, used as the status bar height.
                int statusBarHeight = frame.top;

                // Raw screen coordinate, not relative to the bar, so the result does not depend on
                // where the bar currently sits.
                int y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        // A move is applied only when two conditions hold. The bar must still fit
                        // below the finger, so the background height is not negative. The space
                        // above the finger, minus 45dp and the status bar, must exceed 100dp. At
                        // density 2 with a 50 px status bar, y - 90 - 50 > 200 means y must be
                        // above 340.
                        if (manager.getDefaultDisplay().getHeight() - y - showImg.getHeight() >= 0
                                && y - APKUtil.dip2px(getActivity(), 45f) - statusBarHeight > APKUtil.dip2px(getActivity(), 100f)) {
                            // New LayoutParams replace the old ones entirely, so any margins or
                            // weights set in the layout are dropped.
                            bgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, manager.getDefaultDisplay()
                                    .getHeight() - y - showImg.getHeight()));
                            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, manager.getDefaultDisplay()
                                    .getHeight() - showImg.getHeight() - (manager.getDefaultDisplay().getHeight() - y - showImg.getHeight())
                                    - APKUtil.dip2px(getActivity(), 90f)));
                        }
                        break;
                }
                Log.i("test", "===================>>>>" + event.getAction());
                // Returning true for every event, including ACTION_DOWN, keeps the following
                // ACTION_MOVE events coming to this listener.
                choseView.invalidate();
                return true;
            }
        });

    }

    /**
     * Bound by the annotation framework to the two views, which are found among the injected
     * views.
     */
    @OnClick({ R.id.master_btn, R.id.play_video_lay })
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.master_btn:
                questionActivity.masterQuestion();
                break;
            case R.id.play_video_lay:
                // Recomputes the video URL from the wrapped question; a click is ignored when the
                // URL is empty.
                BaseQuestion question = readQuestion.getQuestion();
                String answerVideoUrl = "";
                if (question instanceof ChoiceQuestion) {
                    ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
                    answerVideoUrl = choiceQuestion.getAnswerVideoAnalysis();
                } else {
                    FillQuestion fillQuestion = (FillQuestion) question;
                    answerVideoUrl = fillQuestion.getAnswerVideoAnalysis();
                }
                if (!TextUtils.isEmpty(answerVideoUrl)) {
                    MediaPlayActivity.actionStart(getActivity(), answerVideoUrl, null);
                }
                break;
        }
    }
}
