/*
 * Draws a monthly line chart of average scores on a canvas. Each StudyStatisticsInfo entry gets a
 * date label, a tick and a red point, and the points are joined by red segments over a five-band
 * grid labelled 0 to 100. setChartInfos stores the list and asks for a new measure and draw.
 * onMeasure gives the chart 100 px per entry, but never less than the width recorded by the
 * previous onLayout, so the view can become wider than the space it was given. scrollX records a
 * horizontal offset that, on the next onDraw, shifts only the Y axis, its first tick, the coloured
 * mask and the Y ticks and labels; points and grid keep their positions.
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

import com.garrenex.erobot.logic.more.model.StudyStatisticsInfo;

import java.util.List;

/**
 * 
 * 月统计图表控件
 *
 */
public class MonthView extends View{

	/**
	 * Set by onMeasure and used by onDraw as the chart's drawing extent; both stay zero until the
	 * first measure pass.
	 */
	private int drawWidth = 0;
	private int drawHeight = 0;
	private Paint paintBg;
	
	private Paint paintBlack;
	private Paint paintBlackLine;
	private Paint paintRed;
	
	private Paint paintgrey;
	
	private Paint paintzhezhao;
	
	private Paint paintTransparent;
	
	private int screenWidth = 0;
	
	private List<StudyStatisticsInfo> chartInfos;
	
	/**
	 * Bounds from the latest onLayout. onMeasure uses right - left as the minimum width, which is
	 * 0 before the first layout.
	 */
	private int left;
	
	private int right;
	
	private int top;
	
	private int bottom;
	
	/**
	 * Horizontal offset applied only to the Y-axis layer in onDraw. It is stored by scrollX() and
	 * takes effect on the next onDraw.
	 */
	private float scrollX;
	
	/**
	 * Fixed pixel layout: each data column is dayInfoPadding wide, starting at leftPadding. The X
	 * axis sits at drawHeight - bottomPadding - 30, and the top grid line sits at about
	 * topPadding.
	 */
	private int leftPadding = 10;
	private int topPadding = 20;
	private int rightPadding = 10;
	private int bottomPadding = 70; 
	private int dayInfoPadding = 100;
	
	public MonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MonthView(Context context) {
		super(context);
		init(context);
	}
	
	public List<StudyStatisticsInfo> getChartInfos() {
		return chartInfos;
	}

	public void setChartInfos(List<StudyStatisticsInfo> chartInfos) {
		this.chartInfos = chartInfos;
		requestLayout();
		invalidate();
	}

	/**
	 * Caches the display width in pixels and builds the paints. Every constructor calls it, so
	 * these fields are ready before any measure or draw.
	 */
	public void init(Context context){
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;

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
		
		paintzhezhao = new Paint();
		paintzhezhao.setStrokeWidth(5);
		paintzhezhao.setStyle(Paint.Style.FILL);
		paintzhezhao.setAntiAlias(true);
		paintzhezhao.setColor(Color.parseColor("#E8CC8A"));
		
		
	}
	
	public void scrollX(float scrollX){
		// With no data the offset is ignored and keeps its previous value.
		if(chartInfos ==null || chartInfos.size() == 0){
			return;
		}
		
		this.scrollX = scrollX;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureHeight = measureHeight(heightMeasureSpec);
		drawHeight = measureHeight;
		if(chartInfos == null || chartInfos.size() == 0){
			int measuredWidth = measureWidth(widthMeasureSpec);
			drawWidth = measuredWidth;
		}else{
			// screenWidth cancels out, leaving right - left, the width from the previous layout
			// pass.
			int tempDrawWidth = screenWidth - left - (screenWidth - right);
			// 100 px per entry plus margins. For example, 5 entries give 5*100 + 10 + 100 = 610,
			// and with a previous width of 720 the larger value, 720, is used.
			int chartWidth = dayInfoPadding * chartInfos.size() + leftPadding  + 100;
			if(chartWidth < tempDrawWidth){
				chartWidth = tempDrawWidth;
			}
			this.drawWidth = chartWidth;
		}
		setMeasuredDimension(drawWidth, drawHeight);
	}
	
	private int measureWidth(int measureSpec){
        // 500 applies only for UNSPECIFIED; EXACTLY and AT_MOST both take the spec size.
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
        
        // The cast needs the parent to supply MarginLayoutParams, otherwise a ClassCastException
        // is thrown. The horizontal margins are then taken off the result.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int rightMargin = layoutParams.rightMargin;
        int leftMargin = layoutParams.leftMargin;
        result -=rightMargin+leftMargin;
        
        // The result is never narrower than the last laid-out width.
        int tempDrawWidth = screenWidth - left - (screenWidth - right);
        if(result < tempDrawWidth){
        	result = tempDrawWidth;
        }
        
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
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Saved for the next onMeasure; these values are relative to the parent.
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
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
		
		for(int i = 0;i < chartInfos.size(); i++){
        	canvas.save();
        	// Each date is drawn in a 100x30 cell ending at the column's right edge. The cell is
        	// rotated 45 degrees counter-clockwise about its own bottom-right corner, which is the
        	// pivot passed here.
        	canvas.rotate(-45, leftPadding + (i + 1) * dayInfoPadding,drawHeight - bottomPadding);
        	drawCellText(canvas, i * dayInfoPadding + leftPadding, drawHeight - bottomPadding - 30, (i + 1) * dayInfoPadding + leftPadding, drawHeight - bottomPadding, chartInfos.get(i).getDate());
        	canvas.restore();
        }
		
		//绘制X轴
		canvas.drawLine(leftPadding + 50, drawHeight - bottomPadding -30, drawWidth - rightPadding, drawHeight - bottomPadding - 30, paintBlackLine);
		// There are n+1 ticks at x = i*100 + 65 (65, 165, 265, ...), so every 100 px column has a
		// tick on both sides. Only the first tick follows scrollX.
		for(int i = 0; i < chartInfos.size() + 1; i ++){
			
			if(i == 0){
				canvas.drawLine(i * dayInfoPadding + leftPadding + 55 + scrollX , drawHeight - bottomPadding - 30, i * dayInfoPadding + leftPadding + 55 + scrollX, drawHeight- bottomPadding - 20, paintBlackLine);
			}else{
				canvas.drawLine(i * dayInfoPadding + leftPadding + 55 ,  drawHeight - bottomPadding - 30, i * dayInfoPadding + leftPadding + 55, drawHeight- bottomPadding - 20, paintBlackLine);
			}
			
		}
		
		// Five equal bands lie between the X axis (drawHeight - 100) and topPadding. For example,
		// drawHeight 620 gives interval 100 and grid lines at y 520, 420, ..., 20. Integer
		// division can leave the top line a few pixels below topPadding.
		int interval = (drawHeight - (bottomPadding + 30) - topPadding) / 5;
		//绘制网格横线
		for(int i = 0; i <= 5;i ++){
			canvas.drawLine(leftPadding + 50, drawHeight - interval * i - (bottomPadding + 30), drawWidth - rightPadding, drawHeight - interval * i - (bottomPadding + 30), paintBlackLine);
		}
		
		canvas.drawLine(leftPadding + 55 + scrollX, topPadding, leftPadding + 55 + scrollX, drawHeight - (bottomPadding + 30), paintBlackLine);
		float lastPathX = 0;
		float lastPathY = 0;
		float pathX = 0;
		float pathY = 0;
		for(int i = 0 ; i < chartInfos.size(); i++){
			float avgScore = chartInfos.get(i).getAvgScore();
			if (TextUtils.isEmpty(String.valueOf(avgScore))) {
				avgScore = 0;
			}
			// Maps a score of 100 to topPadding and a score of 0 to five intervals lower. For
			// example, score 80 with interval 100 gives lineY 100, so the point sits at y 120.
			// Scores outside 0..100 land outside the grid.
			float lineY = interval * ((100.0f - avgScore) / 20);
			// Each point sits at x = i*100 + 110, which is 45 px right of its column's left tick
			// at i*100 + 65.
			canvas.drawCircle( i * dayInfoPadding + leftPadding + 100,   topPadding + lineY, 5, paintRed);
			// The first point is only remembered. From the second point on, each segment joins the
			// previous point to the current one, and pathX/pathY hold the last point drawn.
			if(i==0){
				lastPathX = i * dayInfoPadding + leftPadding + 100;
				lastPathY = topPadding + lineY;
			}else if(i == 1){
				pathX = i * dayInfoPadding + leftPadding + 100;
				pathY = topPadding + lineY;
				canvas.drawLine(lastPathX, lastPathY, pathX, pathY, paintRed);
			}else{
				lastPathX = pathX;
				lastPathY = pathY;
				pathX = i * dayInfoPadding + leftPadding + 100;
				pathY = topPadding + lineY;
				canvas.drawLine(lastPathX, lastPathY, pathX, pathY, paintRed);
			}
		}
		
		// The mask is drawn after the data so it covers any points and lines in the strip from
		// scrollX to scrollX + 65, down to 10 px below the X axis. The Y ticks and labels are then
		// drawn on top of it.
		RectF rectF = new RectF(0 + scrollX, 0, leftPadding + 55 + scrollX, drawHeight - (bottomPadding + 20));
		canvas.drawRect(rectF, paintzhezhao);
		
		//绘制Y轴刻度
		for(int i = 0; i <= 5;i ++){
			canvas.drawLine(leftPadding + 50 + scrollX, drawHeight - interval * i - (bottomPadding + 30), leftPadding + 55 + scrollX, drawHeight - interval * i - (bottomPadding + 30), paintBlackLine);
		}
		
		//绘制Y轴刻度文字
		for(int i = 0; i <= 5;i ++){
			int cellTitle = 100 - i * 20;
			// Labels 100, 80, ..., 0 go in 30 px tall rows starting at interval*i, which bracket
			// the grid line near topPadding + interval*i.
			drawCellText(canvas, (int)(leftPadding + scrollX), interval*i, (int)(leftPadding + 40 + scrollX), interval*i + 30, String.valueOf(cellTitle));
		}
		

	}
	
	/**
	 * Draws text centred in the rect (l, t, r, b) using a new black, skewed paint. The text size
	 * is three fifths of the height in integer maths, e.g. b - t = 30 gives 18.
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
