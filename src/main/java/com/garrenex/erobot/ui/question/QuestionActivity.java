/*
 * Runs one quiz paper. actionStart opens it with a source code ("actionFrom"), and init reads that
 * source's extras and sets up the title bar. The R.id.onLoading response then runs doRequest, and
 * the list response fills paperInfo, builds the pager and starts a per-second count-up. Submitting
 * from the confirm dialog sends the elapsed milliseconds and the power count, and success opens a
 * result screen. The static onNewIntent brings this same instance back either to load the paper
 * again or to review only its wrong questions, and both back and the left button go through
 * exit().
 */
package com.garrenex.erobot.ui.question;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.logic.media.MediaService;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.framework.ui.base.annotations.event.OnClick;
import com.garrenex.erobot.logic.question.ELPlayer;
import com.garrenex.erobot.logic.question.logic.QuestionLogic;
import com.garrenex.erobot.logic.question.model.AnswerResult;
import com.garrenex.erobot.logic.question.model.BaseQuestion;
import com.garrenex.erobot.logic.question.model.ChoiceQuestion;
import com.garrenex.erobot.logic.question.model.FillQuestion;
import com.garrenex.erobot.logic.question.model.ListenQuestion;
import com.garrenex.erobot.logic.question.model.PaperInfo;
import com.garrenex.erobot.logic.question.model.ReadQuestion;
import com.garrenex.erobot.ui.learning.listener.OptListener;
import com.garrenex.erobot.ui.question.adapter.QuestionFragmentAdapter;
import com.garrenex.erobot.ui.question.fragment.ListenQuestionFragment;
import com.garrenex.erobot.ui.question.fragment.QuestionIndexFragment;
import com.garrenex.erobot.ui.question.view.ZoomOutPageTransformer;
import com.garrenex.erobot.util.APKUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 答题
 *
 */
public class QuestionActivity extends BasicActivity implements OptListener{
	
	//单元
	public static final int ACTION_FROM_UNIT = 0;
	
	//电子课文
	public static final int ACTION_FROM_VIDEO = 1;
	
	//本次错题
	public static final int ACTION_FROM_WRONG_KNOWLEDGE = 2;
	
	//拓展习题
	public static final int ACTION_FROM_EXPAND_QUESTION = 3;
	
	//我的知识树
	public static final int ACTION_FROM_KNOWLEDGE = 4;
	
	//本月错题
	public static final int ACTION_FROM_MONTH_WRONG = 5;
	
	//同步作文
	public static final int ACTION_FROM_EXAM = 6;
	
	//单元训练_答案结果页
	public static final int ACTION_FROM_TRAIN_WRONG = 7;
	
	//知识点训练_答案结果页
	public static final int ACTION_FROM_KNOWLEDGE_TRAIN_WRONG = 8;
	
	//知识树图谱
	public static final int ACTION_FROM_KNOWLEDGE_OUT = 9;
	
	//单元题目详情
	public static final int ACTION_FROM_UNIT_WRONG = 10;
	
	//训练再来
	public static final int TRAIN_AGAIN = 0;
	//查看错题
	public static final int VIEW_WRONG = 1;
	
	/**
	 * Current mode. init sets it from the extra, and the VIEW_WRONG branch of onNewIntent may
	 * switch it to a review mode (7, 8 or 10), while originalActionFrom keeps the launch source.
	 */
	public int actionFrom;
	
	/**
	 * Holds the question pager; it is hidden and civa_layout is shown while a submit is in flight,
	 * and the two are swapped back on failure or on re-entry.
	 */
	@ViewInject(R.id.content_fragment)
	private RelativeLayout content_fragment;
	@ViewInject(R.id.civa_layout)
	private RelativeLayout civa_layout;
	
	@ViewInject(R.id.title_txt)
	private TextView titleTxt;
	@ViewInject(R.id.type_txt)
	private TextView typeTxt;
	@ViewInject(R.id.time_txt)
	private TextView timeTxt;
	@ViewInject(R.id.paper_txt)
	private TextView paperTxt;
	@ViewInject(R.id.power_text)
	private TextView powerTxt;
	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;
	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;

	@ViewInject(R.id.question_index_lay)
	private View questionIndexLay;
	
	
	
	QuestionIndexFragment questionIndexFragment;

	/**
	 * Tracks the path of the listen clip last downloading or playing; it is reset together with
	 * stopping ELPlayer when a different clip or page takes over or the activity is destroyed.
	 */
	public StatusObservable statusObservable;

	/**
	 * Null until the first list response. getQuestions holds the whole paper and getViewQuestions
	 * the subset shown in the pager and index panel, so most methods need a list loaded first.
	 */
	private PaperInfo paperInfo;
	private String videoId;
	private String unitId;
	private String bookName;
	private String unitName;
	private String qId;
	/**
	 * Month-wrong start question; onResponse matches it against each child question id to choose
	 * the first page.
	 */
	private String qViewId;
	private String kId;
	private String kName;
	/**
	 * Falls back to the current time when the extra is missing.
	 */
	private long monthTimeStamp;
	
	/**
	 * Captured when the master request is sent and updated when the masterWrong response arrives,
	 * so the flag lands on the question that was current at request time.
	 */
	private BaseQuestion masterQuestion;
	
	//题目跳转
	private int qIndex;
	/**
	 * Position handed in for wrong-question review, kept so exit() returns it to
	 * AnswerResultMoreActivity.
	 */
	private int wrongQIndex;
	private QuestionLogic questionLogic;
	private Timer timer;
	
	/**
	 * init never sets this, so the first request sends 0; only the train-again branch reads it
	 * from the extras.
	 */
	private int questionType;
	/**
	 * This first task is never scheduled. Each successful list load cancels the current task and
	 * schedules a fresh one.
	 */
	private TimerTask task = new TimerTask() {
		@Override
        public void run() {
			Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
		}
	};
	/**
	 * Elapsed seconds for the loaded paper. It is reset on every load, shown through formatTime,
	 * and submitted as milliseconds.
	 */
	private int second = 0;
	/**
	 * Created with the activity on the main thread, so ticks posted from the Timer's background
	 * thread update timeTxt on the UI thread.
	 */
	Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            case 1:  
            	second ++;
            	timeTxt.setText(APKUtil.formatTime(second));
            	break;
            }  
            super.handleMessage(msg);  
        }  
    };  
	
	
	
	
    
	/**
	 * All view setup lives in init(), the base class hook, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		
	}
	/**
	 * Extras are merged after "actionFrom", so a Bundle carrying its own "actionFrom" key replaces
	 * the value given here.
	 */
	public static void actionStart(Context activity,int actionFrom,Bundle extras) {
		Intent intent = new Intent(activity, QuestionActivity.class);
		intent.putExtra("actionFrom", actionFrom);
		if(extras!=null){
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}
	
	//更新题目序号
	public static void onNewIntent(Context activity,int newFrom,Bundle extras) {
		Intent intent = new Intent(activity, QuestionActivity.class);
		intent.putExtra("newFrom", newFrom);
		if(extras!=null){
			intent.putExtras(extras);
		}
		//启动模式单一顶
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
	/**
	 * 答题时播放答题曲目
	 */
	@Override
	protected void startMusic() {
		MediaService.actionStart4Question(this);
	}

	/**
	 * A missing "newFrom" reads as 0, which is TRAIN_AGAIN. Sounds are prepared again and the
	 * index panel is closed before either branch runs.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setQuestionIndexVisible(false);
	
		newFrom = intent.getIntExtra("newFrom", 0);
		civa_layout.setVisibility(View.GONE);
		content_fragment.setVisibility(View.VISIBLE);
		
		SoundPoolPrepare(9);
		SoundPoolPrepare(8);
		SoundPoolPrepare(4);
		SoundPoolPrepare(7);
		SoundPoolPrepare(10);
		
		switch(newFrom){
		case TRAIN_AGAIN://再来一次
			// Starting over forgets reviewed ids and puts back the launch source, which an earlier
			// VIEW_WRONG may have replaced with a review mode.
			globalQIdList.clear();
			titleTxt.setEnabled(true);
			rightBtn.setEnabled(true);
			
			titleTxt.setVisibility(View.INVISIBLE);
			rightBtn.setVisibility(View.INVISIBLE);
			powerTxt.setVisibility(View.GONE);
			// Kept numeric, because submit and getPowerNum parse this text as an int.
			powerTxt.setText("0");
			actionFrom = originalActionFrom;
			questionType = intent.getExtras().getInt("questionType");
			switch (actionFrom) {
			case ACTION_FROM_UNIT:
				rightBtn.setEnabled(true);
				timeTxt.setVisibility(View.VISIBLE);
				powerTxt.setVisibility(View.VISIBLE);
				break;
			case ACTION_FROM_VIDEO:
				rightBtn.setEnabled(false);
				timeTxt.setVisibility(View.GONE);
				break;
			case ACTION_FROM_EXPAND_QUESTION:
				rightBtn.setEnabled(false);
				timeTxt.setVisibility(View.GONE);
				break;
			case ACTION_FROM_WRONG_KNOWLEDGE:
				rightBtn.setEnabled(false);
				titleTxt.setEnabled(false);
				timeTxt.setVisibility(View.GONE);
				break;
			case ACTION_FROM_MONTH_WRONG:
				rightBtn.setEnabled(false);
				titleTxt.setEnabled(false);
				timeTxt.setVisibility(View.GONE);
				break;
			case ACTION_FROM_KNOWLEDGE://知识树
				rightBtn.setEnabled(true);
				timeTxt.setVisibility(View.VISIBLE);
				break;
			case ACTION_FROM_KNOWLEDGE_OUT://知识树
				rightBtn.setEnabled(true);
				timeTxt.setVisibility(View.VISIBLE);
				break;
			}
			// The paper is loaded again through the R.id.onLoading case of onResponse, which calls
			// doRequest. The new response replaces paperInfo and the adapter and restarts the
			// count-up.
			onLoading();
			break;
		case VIEW_WRONG://多查看错题
			titleTxt.setEnabled(false);
			rightBtn.setEnabled(false);
			rightBtn.setVisibility(View.INVISIBLE);
			timeTxt.setVisibility(View.GONE);
		
			// Maps the launch source to a review mode. exit() uses that mode to pick the result
			// screen to go back to.
			if(originalActionFrom==ACTION_FROM_KNOWLEDGE||originalActionFrom==ACTION_FROM_KNOWLEDGE_OUT)
				actionFrom = ACTION_FROM_KNOWLEDGE_TRAIN_WRONG;
			else if(originalActionFrom==ACTION_FROM_UNIT){
				actionFrom = ACTION_FROM_UNIT_WRONG;
			}else{
				actionFrom = ACTION_FROM_TRAIN_WRONG;
			}
			// Each distinct reviewed id is recorded once; the list travels back to the result
			// screens from exit() and intent2AnswerResult.
			String globalQId = intent.getStringExtra("globalQId");
			groupPosition = intent.getIntExtra("postion", 0);
			fromType = intent.getIntExtra("type", 0);
			if(!globalQIdList.contains(globalQId))
				globalQIdList.add(globalQId);
			
			//只显示错题
			ArrayList<String> wrongQIdList = intent.getStringArrayListExtra("wrongQIdList");
			// The title denominator becomes the wrong count. With 3 wrong out of 10, the titles
			// read 1/3 through 3/3.
			paperInfo.setqAmount(wrongQIdList.size());
			List<BaseQuestion> questions = paperInfo.getQuestions();
			Iterator<BaseQuestion> iterator = questions.iterator();
			paperInfo.getViewQuestions().clear();
			while (iterator.hasNext()) {
				BaseQuestion baseQuestion = iterator.next();
				// Matching uses the child id, so a read or listen wrapper is kept when its inner
				// question is listed as wrong.
				if(wrongQIdList.contains(getChildQuestion(baseQuestion).getqId())){
					paperInfo.getViewQuestions().add(baseQuestion);
				}
			}
			// Kept so exit() can hand the same position back. An index past the end falls back to
			// the first page.
			wrongQIndex = intent.getIntExtra("qIndex", 0);
			// viewQuestions was rebuilt in place, and it is the list the adapter was built from in
			// onResponse, so the pager must be told to re-count.
			viewPager.getAdapter().notifyDataSetChanged();
			if(wrongQIndex<paperInfo.getViewQuestions().size()){
				refreshView(wrongQIndex);
				viewPager.setCurrentItem(wrongQIndex);
			}else{
				refreshView(0);
				viewPager.setCurrentItem(0);
			}
			break;
		}
	}

	/**
	 * Returns null for an index at or past the end. With 5 questions, index 4 gives the last one
	 * and index 5 gives null.
	 */
	public BaseQuestion getQuestion(int index){
		List<BaseQuestion> questionList = paperInfo.getViewQuestions();
		if(index<=questionList.size()-1){
			return questionList.get(index);
		}else{
			return null;
		}
		
	}
	
	/**
	 * Sets the type label from the question's runtime class; any other subtype keeps the previous
	 * label. The title shows the 1-based position over getqAmount, for example "3/10" at index 2.
	 */
	private void refreshView(int index) {
		BaseQuestion questionInfo = paperInfo.getViewQuestions().get(index);
		if(questionInfo instanceof ChoiceQuestion){
			typeTxt.setText(getString(R.string.choice_question));
		}else if(questionInfo instanceof FillQuestion){
			typeTxt.setText(getString(R.string.fill_question));
		}else if(questionInfo instanceof ReadQuestion){
			typeTxt.setText(getString(R.string.read_question));
		}else if(questionInfo instanceof ListenQuestion){
			typeTxt.setText(getString(R.string.listen_question));
		}
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText((1+index)+"/"+paperInfo.getqAmount());
		titleTxt.setClickable(true);
		//有权限提交时才显示按钮
		if(rightBtn.isEnabled()){
			rightBtn.setVisibility(View.VISIBLE);
		}
	
	}
	
	/**
	 * The timer is always created in init, so cancelling it here ends its background thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister(questionLogic);
		if(statusObservable!=null){
			statusObservable.reset();
			ELPlayer.getInstance().stop();
		}
		timer.cancel();
	}
	
	/**
	 * Defaults come first: the right button starts with the submit label, and only WRONG_KNOWLEDGE
	 * and MONTH_WRONG relabel it as expand. onViewClick picks its action from that label.
	 */
	protected void init() {
		super.init();
		SoundPoolPrepare(9);
		SoundPoolPrepare(8);
		SoundPoolPrepare(4);
		SoundPoolPrepare(7);
		SoundPoolPrepare(10);
		powerTxt.setText("0");
		powerTxt.setVisibility(View.GONE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		rightBtn.setBackgroundResource(R.drawable.jiaojuan);
		rightBtn.setVisibility(View.INVISIBLE);
		rightBtn.setText(R.string.submit_paper);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		questionIndexFragment = (QuestionIndexFragment) getSupportFragmentManager().findFragmentById(R.id.question_index_fragment);
		setQuestionIndexVisible(false);
		
		statusObservable = new StatusObservable();
		Drawable drawable = getResources().getDrawable(R.drawable.xiti_list);
		drawable.setBounds(0, 0,APKUtil.dip2px(QuestionActivity.this, 20),APKUtil.dip2px(QuestionActivity.this, 20));
	    titleTxt.setCompoundDrawables(null,drawable,null, null);
		titleTxt.setTextSize(13);
		titleTxt.setVisibility(View.INVISIBLE);
		
		civa_layout.setVisibility(View.GONE);
		content_fragment.setVisibility(View.VISIBLE);
		
		questionLogic=new QuestionLogic(this);
		
		Intent intent=getIntent();
		
		actionFrom=intent.getIntExtra("actionFrom", 0);
		// Kept separately because onNewIntent rewrites actionFrom for review and needs the launch
		// source to restore or map it.
		originalActionFrom = actionFrom;
		switch (actionFrom) {
		case ACTION_FROM_UNIT:
			unitId=intent.getStringExtra("unitId");
			bookName = intent.getStringExtra("bookName");
			unitName = intent.getStringExtra("unitName");
			rightBtn.setEnabled(true);
			timeTxt.setVisibility(View.VISIBLE);
			powerTxt.setVisibility(View.VISIBLE);
			break;
		case ACTION_FROM_VIDEO:
			videoId=intent.getStringExtra("videoId");
			rightBtn.setEnabled(false);
			timeTxt.setVisibility(View.GONE);
			break;
		case ACTION_FROM_EXPAND_QUESTION:
			qId=intent.getStringExtra("qId");
			rightBtn.setEnabled(false);
			timeTxt.setVisibility(View.GONE);
			break;
		case ACTION_FROM_WRONG_KNOWLEDGE:
			kId = intent.getStringExtra("kId");
			rightBtn.setText(R.string.question_expand);
			rightBtn.setBackgroundResource(R.drawable.tuo_zhan);
			rightBtn.setEnabled(true);
			titleTxt.setEnabled(false);
			timeTxt.setVisibility(View.GONE);
			break;
		case ACTION_FROM_MONTH_WRONG:
			monthTimeStamp=intent.getLongExtra("monthTimeStamp", System.currentTimeMillis());
			qViewId=intent.getStringExtra("qViewId");
			rightBtn.setText(R.string.question_expand);
			rightBtn.setBackgroundResource(R.drawable.tuo_zhan);
			rightBtn.setEnabled(true);
			titleTxt.setEnabled(false);
			timeTxt.setVisibility(View.GONE);
			break;
		case ACTION_FROM_KNOWLEDGE:
			kId = intent.getStringExtra("kId");
			kName = intent.getStringExtra("kName");
			rightBtn.setEnabled(true);
			timeTxt.setVisibility(View.VISIBLE);
			break;
		case ACTION_FROM_KNOWLEDGE_OUT:
			kId = intent.getStringExtra("kId");
			kName = intent.getStringExtra("kName");
			rightBtn.setEnabled(true);
			timeTxt.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Start page. For month-wrong, a match on qViewId in onResponse overrides it.
		qIndex = intent.getIntExtra("qIndex", 0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Any swipe hides the keyboard and moves focus to the pager, so an input field on
				// the page being left loses focus.
				hideSoftInput();
				viewPager.setFocusable(true);
				viewPager.setFocusableInTouchMode(true);
				viewPager.requestFocus();
			}
			
			@Override
			public void onPageSelected(int index) {
				// Listen audio keeps playing only when the new page is a listen question whose URL
				// is empty or equals the clip already in progress; every other page change stops
				// it.
				SoundPoolPlay(4);
				QuestionFragmentAdapter adapter = (QuestionFragmentAdapter) viewPager.getAdapter();
				Fragment fragment = adapter.getItem(index);
				if(!(fragment instanceof ListenQuestionFragment)){
					statusObservable.reset();
					ELPlayer.getInstance().stop();
				}else if(fragment instanceof ListenQuestionFragment){
					// Assumes the pager page and the question at the same index agree in type, so
					// a ListenQuestionFragment always sits on a ListenQuestion.
					ListenQuestion listenQuestion = (ListenQuestion) paperInfo.getViewQuestions().get(index);
					String voiceUrl = listenQuestion.getqTitleMediaUrl();
					if(!TextUtils.isEmpty(voiceUrl) && !voiceUrl.equals(statusObservable.getLastDownloadingOrPlayingPath())){
						statusObservable.reset();
						ELPlayer.getInstance().stop();
					}
				}
				refreshView(index);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// A daemon timer, created here but scheduled only after a question list loads.
		timer = new Timer(true);
	}

	/**
	 * Refreshes the panel's data on every toggle, once a paper exists, so its answered and
	 * unanswered marks follow the current view list.
	 */
	private void setQuestionIndexVisible(boolean visible) {
		if(paperInfo!=null){
			questionIndexFragment.setDataSource(paperInfo.getViewQuestions());
		}
		if(visible)
			questionIndexLay.setVisibility(View.VISIBLE);
		else
			questionIndexLay.setVisibility(View.GONE);
	}

	/**
	 * Sends the child id of the current page; the masterWrong case of onResponse marks it and
	 * advances.
	 */
	public void masterQuestion() {
		int itemIndex = viewPager.getCurrentItem();
		masterQuestion = paperInfo.getViewQuestions().get(itemIndex);
		String qId = getChildQuestion(masterQuestion).getqId();
		showProgress(getString(R.string.requesting), false);
		questionLogic.masterWrong(qId);
	}
	
	/**
	 * Read and listen questions wrap an inner question whose id identifies them; any other
	 * question is its own child.
	 */
	private BaseQuestion getChildQuestion(BaseQuestion baseQuestion){
		if(baseQuestion instanceof ReadQuestion){
			return ((ReadQuestion)baseQuestion).getQuestion();
		}else if(baseQuestion instanceof ListenQuestion){
			return ((ListenQuestion)baseQuestion).getQuestion();
		}else{
			return baseQuestion;
		}
	}
	
	@OnClick({R.id.title_right_btn,R.id.title_txt,R.id.title_left_btn })
	public void onViewClick(View v) {

		switch (v.getId()) {
		case R.id.title_right_btn:
			// The action is chosen by comparing the button's text with string resources. Submit
			// refreshes the index fragment so totalNoAnswer is current, then asks with tag 1.
			if(getString(R.string.submit_paper).equals(rightBtn.getText().toString())){
				questionIndexFragment.setDataSource(paperInfo.getViewQuestions());
				int totalNoAnswer = questionIndexFragment.totalNoAnswer;
				createConfirmDialog(String.format(getString(R.string.submit_tip_content), totalNoAnswer),1);
			}else if(getString(R.string.question_expand).equals(rightBtn.getText().toString())){
				Bundle bundle = new Bundle();
				int qIndex = viewPager.getCurrentItem();
				BaseQuestion baseQuestion = getQuestion(qIndex);
				bundle.putString("qId", getChildQuestion(baseQuestion).getqId());
				// Expanding starts a new QuestionActivity with a normal launch, so this paper
				// stays underneath it.
				QuestionActivity.actionStart(QuestionActivity.this, ACTION_FROM_EXPAND_QUESTION, bundle);
			}
			break;
		case R.id.title_txt:
			SoundPoolPlay(2);
			// Toggles the index panel between GONE and VISIBLE.
			setQuestionIndexVisible(questionIndexLay.getVisibility()==View.GONE?true:false);
		
			break;
		case R.id.title_left_btn:
			
			exit();
		}
	}
	/**
	 * Back never calls super. It always goes through exit(), which either returns to a result
	 * screen or asks before finishing.
	 */
	public void onBackPressed() {
		
		exit();
	};
	
	@Override
	public void onOptClick(View view, Object object) {
		// The object is the question picked in the index panel. Its position in the view list
		// moves the pager there, and the panel closes.
		BaseQuestion question = (BaseQuestion) object;
		List<BaseQuestion> questionList = paperInfo.getViewQuestions();
		int index = questionList.indexOf(question);
		viewPager.setCurrentItem(index);
		setQuestionIndexVisible(false);
	}
	
	/**
	 * Ids of wrong questions already reviewed in this session; it is cleared when training starts
	 * again.
	 */
	ArrayList<String> globalQIdList = new ArrayList<String>();
	private int newFrom;
	/**
	 * 0 sends the well-known list and 1 the bad list back to AnswerResultMoreActivity.
	 */
	private int fromType;
	private int groupPosition;
	public int originalActionFrom;
	
	/**
	 * Review modes reopen their result screen with the stored answerResult, and unit review also
	 * gets the position and group. Every other mode asks with a source-specific message, and
	 * confirming tag 0 finishes.
	 */
	private void exit() {
		if(actionFrom==ACTION_FROM_UNIT_WRONG){
			Intent intent = new Intent(QuestionActivity.this,AnswerResultMoreActivity.class);
			intent.putExtra("qIndex", wrongQIndex);
			intent.putExtra("postion", groupPosition);
			intent.putExtra("type", fromType);
			intent.putExtra("bookName", bookName);
			intent.putExtra("unitName", unitName);
			intent.putExtra("answerResult", answerResult);
			if(fromType==0){
				intent.putExtra("wellKnowledgeList",(Serializable)answerResult.getWellList());
			}else if(fromType==1){
				intent.putExtra("badKnowledgeList",(Serializable)answerResult.getBadList());
			}
			intent.putExtra("globalQIdList", globalQIdList);
			startActivity(intent);
		}else if(actionFrom==ACTION_FROM_TRAIN_WRONG){
			Intent intent = new Intent(QuestionActivity.this,AnswerResultActivity.class);
			intent.putExtra("bookName", bookName);
			intent.putExtra("unitName", unitName);
			intent.putExtra("answerResult", answerResult);
			intent.putExtra("globalQIdList", globalQIdList);
			startActivity(intent);
		}else if(actionFrom==ACTION_FROM_KNOWLEDGE_TRAIN_WRONG){
			Intent intent = new Intent(QuestionActivity.this,KAnswerResultActivity.class);
			intent.putExtra("kId", kId);
			intent.putExtra("kName", kName);
			intent.putExtra("answerResult", answerResult);
			intent.putExtra("globalQIdList", globalQIdList);
			intent.putExtra("actionFrom", actionFrom);
			startActivity(intent);
		}else if(actionFrom==ACTION_FROM_MONTH_WRONG){
			createConfirmDialog(getString(R.string.exist_tip_content_wrong),0);
		}else if(actionFrom==ACTION_FROM_KNOWLEDGE){
			createConfirmDialog(getString(R.string.exist_tip_content_wrong_ex_my),0);
		}else if(actionFrom==ACTION_FROM_WRONG_KNOWLEDGE){
			createConfirmDialog(getString(R.string.exist_tip_content_wrong_ex),0);
		}else{
			createConfirmDialog(getString(R.string.exist_tip_content),0);
		}
	}
	
	/**
	 * Set only by a successful submit. Because VIEW_WRONG reuses this instance, the review exits
	 * can still pass it on.
	 */
	AnswerResult answerResult = null;
	/**
	 * tag 0 finishes on confirm. tag 1 swaps to the submit layout and sends the answers: knowledge
	 * sources by kId, others by unitId, with time in ms (95 s gives 95000) and the power parsed
	 * from powerTxt.
	 */
	private void createConfirmDialog(String text,final int tag) {
		final AlertDialog alertDialog = new AlertDialog.Builder(QuestionActivity.this)
		.create();
		// The window attributes are changed after show(). The width is 80% of the display, so a
		// 1080-px screen gives 864.
		alertDialog.show();
		SoundPoolPlay(7);
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		WindowManager wm=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int width =wm.getDefaultDisplay().getWidth();
		wl.width = (int) (width*0.8);
		window.setAttributes(wl);
		window.setContentView(R.layout.question_dialog);
		TextView dialogTxt = (TextView)window.findViewById(R.id.dialog_text);
		Button queBtn = (Button)window.findViewById(R.id.que_ding);
		Button quxiaoBtn = (Button)window.findViewById(R.id.que_xiao);
		dialogTxt.setText(text);
		queBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(2);
				if(tag==0){
					finish();
				}else{		
					civa_layout.setVisibility(View.VISIBLE);
					content_fragment.setVisibility(View.GONE);
					rightBtn.setVisibility(View.INVISIBLE);
					if(actionFrom==ACTION_FROM_KNOWLEDGE||actionFrom==ACTION_FROM_KNOWLEDGE_OUT){
						questionLogic.kSubmitAnswer(kId,second*1000,paperInfo,Integer.parseInt(powerTxt.getText().toString()));
					}else{
						questionLogic.submitAnswer(unitId, second*1000, paperInfo,Integer.parseInt(powerTxt.getText().toString()));
					}
				}
				alertDialog.dismiss();
			}

		});
		quxiaoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(2);
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Review modes (7, 8, 10) send no request. MONTH_WRONG and WRONG_KNOWLEDGE send no
	 * questionType, and KNOWLEDGE_OUT uses the knowledge request.
	 */
	private void doRequest() {
		switch (actionFrom) {
		case ACTION_FROM_UNIT:
			questionLogic.getQuestionListByUnit(unitId,questionType);
			break;
		case ACTION_FROM_VIDEO:
			questionLogic.getQuestionListByVideo(videoId,questionType);
			break;
		case ACTION_FROM_EXPAND_QUESTION:
			questionLogic.getQuestionListByExpandQuestion(qId,questionType);
			break;
		case ACTION_FROM_MONTH_WRONG:
			questionLogic.getQuestionListByMonthWrong(monthTimeStamp);
			break;
		case ACTION_FROM_WRONG_KNOWLEDGE:
			questionLogic.getQuestionListByWrongKnowledge(kId);
			break;
		case ACTION_FROM_KNOWLEDGE:
			questionLogic.getQuestionListByKnowledge(kId,questionType);
			break;
		case ACTION_FROM_KNOWLEDGE_OUT:
			questionLogic.getQuestionListByKnowledge(kId,questionType);
			break;
		}
	}
	
	
	@Override
	public void onResponse(Message msg) {
		super.onResponse(msg);
		switch (msg.what) {
			case R.id.getQuestionListByUnit:
			case R.id.getQuestionListByVideo:
			case R.id.getQuestionListByExpandQuestion:
			case R.id.getQuestionListByKnowledge:
			case R.id.getQuestionListByMonthWrong:
			case R.id.getQuestionListByWrongKnowledge:
				// Every list request shares this path: it fills viewQuestions with the whole
				// paper, builds a new adapter over that list, then chooses the start page.
				if(checkResponse(msg)){
					onSuccess();
					InfoResult result=(InfoResult) msg.obj;
					paperInfo  = (PaperInfo) result.getExtraObj();
					paperInfo.getViewQuestions().addAll(paperInfo.getQuestions());
					QuestionFragmentAdapter questionFragmentAdapter = new QuestionFragmentAdapter(getSupportFragmentManager(), paperInfo.getViewQuestions());
					viewPager.setAdapter(questionFragmentAdapter);
					if(paperInfo!=null&&paperInfo.getViewQuestions()!=null&&paperInfo.getViewQuestions().size()>0){
						if(!TextUtils.isEmpty(qViewId)){
							List<BaseQuestion> questions = paperInfo.getViewQuestions();
							// The first question whose child id equals qViewId wins; with no
							// match, qIndex keeps the value from the extras.
							for (int i = 0; i < questions.size(); i++) {
								BaseQuestion baseQuestion = questions.get(i);
								if(baseQuestion instanceof ReadQuestion){
									baseQuestion = ((ReadQuestion)baseQuestion).getQuestion();
								}else if(baseQuestion instanceof ListenQuestion){
									baseQuestion = ((ListenQuestion)baseQuestion).getQuestion();
								}
								if(qViewId.equals(baseQuestion.getqId())){
									qIndex = i;
									break;
								}
							}
						}
						questionFragmentAdapter.notifyDataSetChanged();
						// An index past the end falls back to page 0; for example, qIndex 12 with
						// 10 questions opens page 0.
						if(qIndex<paperInfo.getViewQuestions().size()){
							refreshView(qIndex);
							viewPager.setCurrentItem(qIndex);
						}else{
							refreshView(0);
							viewPager.setCurrentItem(0);
						}
						
						// The count-up starts one second after the first page is shown, and only
						// when at least one question was loaded. A TimerTask can be scheduled only
						// once, so a paper loaded again (train again) gets a new task, and its
						// count starts again at 00:00; a tick the old task already posted is dropped.
						task.cancel();
						handler.removeMessages(1);
						second = 0;
						timeTxt.setText(APKUtil.formatTime(second));
						task = new TimerTask() {
							@Override
							public void run() {
								handler.sendEmptyMessage(1);
							}
						};
						timer.schedule(task, 1000, 1000);
					}
				}else{
					onFailure();
				}
				break;
			// Marks the captured question as mastered and advances one page unless it is already
			// last. With 5 pages and page 4 current, it stays on page 4.
			case R.id.masterWrong:
				if(checkResponse(msg)){
					masterQuestion.setHasMaster(true);
					int count = viewPager.getAdapter().getCount();
					int currIndex = viewPager.getCurrentItem();
					if(currIndex<count-1){
						viewPager.setCurrentItem(currIndex+1);
					}
					viewPager.getAdapter().notifyDataSetChanged();
				}
				break;
			
			case R.id.onLoading:
				doRequest();
				break;
			// Success adds the shown power to the stored user power and opens the result; failure
			// restores the question view and the submit button so the user can try again.
			case R.id.submitAnswer:
				hideProgress();
				if(checkResponse(msg)){
					AppDroid.getInstance().getUserInfo().setPower(AppDroid.getInstance().getUserInfo().getPower()+Integer.parseInt(powerTxt.getText().toString()));
					InfoResult result=(InfoResult) msg.obj;
					answerResult = (AnswerResult) result.getExtraObj();
					intent2AnswerResult();
					
				}else{
					civa_layout.setVisibility(View.GONE);
					content_fragment.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.VISIBLE);
				}
				break;
		
			default:
				break;
		}
	}
	
	/**
	 * Knowledge sources go to KAnswerResultActivity with kId, kName and the source, and others go
	 * to AnswerResultActivity with book and unit names. Both get the result and the reviewed ids.
	 */
	private void intent2AnswerResult(){
		Intent intent=null;
		if(actionFrom==ACTION_FROM_KNOWLEDGE||actionFrom==ACTION_FROM_KNOWLEDGE_OUT){
			intent = new Intent(this, KAnswerResultActivity.class);
			intent.putExtra("kId", kId);
			intent.putExtra("kName", kName);
			intent.putExtra("actionFrom", actionFrom);
		}else{
			intent = new Intent(this, AnswerResultActivity.class);
			intent.putExtra("bookName", bookName);
			intent.putExtra("unitName", unitName);
		}
		intent.putExtra("answerResult", answerResult);
		intent.putExtra("globalQIdList", globalQIdList);
		startActivity(intent);
	}
	public View getPowerView() {
		return powerTxt;
	}
	
	/**
	 * The text must stay an integer; init and train-again both reset it to "0".
	 */
	public int getPowerNum() {
		return Integer.parseInt(powerTxt.getText().toString());
	}
	public void setPowerNum(int num) {
		powerTxt.setText(""+num);
	}
}
