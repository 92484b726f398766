/*
 * Draws a bar chart of average scores over five fixed, numbered columns, with a ten-band grid
 * labelled 0 to 100. setChartInfos stores the WeekInfo list and asks for a new measure and draw.
 * onMeasure takes the width from the spec minus margins and splits it into five column widths,
 * which onDraw then uses for labels, ticks and bars. Each entry's date string is parsed as a
 * column number, and a red bar rises from the bottom grid line to a height that grows with the
 * score.
 */
package com.garrenex.erobot.ui.more.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garrenex.erobot.logic.more.model.WeekInfo;

import java.util.List;

public class WeekView extends View{

	/**
	 * init seeds the width with the display width, then onMeasure replaces it. The height is set
	 * only by onMeasure.
	 */
	private int drawWidth = 0;
	private int drawHeight = 0;
	private Paint paintBg;
	
	private Paint paintBlack;
	private Paint paintBlackLine;
	private Paint paintRed;
	
	private Paint paintgrey;
	
	private Paint paintTransparent;
	
	/**
	 * Each entry's getDate() must parse as an integer because it selects the column, so the order
	 * of the list does not matter.
	 */
	private List<WeekInfo> chartInfos;
	
	/**
	 * bottomPadding 30 places the X axis at drawHeight - 60. dayInfoPadding is recomputed on every
	 * measure.
	 */
	private int leftPadding = 10;
	private int topPadding = 20;
	private int rightPadding = 10;
	private int bottomPadding = 30; 
	private int dayInfoPadding = 100;
	
	public WeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WeekView(Context context) {
		super(context);
		init(context);
	}
	
	public List<WeekInfo> getChartInfos() {
		return chartInfos;
	}

	public void setChartInfos(List<WeekInfo> chartInfos) {
		this.chartInfos = chartInfos;
		requestLayout();
		invalidate();
	}

	/**
	 * Every constructor calls this to build the paints before any measure or draw.
	 */
	public void init(Context context){
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		drawWidth = outMetrics.widthPixels;

		paintBlack = new Paint();
		paintBlack.setStrokeWidth(8);
		paintBlack.setAntiAlias(true);
		paintBlack.setStyle(Paint.Style.STROKE);
		paintBlack.setColor(Color.parseColor("#000000"));
		
		paintBlackLine = new Paint();
		paintBlackLine.setStrokeWidth(2);
		paintBlackLine.setAntiAlias(true);
		paintBlackLine.setStyle(Paint.Style.STROKE);
		paintBlackLine.setColor(Color.parseColor("#000000"));
				
		paintRed = new Paint();
		paintRed.setStrokeWidth(4);
		paintRed.setAntiAlias(true);
		paintRed.setStyle(Paint.Style.FILL);
		paintRed.setColor(Color.parseColor("#A40000"));
		
		paintgrey = new Paint();
		paintgrey.setStrokeWidth(2);
		paintgrey.setAntiAlias(true);
		paintgrey.setStyle(Paint.Style.FILL);
		paintgrey.setTextSize(18);
		paintgrey.setColor(Color.parseColor("#BEBEBE"));
		
		paintBg = new Paint();
		paintBg.setStrokeWidth(5);
		paintBg.setAntiAlias(true);
		paintBg.setStyle(Paint.Style.FILL);
		paintBg.setColor(Color.TRANSPARENT);
		
		paintTransparent = new Paint();
		paintTransparent.setStrokeWidth(5);
		paintTransparent.setStyle(Paint.Style.FILL);
		paintTransparent.setAntiAlias(true);
		paintTransparent.setColor(Color.TRANSPARENT);
	}
	
	public void scrollX(float scrollX){
		if(chartInfos ==null || chartInfos.size() == 0){
			return;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureHeight = measureHeight(heightMeasureSpec);
		int measuredWidth = measureWidth(widthMeasureSpec);
		drawHeight = measureHeight;
		drawWidth = measuredWidth;
		// Splits the width to the right of the Y-axis area into five columns. For example, width
		// 720 gives (720 - 10 - 50) / 5 = 132.
		dayInfoPadding = (drawWidth - leftPadding - 50) / 5;
		setMeasuredDimension(drawWidth, drawHeight);
	}
	
	private int measureWidth(int measureSpec){
        // 500 is used only for UNSPECIFIED; EXACTLY and AT_MOST both take the spec size.
        int result = 500;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY){
            /* We were told how big to be */
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST){
            /* 取wrap_content相应的默认值 */
            result = specSize;
        }
        
        // Needs MarginLayoutParams from the parent. Unlike MonthView, no minimum is taken from a
        // previous layout.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int rightMargin = layoutParams.rightMargin;
        int leftMargin = layoutParams.leftMargin;
        result -=rightMargin+leftMargin;
        
       return result;
	}
	
	private int measureHeight(int measureSpec){
        // UNSPECIFIED yields 0 before the vertical margins are subtracted.
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY){
            /* We were told how big to be */
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST){
            /* 取wrap_content相应的默认值 */
            result = specSize;
        }
        
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int topMargin = layoutParams.topMargin;
        int bottomMargin = layoutParams.bottomMargin;
        result -=topMargin+bottomMargin;
       
       return result;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Null or empty data paints only the background.
		if(chartInfos == null || chartInfos.size() == 0){
			canvas.drawRect(0, 0, drawWidth, drawHeight, paintBg);
			return;
		}
		
		canvas.drawRect(0, 0, drawWidth, drawHeight, paintBg);
		
		for(int i = 0;i < 5; i++){
        	canvas.save();
        	// Column labels 1 to 5 sit in cells shifted right by a third of a column. With 132 px
        	// columns, the first label is centred at 10 + 44 + 66 = 120.
        	drawCellText(canvas, i * dayInfoPadding + leftPadding + dayInfoPadding / 3, drawHeight - bottomPadding - 30, (i + 1) * dayInfoPadding + leftPadding + dayInfoPadding / 3, drawHeight - bottomPadding, (i + 1)+ "");
        	canvas.restore();
        }
		
		//绘制X轴
		canvas.drawLine(leftPadding + 50, drawHeight - bottomPadding -30, drawWidth - rightPadding, drawHeight - bottomPadding - 30, paintBlackLine);
		
		// Five ticks at i*dayInfoPadding + 65 mark the left edge of each column.
		for(int i = 0; i < 5; i ++){
			
			if(i == 0){
				canvas.drawLine(i * dayInfoPadding + leftPadding + 55 , drawHeight - bottomPadding - 30, i * dayInfoPadding + leftPadding + 55, drawHeight- bottomPadding - 20, paintBlackLine);
			}else{
				canvas.drawLine(i * dayInfoPadding + leftPadding + 55 ,  drawHeight - bottomPadding - 30, i * dayInfoPadding + leftPadding + 55, drawHeight- bottomPadding - 20, paintBlackLine);
			}
			
		}
		
		// Ten bands lie between the X axis and topPadding, one per 10 points of score.
		int interval = (drawHeight - (bottomPadding + 30) - topPadding) / 10;
		//绘制网格横线
		for(int i = 0; i <= 10; i ++){
			canvas.drawLine(leftPadding + 50, drawHeight - interval * i - (bottomPadding + 30), drawWidth - rightPadding, drawHeight - interval * i - (bottomPadding + 30), paintBlackLine);
		}
		
		canvas.drawLine(leftPadding + 55, topPadding, leftPadding + 55, drawHeight - (bottomPadding + 30), paintBlackLine);
		for(int i=0;i < chartInfos.size();i++){
			float avgScore = chartInfos.get(i).getAvgScore();
			if (TextUtils.isEmpty(String.valueOf(avgScore))) {
				avgScore = 0;
			}
			// A score of 100 maps to topPadding and a score of 0 maps to ten intervals lower.
			float lineY = interval * ((100.0f - avgScore) / 10);
			// Each bar is 50 px wide, and date d gives a left edge of dayInfoPadding*(d - 1) + 10
			// + dayInfoPadding/2 + 25. The bottom is lineY + interval*avg/10, which equals
			// topPadding + 10*interval, so every bar ends on the same baseline. For example,
			// interval 50 and score 70 give top 170 and bottom 520. Integer.parseInt throws
			// NumberFormatException for a non-numeric date.
			canvas.drawRect(dayInfoPadding * (Integer.parseInt(chartInfos.get(i).getDate()) - 1) + leftPadding + dayInfoPadding / 2 + 25, topPadding + lineY, 
					dayInfoPadding * (Integer.parseInt(chartInfos.get(i).getDate()) - 1) + leftPadding + dayInfoPadding / 2 + 75, topPadding + lineY  + interval * (avgScore / 10), paintRed);
		}
		
		RectF rectF = new RectF(0, 0, leftPadding + 55, drawHeight - (bottomPadding + 20));
		canvas.drawRect(rectF, paintTransparent);
		
		RectF rectF2 = new RectF(0, drawHeight - (bottomPadding + 30), leftPadding + 55, drawHeight - bottomPadding);
        canvas.drawRect(rectF2, paintTransparent);
		
		
		//绘制Y轴刻度
		for(int i = 0; i <= 10;i ++){
			// Short Y ticks from x 60 to x 65 at each grid line.
			canvas.drawLine(leftPadding + 50, drawHeight - interval * i - (bottomPadding + 30), leftPadding + 55 , drawHeight - interval * i - (bottomPadding + 30), paintBlackLine);
		}
		
		//绘制Y轴刻度文字
		for(int i = 0; i <= 10;i ++){
			int cellTitle = 100 - i * 10;
			// Labels 100, 90, ..., 0 go in 30 px rows starting at interval*i, next to the matching
			// grid lines.
			drawCellText(canvas, leftPadding, interval*i, leftPadding + 40, interval*i + 30, String.valueOf(cellTitle));
		}
		
	}

	/**
	 * Centres text in (l, t, r, b) with a new black, skewed paint sized to three fifths of the
	 * rect height, e.g. 30 px gives 18.
	 */
	private void drawCellText(Canvas canvas, int l, int t, int r, int b, String text){
		
		Rect targetRect = new Rect(l, t, r, b);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//new一个画笔  
		 paint.setAntiAlias(true);//设置是否要消除锯齿  
		 paint.setColor(Color.BLACK);//设置字体颜色  
		 paint.setFlags(Paint.ANTI_ALIAS_FLAG);//设置抗锯齿标志  
		 paint.setTextSkewX(-0.5f);//设置倾斜度  
		 int textsize = (b - t) / 5 * 3;
		 paint.setTextSize(textsize);  
        // text居中绘制  
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();  
        // fontMetrics.top is negative, so this puts the middle of the font's box at the middle of
        // the rect.
        int baseline = targetRect.top  
                + (targetRect.bottom - targetRect.top - fontMetrics.bottom  
                         + fontMetrics.top) / 2 - fontMetrics.top;  
        // 下面这行实现水平居中  
  
        paint.setTextAlign(Paint.Align.CENTER);  
        canvas.drawText(text, targetRect.centerX(), baseline, paint);  
	}
}
