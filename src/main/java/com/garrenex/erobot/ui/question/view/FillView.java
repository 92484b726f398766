/*
 * Renders a fill-in question as one row per blank, each with an input box, a confirm button and
 * hidden answer views, and checks answers when a confirm button is pressed. setDataSource stores
 * the question, mode, target view and activity, inflates rows tagged with the accepted answer
 * text, and attaches an InputWatcher per row that writes typed text into that blank's OptionInfo.
 * Every confirm press re-runs refreshViewState over all rows. It compares each saved entry with
 * the '|'-separated accepted answers, marks it right or wrong and locks it; in unit mode, once
 * every blank is right, it flies an image toward powerView and adds question power to the activity
 * on landing.
 */
package com.garrenex.erobot.ui.question.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.logic.question.model.FillQuestion;
import com.garrenex.erobot.logic.question.model.OptionInfo;
import com.garrenex.erobot.ui.question.QuestionActivity;
import com.garrenex.erobot.util.APKUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FillView extends LinearLayout implements View.OnClickListener {

	private LayoutInflater inflater;
    private FillQuestion fillQuestion;
    private boolean isAllRight;
    private boolean isLastClick;
	/**
	 * One watcher per row index, kept so refreshViewState can detach it while it writes the saved
	 * text back into the box.
	 */
	private Map<Integer, InputWatcher> inputWatcherMap;
	/*获取主Activity,用于播放声音*/
	private QuestionActivity context;
	private int actionFrom;
	private View powerView;
	private ViewGroup anim_mask_layout;
	private ImageView powerImg;

	public FillView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inputWatcherMap = new HashMap<>();
		init();
	}
	public FillView(Context context) {
		this(context, null);
	}

	public FillView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

    private void init() {
		inflater = LayoutInflater.from(getContext());
		setOrientation(LinearLayout.VERTICAL);
	}


    /**
     * Row i corresponds to option i, and its tag holds the option content used as the accepted
     * answers. Every confirm button shares this view's click handler, so pressing any one of them
     * checks all blanks.
     */
    public void setDataSource(FillQuestion fillQuestion,int actionFrom,View powerView,QuestionActivity context) {
        this.fillQuestion = fillQuestion;
        this.actionFrom = actionFrom;
        this.powerView = powerView;
        this.context = context;
        
        for (int i = 0; i < this.fillQuestion.getOptions().size(); i++) {
        	
			OptionInfo optionInfo = this.fillQuestion.getOptions().get(i);
			View view = inflater.inflate(R.layout.layout_fill_view, null);
			EditText inputEdt = (EditText) view.findViewById(R.id.input_edt);
            // The watcher holds index i, so typing updates only that blank's saved answer.
            InputWatcher inputWatcher = new InputWatcher(i);
            inputWatcherMap.put(i, inputWatcher);
            inputEdt.addTextChangedListener(inputWatcher);
            Button okBtn = (Button) view.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(this);
			view.setTag(optionInfo.getOptionContent());

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = APKUtil.dip2px(getContext(), 15);
			addView(view, layoutParams);
		}

		// Initial paint: saved answers are shown and judged, but with no sound and no animation.
		refreshViewState(false,false);
	}

	@Override
	public void onClick(View v) {
		// Each press turns on sounds (play true) in the practice modes; only unit mode also passes
		// isclick true, which allows the all-correct animation.
		if(actionFrom == QuestionActivity.ACTION_FROM_UNIT){
			refreshViewState(true,true);
		}else{
			refreshViewState(true,false);
		}
		
	}

	/**
	 * play controls the right and wrong sounds per row; isclick allows the reward animation.
	 * rightCount counts rows judged right in this pass and is compared with childCount after the
	 * loop.
	 */
	private void refreshViewState(boolean play,boolean isclick) {
		final int childCount = getChildCount();
        boolean rightAnswer = false;
        int rightCount = 0;
        
        List<Button> okBtns = new ArrayList<Button>();
        
		for (int i = 0; i < childCount; i++) {
			ViewGroup childView = (ViewGroup) getChildAt(i);
			View correctLay = childView.findViewById(R.id.correct_lay);
			TextView correctTxt = (TextView) childView.findViewById(R.id.correct_txt);
			TextView indexTxt = (TextView) childView.findViewById(R.id.index_txt);
			EditText inputEdt = (EditText) childView.findViewById(R.id.input_edt);
			Button okBtn = (Button) childView.findViewById(R.id.ok_btn);
			TextView answerTipTxt = (TextView) childView.findViewById(R.id.answer_tip_txt);
			okBtns.add(okBtn);
			final OptionInfo optionInfo = fillQuestion.getOptions().get(i);

            //正确答案内容
			correctTxt.setText(optionInfo.getOptionContent());
            //填空题序号
			indexTxt.setText((i + 1) + ".");
			//空框文本内容
			inputEdt.removeTextChangedListener(inputWatcherMap.get(i));
			// The watcher was detached just before this so setText does not write back into the
			// option, and it is reattached after; a null or empty saved answer becomes an empty
			// box.
			if (!TextUtils.isEmpty(optionInfo.getMyOption())) {
                inputEdt.setText(optionInfo.getMyOption());
            } else {
                inputEdt.setText("");
            }
			
			inputEdt.addTextChangedListener(inputWatcherMap.get(i));

			// Exam mode never reveals answers: the correct-answer area and marks stay hidden and
			// the box stays editable.
			if (actionFrom == QuestionActivity.ACTION_FROM_EXAM) {
				correctLay.setVisibility(View.GONE);
				answerTipTxt.setVisibility(View.GONE);
                okBtn.setVisibility(View.VISIBLE);
                inputEdt.setEnabled(true);
			} else {
				boolean showAnswerNeedChoose = false;
				if (actionFrom == QuestionActivity.ACTION_FROM_UNIT 
						|| actionFrom == QuestionActivity.ACTION_FROM_VIDEO
						|| actionFrom == QuestionActivity.ACTION_FROM_EXPAND_QUESTION
						|| actionFrom == QuestionActivity.ACTION_FROM_KNOWLEDGE
						|| actionFrom == QuestionActivity.ACTION_FROM_KNOWLEDGE_OUT) {
					showAnswerNeedChoose = true;
				}

                // The second test is reached only when showAnswerNeedChoose is true, so a row is
                // judged when its mode always shows answers or when its blank already has text.
                if (!showAnswerNeedChoose || (showAnswerNeedChoose && !TextUtils.isEmpty(optionInfo.getMyOption()))) {
                    correctLay.setVisibility(View.VISIBLE);
                    answerTipTxt.setVisibility(View.VISIBLE);

                    // Accepted answers are split on a literal '|' and compared exactly, e.g. the
                    // tag "3.14|3.1415" accepts "3.14" but not " 3.14".
                    Pattern separator = Pattern.compile("\\|");
                    //判断一个问题的答案是否有多个正确答案，多个正确答案之前使用"|"隔开	3.14|3.1415
                    String[] answerText = separator.split(childView.getTag().toString()); 
                    
                    // rightAnswer becomes true on the first equal entry and the loop stops;
                    // otherwise the last comparison leaves it false.
                    for(int j = 0;j<answerText.length;j++){
                    	if(answerText[j].equals(optionInfo.getMyOption())){
                    		rightAnswer = true;
                    		break;
                    	}
                    	else{
                    		rightAnswer = false;
                    	}
                    }
                    
                    
                    if(rightAnswer){  //回答正确
						if(actionFrom == QuestionActivity.ACTION_FROM_UNIT 
							|| actionFrom == QuestionActivity.ACTION_FROM_VIDEO
							|| actionFrom == QuestionActivity.ACTION_FROM_EXPAND_QUESTION
							|| actionFrom == QuestionActivity.ACTION_FROM_KNOWLEDGE
							|| actionFrom == QuestionActivity.ACTION_FROM_KNOWLEDGE_OUT){
							if(play){
								//播放回答正确的声音
								context.SoundPoolPlay(9);
							}
						}
						
                    	// Only judged rows are counted, so an empty blank in the practice modes
                    	// keeps the total below childCount.
                    	rightCount++;
                    	answerTipTxt.setBackgroundResource(R.drawable.dui);
                    }
                    else{	//回答错误
						if(actionFrom == QuestionActivity.ACTION_FROM_UNIT 
							|| actionFrom == QuestionActivity.ACTION_FROM_VIDEO
							|| actionFrom == QuestionActivity.ACTION_FROM_EXPAND_QUESTION
							|| actionFrom == QuestionActivity.ACTION_FROM_KNOWLEDGE
							|| actionFrom == QuestionActivity.ACTION_FROM_KNOWLEDGE_OUT){
							if(play){
								//播放回答错误的声音
								context.SoundPoolPlay(8);
							}
						}
                    	
                    	answerTipTxt.setBackgroundResource(R.drawable.cuo);
                    }
                    
                    // A judged row is locked and its confirm button hidden, so it cannot be
                    // answered again.
                    inputEdt.setEnabled(false);
                    okBtn.setVisibility(View.GONE);
                } else {//答案为空
                    correctLay.setVisibility(View.GONE);
                    answerTipTxt.setVisibility(View.GONE);
                    inputEdt.setEnabled(true);
                    okBtn.setVisibility(View.VISIBLE);
                }
			}
		}
		
        //做完了所有填空题，并且填空题全部答对
        if(isclick == true && rightCount == childCount){
        	// The animation runs only when every blank is correct, e.g. 3 blanks with rightCount = 3.
        	int[] start_location = new int[2];// 一个整型数组，用来存储按钮在窗口中的X、Y坐标
        	
        	// Every button's location is written into the same array, so after the loop
        	// start_location holds the last button's position, and only the image built on the
        	// last pass is animated; with 3 blanks the flight starts at the third button.
        	for(int i=0;i<okBtns.size();i++){
        		Button btn = okBtns.get(i);
        		btn.getLocationInWindow(start_location);// 获取按钮在窗口中的X、Y坐标（这也是动画开始的坐标）
        		powerImg = new ImageView(AppDroid.getInstance().getApplicationContext());// powerImg是动画的图片
        		powerImg.setImageResource(R.drawable.power_no_text);// 设置powerImg的图片
        		if(i == okBtns.size()-1)
					setAnim(powerImg, start_location);
        	}
        }
    }

	// 创建动画层
	private ViewGroup createAnimLayout() {
		// Adds a new transparent full-window layer to the decor view for each flight so the image
		// can move over the whole screen; setAnim's end listener removes that layer.
		ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	// 将view添加到动画层
	private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
		// The window coordinates become left and top margins, so the image starts over the button
		// inside the full-window layer; vg is not read.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * The horizontal target does not use powerView's x: endX = 40 - startX brings the image to 40
	 * px from the window's left edge, while endY lands it level with powerView's top. Example:
	 * start (700, 1200) and powerView top at 80 give endX = -660 and endY = -1120.
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		final ViewGroup animLayout = anim_mask_layout;
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 存储小球最终的位置
		powerView.getLocationInWindow(end_location);

		int endX = 0 - start_location[0] + 40;
		int endY = end_location[1] - start_location[1];
		
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// Both moves share the 800 ms duration; with false, X stays linear while Y accelerates,
		// which curves the path.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		
		//动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 在动画开始的时候，把小球设置成可视
			@Override
			public void onAnimationStart(Animation animation) {
				//播放获取金币的声音
				context.SoundPoolPlay(10);
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// The layer goes once this frame is drawn, so layers do not pile up on the window.
				final ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();
				rootView.post(new Runnable() {
					@Override
					public void run() {
						rootView.removeView(animLayout);
					}
				});
				//在动画结束后增加用户金币
				int powerNum = context.getPowerNum();
				// Adds the user's question power to the activity's count when the flight lands;
				// unlike the layer removal above, this runs at once inside the callback.
				powerNum += AppDroid.getInstance().getUserInfo().getQuestionPower();
				context.setPowerNum(powerNum);
			}
		});
	}

		
	
    /**
     * Copies the box text into its blank's OptionInfo after every change, so the saved answer
     * matches what was typed; refreshViewState judges from that saved value.
     */
    private class InputWatcher implements TextWatcher {

        private int optionIndex;

        public InputWatcher(int i) {
            this.optionIndex = i;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // fillQuestion is read when the change happens, so setDataSource must have set it
            // before any typing.
            OptionInfo option = fillQuestion.getOptions().get(optionIndex);
            option.setMyOption(s.toString());
        }
    };

}
