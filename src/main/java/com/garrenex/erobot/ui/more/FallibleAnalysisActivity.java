/*
 * Shows one knowledge point's name and its scrollable analysis text, both taken from the launching
 * intent. A button opens a video list for that point. The "intentFrom" extra picks which video
 * screen opens, and kId and kName are passed on to it.
 */
package com.garrenex.erobot.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.ui.learning.KnowLedgeVideoActivity;

/**
 * 知识点分析
 * 
 * @ClassName: FallibleAnalysisActivity
 */
public class FallibleAnalysisActivity extends BasicActivity {

	@ViewInject(R.id.title_txt)
	private TextView titleText;

	@ViewInject(R.id.title_right_btn)
	private Button rightBtn;

	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;

	@ViewInject(R.id.knowledge_fallible_name)
	private TextView fallibleName;
	
	@ViewInject(R.id.knowledge_fallible_content)
	private TextView fallibleContent;
	
	@ViewInject(R.id.video_fallible_btn)
	private ImageView fallibleBtn;
	
	private String kId;
	private String kName;
	private String kContent;
	/**
	 * 0 opens FallibleKnowledgeVideoActivity and 1 opens KnowLedgeVideoActivity; a missing extra
	 * reads as 0.
	 */
	private int intentFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fallible_analysis);
	}

	@Override
	protected void init() {
		super.init();
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(2);
				finish();
			}
		});
		titleText.setText(getString(R.string.knowledge_analysis));
		rightBtn.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		kId = intent.getStringExtra("kId");
		kName = intent.getStringExtra("kName");
		kContent = intent.getStringExtra("kContent");
		intentFrom =intent.getIntExtra("intentFrom", 0);
		
		fallibleName.setText(kName);
		// Lets the content TextView scroll its own text inside its fixed height, so long analyses
		// stay readable without a ScrollView.
		fallibleContent.setMovementMethod(new ScrollingMovementMethod());
		fallibleContent.setText(kContent);
		
		fallibleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				Intent intent = null;
				// Callers that send no intentFrom, such as FalliblePointsActivityMoreActivity,
				// arrive here with 0.
				if(intentFrom == 0){
					intent = new Intent(FallibleAnalysisActivity.this,FallibleKnowledgeVideoActivity.class);
				}else if(intentFrom == 1){
					intent = new Intent(FallibleAnalysisActivity.this,KnowLedgeVideoActivity.class);
				}
				// FallibleKnowledgeVideoActivity reads kId to fetch its videos and kName for its
				// heading.
				intent.putExtra("kName", kName);
				intent.putExtra("kId", kId);
				startActivity(intent);
			}
		});

	}
}
