/*
 * Draws a horizontal progress line along the top edge of the view, its length a percentage of the
 * canvas width. The constructor sets defaults, then reads styled attributes that may override
 * them, then builds the paints from the resulting values. setCurrentPogress stores the value and
 * invalidates. onDraw keeps the canvas in a field and passes the stored progress through
 * drawProgress, which clamps it, to drawLine.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cyranor.video.ResourceIds;

public class LineProcessView extends View {
  private Context context;
  private Canvas canvas;
  //当前进度条的数字
  private int currentProgress;
  //进度条线的宽度
  private float strokeWidth;
  //进度条的颜色
  private int progressColor;
  //进度条背景的颜色
  private int bgColor;
  
  private boolean initialized = false;
  private Paint strokePaint;
  private Paint fillPaint;
  
  public LineProcessView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // These defaults must be set before initAttributes, because the stroke width default is the
    // fallback for the styled dimension.
    strokeWidth = 5;
    progressColor = Color.RED;
    bgColor = Color.BLUE;
    initAttributes(attrs);
  }
  
  private void initAttributes(AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SquareProcessView);
    currentProgress = typedArray.getInteger(ResourceIds.Styleable.SquareProcessView_currentPogress, 0);
    strokeWidth = typedArray.getDimension(ResourceIds.Styleable.SquareProcessView_strokeWith, strokeWidth);
    progressColor = typedArray.getColor(ResourceIds.Styleable.SquareProcessView_progressColor, ContextCompat.getColor(context, ResourceIds.ColorIds.colorAccent));
    bgColor = typedArray.getColor(ResourceIds.Styleable.SquareProcessView_squareBgColor, ContextCompat.getColor(context, ResourceIds.ColorIds.colorAccent));
    // The TypedArray goes back to its pool here, so no reads may follow this call.
    typedArray.recycle();
    // Paints are built after all attributes are read because they copy strokeWidth and the colors
    // at this moment; later changes to those fields do not reach the paints.
    initPaints();
  }
  
  private void initPaints() {
    initStrokePaint();
    initFillPaint();
  }
  
  private void initFillPaint() {
    fillPaint = new Paint();
    fillPaint.setColor(bgColor);
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
  }
  
  private void initStrokePaint() {
    strokePaint = new Paint();
    strokePaint.setColor(progressColor);
    strokePaint.setStrokeWidth(strokeWidth);
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
  }
  
  public void setCurrentPogress(int progress) {
    this.currentProgress = progress;
    invalidate();
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The canvas is stored so drawLine can reach it, and it is only meaningful during this draw
    // pass.
    this.canvas = canvas;
    drawProgress(currentProgress);
  }
  
  private void drawProgress(int progress) {
    // Values above 100 are drawn as 0, so 150 gives an empty line; negative values pass through
    // unchanged.
    progress = progress > 100 ? 0 : progress;
    drawLine(progress);
  }
  
  private void drawLine(float progress) {
    Path path = new Path();
    path.moveTo(0, 0);
    // Example: a width of 400 and progress 25 give an end x of 400*25/100 = 100. The path lies on
    // y=0 and strokes are centered on the path, so only half the stroke width falls inside the
    // view.
    path.lineTo(canvas.getWidth() * progress / 100f, 0);
    canvas.drawPath(path, strokePaint);
  }
}
