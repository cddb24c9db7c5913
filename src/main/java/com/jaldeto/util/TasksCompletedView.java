/*
 * Draws a filled circle in the view's centre. Once progress is above zero, it also draws a ring
 * arc just outside the circle, starting at twelve o'clock. The arc sweeps progress/total of 360
 * degrees, and the remaining amount, total minus progress, appears as white text in the middle.
 * setProgress stores the value and requests a redraw. Radius, stroke and text size are fixed pixel
 * values set at construction.
 */
package com.jaldeto.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jaldeto.xz.admin.R;

public class TasksCompletedView extends View {

	// 画笔们~~~
	private Paint mCirclePaint;
	// 各种颜色们~~~
	private int mCircleColor;
	// 半径们~~~
	private float mRadius;

	// 圆环的宽度
	private float mStrokeWidth;
	// 进度条的颜色
	private int mRingColor;
	// 圆环的半径
	private float mRingRadius;

	// 第一次绘制的开始角度
	// 0度是三点钟方向, 我们的起始角度在12点钟方向
	private int mStartAngleFrist = -90;
	// 画弧度所在的矩形区域
	private RectF mOval;
	// 画弧度的画笔
	private Paint mRingPaint;
	private Paint mTextPaint;
	private float mTxtHeight;
	private float mTxtWidth;
	// 进度的最大值~~~
	private int mTotalProgress = 100;
	// 当前的进度
	private int mProgress;
	// 圆心的x坐标
	private int mXCenter;
	// 圆心的y坐标
	private int mYCenter;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		// 一些必要的变量~~~
		initVariable();
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		mRadius=50;
		mStrokeWidth = 10;
		mCircleColor = getResources().getColor(R.color.blue);
		mRingColor = getResources().getColor(R.color.main_green);

		// The ring's centre line is 50 + 10/2 = 55, so the 10 px stroke spans 50 to 60 and sits
		// just outside the inner circle.
		mRingRadius = mRadius + mStrokeWidth / 2;
	}

	/**
	 * 一些必要的初始化变量
	 */
	private void initVariable() {
		// 外环绘制~~~~~
		// 画笔处理
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		// 实心
		mCirclePaint.setStyle(Paint.Style.FILL);

		// 进度条圆环的绘制~~~~
		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		// 空心效果~啊~
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);

		// 进度的文字绘制~~~~~
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setARGB(255, 255, 255, 255);
		mTextPaint.setTextSize(60);

		// 计算文字高度
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Full text height is used later as a quarter offset to bring the baseline near the
		// vertical centre.
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// 转中间点
		mXCenter = getWidth() / 2;
		mYCenter = getHeight() / 2;

		// 画内圆
		canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);

		// At zero progress only the circle is drawn, with no arc and no text.
		if (mProgress > 0) {
			// 新建一个矩形~~~画圆弧的时候要用到
			mOval = new RectF();
			mOval.left = (mXCenter - mRingRadius);
			mOval.top = (mYCenter - mRingRadius);
			// Equals centre plus ring radius; the rectangle is the square bounding the ring's
			// centre line.
			mOval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
			mOval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);

			// The cast avoids integer division; progress 25 of 100 gives 0.25 × 360 = 90 degrees
			// clockwise from the top.
			canvas.drawArc(mOval, mStartAngleFrist, (float) mProgress / mTotalProgress * 360, false, mRingPaint);

			// 显示剩余的进度
			String text = mTotalProgress - mProgress+"";
			mTxtWidth = mTextPaint.measureText(text, 0, text.length());
			// Centres the text horizontally by subtracting half its measured width.
			canvas.drawText(text, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint);
		}

	}


	// 进度的最大值
	public void setmTotalProgress(int mTotalProgress) {
		// Does not redraw by itself; the new total is used on the next draw.
		this.mTotalProgress = mTotalProgress;
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
		// postInvalidate lets progress be set from a thread other than the UI thread.
		postInvalidate();
	}
}
