/*
 * Draws a circular progress indicator in onDraw from values read once from the RoundProgressBar
 * styleable attributes in the constructor. Each frame paints a filled background disc and a full
 * ring. It then adds either a clockwise progress arc with a centred percentage (STROKE) or a
 * filled pie wedge (FILL). setProgress and setMax change the progress state under the instance
 * lock, and setProgress triggers a redraw; the other setters only change fields read at the next
 * draw.
 */
package com.tencent.liteav.demo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.liteav.demo.R;

public class RoundProgressBar extends View {
	private Paint paint;

	private int bgColor;
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	/**
	 * Holds STROKE or FILL; any other value draws the background and ring but no progress.
	 */
	private int style;

	public static final int STROKE = 0;
	public static final int FILL = 1;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

		bgColor = mTypedArray.getColor(R.styleable.RoundProgressBar_bgColor, Color.TRANSPARENT);
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);

		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColorP, Color.GREEN);
		// The fallback text size and ring width are given in pixels.
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);

		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_tenroundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
		mTypedArray.recycle();
	}


	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the width serves as the centre's x and y and as the background disc's radius.
		int centre = getWidth() / 2; //获取圆心的x坐标
		//背景
		paint.setColor(bgColor); //设置背景的颜色
		paint.setStyle(Paint.Style.FILL); //设置实心
		paint.setStrokeWidth(centre);
		paint.setAntiAlias(true); //消除锯齿
		canvas.drawCircle(centre, centre, centre, paint); //画出背景圆
		//外圆

		int radius = (int) (centre - roundWidth / 2);//圆环的半径


		paint.setColor(roundColor); //设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); //设置空心
		paint.setStrokeWidth(roundWidth); //设置圆环的宽度
		paint.setAntiAlias(true); //消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); //画出圆环


		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
		// With max 0 the division is 0/0, NaN casts to 0, and no text is drawn. Progress 1 of max
		// 3 gives 33.
		int percent = (int) (((float) progress / (float) max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
		float textWidth = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间

		if (textIsDisplayable && percent != 0 && style == STROKE) {
			// Adding half the text size to the baseline roughly centres the digits vertically.
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); //画出进度百分比
		}
		paint.setStrokeWidth(roundWidth); //设置圆环的宽度
		paint.setColor(roundProgressColor);  //设置进度的颜色
		paint.setAlpha(255);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限


		switch (style) {
			case STROKE:
			{
				paint.setStyle(Paint.Style.STROKE);
				// Starts at -90 degrees (the top) and sweeps clockwise. Integer math gives 90
				// degrees for progress 25 of max 100.
				canvas.drawArc(oval, -90, max > 0 ? 360 * progress / max : 0, false, paint);  //根据进度画圆弧
				break;
			}
			case FILL:
			{
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// The wedge starts at 0 degrees, on the right side, and is not drawn at all at
				// zero progress.
				if(progress !=0)
					canvas.drawArc(oval, 0, max > 0 ? 360 * progress / max : 0, true, paint);  //根据进度画圆弧
				break;
			}
		}

	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		// Zero is accepted; after it, every setProgress call is clamped to 0.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}


	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped, so setProgress(150) with max 100 stores 100.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			// postInvalidate schedules the redraw on the UI thread, so this may be called from a
			// worker thread.
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return roundColor;
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}
}
