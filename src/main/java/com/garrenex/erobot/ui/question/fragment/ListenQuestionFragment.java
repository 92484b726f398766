/*
 * Shows a listening question: a title with an optional picture and a remote audio clip, wrapped
 * around a sub-question. The sub-question is treated as a choice question if it is a
 * ChoiceQuestion and as a fill question otherwise. init picks the matching sub-layout and fills
 * the title, audio, content, picture and analysis from the wrapper and its sub-question. It hands
 * the sub-question to ChoiceView directly or to FillView through a posted Runnable, then applies
 * visibility rules from the host's actionFrom. Last, it installs a drag handler on a divider image
 * that resizes the areas above and below it. init depends on onAttach having stored the activity
 * and power view. onViewClick reads the sub-question again to find the video URL.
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
import com.garrenex.erobot.logic.question.model.ListenQuestion;
import com.garrenex.erobot.ui.ccplay.MediaPlayActivity;
import com.garrenex.erobot.ui.question.PicturePreviewActivity;
import com.garrenex.erobot.ui.question.QuestionActivity;
import com.garrenex.erobot.ui.question.view.ChoiceView;
import com.garrenex.erobot.ui.question.view.FillView;
import com.garrenex.erobot.ui.question.view.VoiceView;
import com.garrenex.erobot.util.APKUtil;

/**
 * 听力题
 */
public class ListenQuestionFragment extends BasicFragment {

    @ViewInject(R.id.title_txt)
    private TextView titleTxt; // 听力标题
    @ViewInject(R.id.title_pic_image)
    private SimpleDraweeView titlePicImg;// 听力标题图片
    @ViewInject(R.id.listen_btn)
    private VoiceView listenBtn; // 语音播放按钮
    @ViewInject(R.id.content_txt)
    private TextView contentTxt; // 题目内容
    @ViewInject(R.id.pic_image)
    private SimpleDraweeView picImage; // 题目图片

    @ViewInject(R.id.choice_view)
    private ChoiceView choiceView; // 选择控件
    @ViewInject(R.id.fill_view)
    private FillView fillView; // 填空控件
    @ViewInject(R.id.choice_lay)
    private View choiceLay; // 选择容器
    @ViewInject(R.id.fill_lay)
    private View fillLay; // 填空容器
    @ViewInject(R.id.answer_analysis_lay)
    private LinearLayout answerAnalysisLay; // 答案解析与结论容器
    @ViewInject(R.id.analysis_txt)
    private TextView analysisTxt; // 解析
    @ViewInject(R.id.no_answer_text)
    private TextView noAnswerText; // 未作答提示

    @ViewInject(R.id.master_btn)
    private Button masterBtn; // 把这题标记为掌握按钮
    @ViewInject(R.id.play_video_lay)
    private View playView; // 播放按钮
    @ViewInject(R.id.scroll_lay)
    private ScrollView scrollView;

    @ViewInject(R.id.show_bg_img)
    private ImageView showImg;

    @ViewInject(R.id.chose_bg)
    private View bgView;

    @ViewInject(R.id.choice_listen)
    private View choseView;

    private QuestionActivity questionActivity; // 上下文
    private View powerView; // 跟踪按键对象
    private ListenQuestion listenQuestion; // 当前的题目
    private int index; // 当前题目索引

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflate(inflater, container, R.layout.fragment_listen_question, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a QuestionActivity can host this fragment; any other host throws ClassCastException
        // here.
        questionActivity = (QuestionActivity) activity;
        // Passed to whichever answer view the sub-question needs.
        powerView = questionActivity.getPowerView();
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        // getInt returns 0 if the key is missing, so the first question is used.
        index = getArguments().getInt("index");

        // The question at this index must be a ListenQuestion, or the cast throws.
        listenQuestion = (ListenQuestion) questionActivity.getQuestion(index);
        final BaseQuestion question = listenQuestion.getQuestion();
        // Anything that is not a ChoiceQuestion goes down the fill path and is cast to
        // FillQuestion later, so any other subtype would throw ClassCastException.
        if (question instanceof ChoiceQuestion) {
            choiceLay.setVisibility(View.VISIBLE);
            fillLay.setVisibility(View.GONE);
            // Only the visible sub-layout is passed to ViewUtils.inject with this fragment, before
            // its child views are used below.
            ViewUtils.inject(this, choiceLay);
        }

        else {
            choiceLay.setVisibility(View.GONE);
            fillLay.setVisibility(View.VISIBLE);
            ViewUtils.inject(this, fillLay);

        }

        if (!TextUtils.isEmpty(listenQuestion.getqTitle())) {
            // Newlines become <br> so they survive Html.fromHtml. toString then keeps plain text
            // with line breaks, e.g. "Part A\nListen" shows on two lines.
            String qTitle = listenQuestion.getqTitle().replace("\n", "<br>");
            titleTxt.setText(Html.fromHtml(qTitle).toString());
        } else {
            titleTxt.setVisibility(View.GONE);
        }

        final String qTitleUrl = listenQuestion.getqTitlePicUrl();
        if (!TextUtils.isEmpty(qTitleUrl)) {
            // The same APKUtil.UrlEncode result is used for loading and for the preview, so both
            // receive the same string.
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

        // The audio source is the title media URL, marked REMOTE and passed together with the
        // activity's statusObservable.
        listenBtn.setVoiceUri(VoiceView.MediaFrom.REMOTE, listenQuestion.getqTitleMediaUrl(),
                questionActivity.statusObservable);

        String qContent = null;
        String qContentImg = null;
        String analysis = null;
        // Content, picture and analysis are pulled into locals from whichever sub-question type is
        // present, so one shared path below fills the views.
        if (question instanceof ChoiceQuestion) {
            ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
            qContent = choiceQuestion.getqContent();
            qContentImg = choiceQuestion.getqContentPicUrl();
            analysis = choiceQuestion.getAnswerAnalysis();
            choiceView.setDataSource(choiceQuestion, questionActivity.actionFrom, powerView, questionActivity);
        } else {
            final FillQuestion fillQuestion = (FillQuestion) question;
            qContent = fillQuestion.getqContent();
            qContentImg = fillQuestion.getqContentPicUrl();
            analysis = fillQuestion.getAnswerAnalysis();
            // Posted, so FillView gets its data on the main thread after init has returned.
            fillView.post(new Runnable() {

                @Override
                public void run() {
                    fillView.setDataSource(fillQuestion,
                            questionActivity.actionFrom, powerView, questionActivity);
                }
            });

        }

        if (!TextUtils.isEmpty(qContent)) {
            // Unlike the title, the content gets no <br> conversion and is decoded twice.
            // "&lt;u&gt;c&lt;/u&gt;" first becomes "<u>c</u>" and is then shown as an underlined
            // "c".
            contentTxt.setText(Html.fromHtml((Html.fromHtml(qContent).toString())));
        } else {
            contentTxt.setVisibility(View.GONE);
        }

        // Copied into a final local so the click listener can capture it.
        final String tempUrl = qContentImg;
        if (!TextUtils.isEmpty(tempUrl)) {
            picImage.setImageURI(Uri.parse(APKUtil.UrlEncode(tempUrl)));
            picImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PicturePreviewActivity.actionStart(getActivity(), 1, APKUtil.UrlEncode(tempUrl));
                }
            });
        } else {
            picImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(analysis)) {
            // Decoded twice like the content. An empty analysis leaves the layout's text in place.
            analysisTxt.setText(Html.fromHtml(Html.fromHtml(analysis).toString()));
        }

        // Here exam mode hides the analysis together with the practice modes. The unanswered hint
        // is checked only for choice sub-questions, because only they carry a chosen option id.
        switch (questionActivity.actionFrom) {
            case QuestionActivity.ACTION_FROM_UNIT:
            case QuestionActivity.ACTION_FROM_EXPAND_QUESTION:
            case QuestionActivity.ACTION_FROM_KNOWLEDGE:
            case QuestionActivity.ACTION_FROM_EXAM:
            case QuestionActivity.ACTION_FROM_KNOWLEDGE_OUT:
                answerAnalysisLay.setVisibility(View.GONE); // 隐藏答案解析
                masterBtn.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                break;
            case QuestionActivity.ACTION_FROM_VIDEO: {
                answerAnalysisLay.setVisibility(View.GONE); // 隐藏答案解析
                masterBtn.setVisibility(View.GONE);
                String videoAnalysis;
                // The video URL comes from the sub-question, since the wrapper itself supplies
                // none in this code.
                if (question instanceof ChoiceQuestion) {
                    ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
                    videoAnalysis = choiceQuestion.getAnswerVideoAnalysis();
                } else {
                    FillQuestion fillQuestion = (FillQuestion) question;
                    videoAnalysis = fillQuestion.getAnswerVideoAnalysis();
                }
                if (TextUtils.isEmpty(videoAnalysis)) {
                    playView.setVisibility(View.GONE);
                } else {
                    playView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case QuestionActivity.ACTION_FROM_WRONG_KNOWLEDGE:
                answerAnalysisLay.setVisibility(View.VISIBLE); // 显示答案解析
                // Mastery is read from the listening wrapper, not from its sub-question.
                if (listenQuestion.isHasMaster()) {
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
            case QuestionActivity.ACTION_FROM_MONTH_WRONG:
            case QuestionActivity.ACTION_FROM_TRAIN_WRONG:
            case QuestionActivity.ACTION_FROM_KNOWLEDGE_TRAIN_WRONG:
            case QuestionActivity.ACTION_FROM_UNIT_WRONG:
                answerAnalysisLay.setVisibility(View.VISIBLE); // 显示答案解析
                masterBtn.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                if (question instanceof ChoiceQuestion) {
                    ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
                    if (TextUtils.isEmpty(choiceQuestion.getMyOptionId())) {
                        noAnswerText.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

        // 拖动分隔图片时调整上下两部分的高度
        showImg.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let H be the display height, h the divider height and y the finger's raw Y. A
                // move is applied only if the lower area H - y - h is not negative and y -
                // dip2px(45) - statusBar > dip2px(100). For example, take H = 1920, h = 40, a
                // status bar of 60 and dip2px giving 135, 300 and 270 for 45, 100 and 90. At y =
                // 1000, the checks pass (880 >= 0, 805 > 300), the lower area becomes 880 and the
                // scroll view becomes 730.
                WindowManager windowManager=getActivity().getWindowManager();
                Rect frame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                // The top of the window's visible display frame is used as the status bar height.
                int statusBarHeight = frame.top;
                int action=event.getAction();  
                int y = (int) event.getRawY();  
                // Masking removes the pointer index bits before comparing with ACTION_MOVE.
                switch (action & MotionEvent.ACTION_MASK) {          
                case MotionEvent.ACTION_MOVE:                         
                        if((windowManager.getDefaultDisplay().getHeight() - y - showImg.getHeight())>=0&&y-APKUtil.dip2px(getActivity(), 45)-statusBarHeight>APKUtil.dip2px(getActivity(), 100)){                                                 
                            LinearLayout.LayoutParams bgParams;              
                            bgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,windowManager.getDefaultDisplay().getHeight() - y - showImg.getHeight());              
                            bgView.setLayoutParams(bgParams);  
                           
                            LinearLayout.LayoutParams scrollParams;              
                            // This expression simplifies to y - dip2px(90): the scroll view ends
                            // above the finger by that amount.
                            scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,windowManager.getDefaultDisplay().getHeight()-showImg.getHeight()- (windowManager.getDefaultDisplay().getHeight() - y - showImg.getHeight())-APKUtil.dip2px(getActivity(), 90)); 
                            scrollView.setLayoutParams(scrollParams);  }  
                    break;        
                }          
                  Log.i("test", "===================>>>>"+event.getAction()); 
                  choseView.invalidate(); 
                  // Returning true for every event, ACTION_DOWN included, makes the image consume
                  // the gesture, so the later ACTION_MOVE events keep reaching this listener.
                  return true;      
            }
        });
    }

    @OnClick({ R.id.master_btn, R.id.play_video_lay })
    public void onViewClick(View view) {
        switch (view.getId()) {
        case R.id.master_btn:
            questionActivity.masterQuestion(); // 标记为掌握
            break;
        case R.id.play_video_lay:
            // 播放视频讲解
            String videoAnalysis;
            // The sub-question is read again on each tap; a non-choice sub-question is again cast
            // to FillQuestion.
            BaseQuestion question = listenQuestion.getQuestion();
            if (question instanceof ChoiceQuestion) {
                ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
                videoAnalysis = choiceQuestion.getAnswerVideoAnalysis();
            } else {
                FillQuestion fillQuestion = (FillQuestion) question;
                videoAnalysis = fillQuestion.getAnswerVideoAnalysis();
            }

            // Nothing is launched when the sub-question has no video analysis URL.
            if (!TextUtils.isEmpty(videoAnalysis)) {
                MediaPlayActivity.actionStart(getActivity(), videoAnalysis, null);

            }
            break;
        }
    }
}
