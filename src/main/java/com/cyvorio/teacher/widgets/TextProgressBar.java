package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
	
	/** 每次前进时的步数 */
	final int progressStep = 2;
	
	/** 画笔，在onDraw函数中用于绘制文本信息 */
	private Paint textPaint;
	
	/** 要显示的进度文字信息 */
	private String progressText = "";
	
	/** 判定是否正在动画显示 */
	private boolean animating = false;
	
	/** 动画显示到多大进度 */
	private int targetProgress = -1;

	public TextProgressBar(Context context) {
		super(context);
		initPaint();
	}
	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint(){
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(13 * getResources().getDisplayMetrics().density);
	}
	
	/**
	 * 改变进度值，但是并不显示动画信息
	 * @param value 当前的进度值
	 */
	public void setProgressValue(int value){
		// If startAnimating was called, each new value restarts the bar at 0 and onDraw then climbs
		// back to the value. Otherwise the bar is set to the value directly.
		setProgress(animating ? 0 : value);
		// Example: value 45 with max 200 gives "22%", since the fraction is cut, not rounded.
		progressText = String.valueOf((int) (1F * value / getMax() * 100)) + "%";
		if(targetProgress != value)
			targetProgress = value;
		postInvalidate();
	}
	
	/**
	 * 需要进行动画显示
	 */
	public void startAnimating(){
		animating = true;
	}
	
	/**
	 * 根据填充色的大小确定文字显示位置，在画布存在偏移的情况下不准确
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		// progressText stays empty until setProgressValue sets it.
		textPaint.getTextBounds(progressText, 0, progressText.length(), rect);
		
		// With a positive target, the text sits at the filled width minus three times its half
		// width. Example: width 400 at 50 of 100 gives 200 minus 3 × centerX. The result never
		// goes below 5 px.
		int center = targetProgress <= 0 ? rect.centerX() : getWidth() * getProgress() / getMax() - rect.centerX() * 3;
		center = Math.max(center, 5);
		int baseline = getHeight() / 2 - rect.centerY();
		canvas.drawText(progressText, center, baseline, textPaint);
		
		if(animating){
			int progress = getProgress();
			// Each draw adds 2, capped at the target. setProgress causes the next draw, so the bar
			// advances frame by frame until it reaches the target.
			if(progress < targetProgress){
				progress += progressStep;
				if(progress >= targetProgress){
					progress = targetProgress;
				}
				setProgress(progress);
			}
		}
	}
}
