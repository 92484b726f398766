/*
 * Renders a choice question as a vertical list of option rows and reacts when the learner taps
 * one. setDataSource stores the question, mode, target view and activity, then inflates one row
 * per option tagged with its option id. It then calls refreshViewState, which restyles every row
 * from the stored chosen id and the mode. Tapping a row records its id on the question and
 * refreshes again; in unit mode a correct tap also plays a sound and flies an image from the
 * tapped row toward powerView, adding the user's question power to the activity's count when the
 * flight ends. setDataSource must run before any tap, since the click and refresh paths read the
 * fields it sets.
 */
package com.garrenex.erobot.ui.question.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.logic.question.model.ChoiceQuestion;
import com.garrenex.erobot.logic.question.model.OptionInfo;
import com.garrenex.erobot.ui.question.PicturePreviewActivity;
import com.garrenex.erobot.ui.question.QuestionActivity;
import com.garrenex.erobot.util.APKUtil;

public class ChoiceView extends LinearLayout implements View.OnClickListener{

	private LayoutInflater inflater;
	/*保存原始数据*/
	private ChoiceQuestion choiceQuestion;
	/*选项序号，A,B,..*/
	String [] indexs;
	/*获取主Activity,用于播放声音*/
	private QuestionActivity context;
	/**
	 * Mode constant from QuestionActivity; in refreshViewState it chooses between exam styling,
	 * answer-after-choosing styling and immediate answer display.
	 */
	private int actionFrom;
	/**
	 * Target of the flying image; its window position sets where the flight ends.
	 */
	private View powerView;
	/**
	 * Overlay layer of the latest flight; each setAnim replaces it, while the end listener removes
	 * its own layer through a captured reference.
	 */
	private ViewGroup anim_mask_layout;
	private ImageView powerImg;
	
	
	public ChoiceView(Context context) {
		this(context, null);
	}
	public ChoiceView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		inflater = LayoutInflater.from(getContext());
		setOrientation(LinearLayout.VERTICAL);
		// Row labels by position; refreshViewState reads indexs[i], so the array needs at least as
		// many entries as there are options.
		indexs = getResources().getStringArray(R.array.a_z);
	}

	public void setDataSource(final ChoiceQuestion choiceQuestion,int actionFrom ,View powerView,QuestionActivity context) {

		this.choiceQuestion = choiceQuestion;
		this.actionFrom = actionFrom;
		this.powerView = powerView;
		this.context = context;
		
		// Rows are added in option order, so child i in refreshViewState matches
		// getOptions().get(i).
		for (final OptionInfo optionInfo : choiceQuestion.getOptions()) {
			View view = inflater
					.inflate(R.layout.layout_choice_view, null);
			// The tag holds the option id; onClick stores it as the chosen id, and
			// refreshViewState compares it with the chosen id as a string.
			view.setTag(optionInfo.getOptionId());
			view.setOnClickListener(this);
			SimpleDraweeView contentPicView = (SimpleDraweeView) view.findViewById(R.id.content_pic_view);
			if (!TextUtils.isEmpty(optionInfo.getOptionPicUrl())) {
				// Only rows with a picture get a preview handler on the image; choosing still goes
				// through the row's own click.
				contentPicView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PicturePreviewActivity.actionStart(getContext(), 1, optionInfo.getOptionPicUrl());
					}
				});
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = APKUtil.dip2px(getContext(), 15);
			addView(view, layoutParams);
		}
		
		// First paint with isclick false, so an already saved answer is shown without sound or
		// animation.
		refreshViewState(false,null);
	
		requestLayout();
	}
	
	/**
	 * Restyles all rows from choiceQuestion.getMyOptionId() and actionFrom. In exam mode the
	 * chosen row is disabled to show it as picked, and every row stays clickable. In the five
	 * practice modes with nothing chosen yet, all rows stay enabled and clickable. Otherwise the
	 * chosen row gets a right or wrong mark, the correct row is shown in green, and clicks are
	 * turned off. isclick true with a correct choice plays the sound and starts the flight from v.
	 */
	private void refreshViewState(boolean isclick,View v) {
		
		int childCount = getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			ViewGroup childView = (ViewGroup) getChildAt(i);
			TextView indexTxt = (TextView) childView.findViewById(R.id.index_txt);
			TextView contentTxt = (TextView) childView.findViewById(R.id.content_txt);
			SimpleDraweeView contentPicView = (SimpleDraweeView) childView.findViewById(R.id.content_pic_view);        
			// Background and label are reset on each pass because an earlier pass may have
			// replaced them with a mark.
			indexTxt.setBackgroundResource(R.drawable.list_item_left_bg);
			indexTxt.setText(indexs[i]);

			OptionInfo optionInfo = choiceQuestion.getOptions().get(i);
			// The colour state list is restored each pass, since a wrong choice overrides it with
			// a fixed red.
			contentTxt.setTextColor(getResources().getColorStateList(R.drawable.choice_option_text_bg));
			if (!TextUtils.isEmpty(optionInfo.getOptionContent())) {
                contentTxt.setVisibility(View.VISIBLE);
                contentTxt.setText(optionInfo.getOptionContent());
            } else {
                contentTxt.setVisibility(View.GONE);
            }
			if (!TextUtils.isEmpty(optionInfo.getOptionPicUrl())) {
                contentPicView.setVisibility(View.VISIBLE);
                // The picture URL is encoded before being parsed into a Uri for the image view.
                contentPicView.setImageURI(
						Uri.parse(
								APKUtil.UrlEncode(
										optionInfo.getOptionPicUrl()
								)
						)
				);
            } else {
                contentPicView.setVisibility(View.GONE);
            }

			if (actionFrom == QuestionActivity.ACTION_FROM_EXAM) {
                // Picking B disables B's label and text and re-enables the others, so exam answers
                // can be changed freely.
                if (childView.getTag().toString().equals(choiceQuestion.getMyOptionId())) {
                    indexTxt.setEnabled(false);
                    contentTxt.setEnabled(false);
                } else {
                    indexTxt.setEnabled(true);
                    contentTxt.setEnabled(true);
                }
				childView.setOnClickListener(this);
			} else {
				boolean showAnswerNeedChoose = false;
				if (actionFrom == QuestionActivity.ACTION_FROM_UNIT
						|| actionFrom == QuestionActivity.ACTION_FROM_VIDEO
						|| actionFrom == QuestionActivity.ACTION_FROM_EXPAND_QUESTION
						|| actionFrom == QuestionActivity.ACTION_FROM_KNOWLEDGE
						|| actionFrom == QuestionActivity.ACTION_FROM_KNOWLEDGE_OUT) {
					showAnswerNeedChoose = true;
				}

				// In these modes the answer stays hidden until a choice exists; an empty chosen id
				// keeps every row tappable.
				if (showAnswerNeedChoose && TextUtils.isEmpty(choiceQuestion.getMyOptionId())) {
					indexTxt.setEnabled(true);
					contentTxt.setEnabled(true);
					childView.setOnClickListener(this);
				} else {
					if (childView.getTag().toString().equals(choiceQuestion.getMyOptionId())) {
						indexTxt.setEnabled(false);
						contentTxt.setEnabled(false);
						// getIsAnswer() == 1 marks the correct option.
						if (optionInfo.getIsAnswer() == 1) {
							indexTxt.setBackgroundResource(R.drawable.dui);
							indexTxt.setTextColor(Color.TRANSPARENT);
							if (isclick) {
								//播放回答正确的声音
								context.SoundPoolPlay(9);
								//播放增加金币的动画
								int[] start_location = new int[2];
								// v is the tapped row passed by onClick, and its window position
								// is the flight's start; the first refresh passes null but also
								// isclick false, so this line is not reached then.
								v.getLocationInWindow(start_location);
								// A fresh image is built for each correct tap and placed in a new
								// overlay layer by setAnim.
								powerImg = new ImageView(AppDroid.getInstance().getApplicationContext());// powerImg是动画的图片
								powerImg.setImageResource(R.drawable.power_no_text);// 设置powerImg的图片
								setAnim(powerImg,start_location);
								
							}
						} else {
							if (isclick) {
								//播放回答错误的声音
								context.SoundPoolPlay(8);
							}
							indexTxt.setBackgroundResource(R.drawable.cuo);
							indexTxt.setTextColor(Color.TRANSPARENT);
							contentTxt.setTextColor(getResources().getColor(R.color.c_ea4e51));
						}
					} else {
						// Rows not chosen: the correct one is still marked green, so after a wrong
						// pick the learner sees the right answer.
						if (optionInfo.getIsAnswer() == 1 ) {
							indexTxt.setEnabled(false);
							contentTxt.setEnabled(true);
							contentTxt.setTextColor(getResources().getColor(R.color.c_1ccd41));
							indexTxt.setTextColor(Color.TRANSPARENT);
							indexTxt.setBackgroundResource(R.drawable.dui);
						} else {
							indexTxt.setEnabled(true);
							contentTxt.setEnabled(true);
						}
					}
					// Once an answer is shown in these modes, clicks are removed, so the answer
					// cannot change and the reward cannot repeat.
					childView.setOnClickListener(null);
				}
			}
		}
	}


	// 创建动画层
	private ViewGroup createAnimLayout() {
		// Adds a full-window transparent layer to the decor view so the flying image can move
		// outside this view's bounds. Each call adds a new layer, removed when its flight ends.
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
	 * Flies v from start_location to a point 40dp below powerView's top-left over 800 ms; the
	 * horizontal move is linear and the vertical one accelerates, so the path curves. Example:
	 * start (100, 900), powerView at (600, 50) and 40dp = 120px give endX = 500 and endY = 50 +
	 * 120 - 900 = -730.
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		// Captured so the end listener removes this flight's own layer even if anim_mask_layout is
		// replaced by a later flight.
		final ViewGroup animLayout = anim_mask_layout;
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 存储小球最终的位置
		powerView.getLocationInWindow(end_location);
		int endX = end_location[0] - start_location[0];
		int endY = end_location[1] + APKUtil.dip2px(getContext(), 40) - start_location[1];
		
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// false lets each child animation keep its own interpolator instead of sharing one from
		// the set.
		AnimationSet set = new AnimationSet(false);
		// Without fill after, the image returns to its start at the end; onAnimationEnd hides it.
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
				try {
					// Adds the user's question power to the activity's count after the flight; any
					// exception is caught and printed instead of leaving the callback.
					int powerNum = context.getPowerNum();
					powerNum += AppDroid.getInstance().getUserInfo().getQuestionPower();
					context.setPowerNum(powerNum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Records the tapped row's option id, then restyles; only unit mode passes isclick true,
		// so only there does a correct tap play the sound and animation.
		String myOptionId = v.getTag().toString();
		choiceQuestion.setMyOptionId(myOptionId);
		if(actionFrom == QuestionActivity.ACTION_FROM_UNIT){
			refreshViewState(true,v);
		}
		else{
			refreshViewState(false,v);
		}
		
	}

}
