/*
 * Draws a progress value from 0 to 100 as a stroke that runs clockwise around the view's edge from
 * the top-left corner, over a background whose opacity fades as progress rises. The 100 units are
 * split so the top and bottom edges get firstEdge units each and the right and left edges get
 * secondEdge units each. onDraw fixes that split once from the canvas size, then fills the edges
 * in turn. The canvas from onDraw is kept in a field, so the edge helpers only work during a draw.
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

public class SquareProcessView extends View {

    /**
     * Set on the first draw, so the edge split is computed once; later size changes keep the first
     * split.
     */
    private boolean initialized = false;

    private int strokeColor = Color.BLACK;  // 描边颜色

    private float strokeWidth = 5;  // 描边宽度

    //当前进度
    private int progressValue;

    //进度颜色
    private int progressColor = Color.RED;

    private Context context;

    private int squareColor = Color.BLUE;

    private float extraWidth = 10;

    private Paint bgPaint;
    private int bgColor = Color.BLUE;
    private Paint progressPaint;
    /**
     * Only valid while onDraw runs; the draw helpers read it instead of taking a parameter.
     */
    private Canvas canvas;

    /**
     * Each instance keeps its own split. The 25/25 default fits a square.
     */
    private float firstEdge = 25;
    private float secondEdge = 25;

    public SquareProcessView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initStyle(attrs);
    }

    private void initStyle(AttributeSet attrs) {
        // Colours missing from the attributes fall back to the colour resources, and the paints
        // are built only after every value has been read.
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SquareProcessView);
        progressValue = array.getInteger(ResourceIds.Styleable.SquareProcessView_currentPogress, 0);
        strokeColor = array.getColor(ResourceIds.Styleable.SquareProcessView_strokeColor, ContextCompat.getColor(context, ResourceIds.ColorIds.colorPrimary));
        strokeWidth =  array.getDimension(ResourceIds.Styleable.SquareProcessView_strokeWith, strokeWidth);
        progressColor = array.getColor(ResourceIds.Styleable.SquareProcessView_progressColor, ContextCompat.getColor(context, ResourceIds.ColorIds.colorAccent));
        bgColor = array.getColor(ResourceIds.Styleable.SquareProcessView_squareBgColor, ContextCompat.getColor(context, ResourceIds.ColorIds.colorAccent));
        array.recycle();
        initPaints();
    }

    private void initPaints() {
        initProgressPaint();
        initBgPaint();
    }

    private void initBgPaint() {
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    private void initProgressPaint() {
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCurrentPogress(int progress) {

        progressValue = progress;

        invalidate();
    }

    /**
     * True while progress is below 100.
     */
    public boolean isIncomplete() {
        return progressValue < 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        if(!initialized) {
            initialized = true;
            setmInitSize(canvas);
        }

        //绘制背景
        drawBackground(progressValue);

        //绘制分段
        drawSegments(progressValue);
    }

    private void setmInitSize(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Half of 100 is split in proportion to width and height: a 300 x 100 canvas gives
        // firstEdge 37.5 and secondEdge 12.5, so every unit spans 8 px on every edge.
        if(width != height) {
            //按宽高比例把50个进度单位分配给横边和竖边
            firstEdge = width * 50f / (width+height);
            secondEdge = 50 - firstEdge;
        }
    }

    //绘制背景
    private void drawBackground(int value){
        // Alpha falls linearly, 128 at progress 0, 64 at 50 and 0 at 100, and it replaces the
        // alpha of bgColor.
        int alpha = (100 - value) * 128 /100;
        bgPaint.setAlpha(alpha);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), bgPaint);
    }

    //绘制每个分段
    private void drawSegments(int value){
        float widthLength = 0;
        float heightLength = 0;
        float bLength = 0;
        float aLength = 0;
        // Each branch fills the earlier edges completely and the current edge partly; with the 300
        // x 100 split, value 60 fills the top and the right and 10 units of the bottom. Values
        // above 100 match no branch and draw no stroke.
        if (value <= firstEdge){//在左上角与右上角之间
            widthLength = value;
        }else if (value <= firstEdge + secondEdge){//在右上角与右下角之间
            widthLength = firstEdge;
            heightLength = value - firstEdge;
        }else if(value <= firstEdge*2 + secondEdge) {//在右下角与左下角之间
            widthLength = firstEdge;
            heightLength = secondEdge;
            bLength = value - firstEdge - secondEdge;
        }else if (value <= 100){
            widthLength = firstEdge;
            heightLength = secondEdge;
            bLength = firstEdge;
            aLength = value - firstEdge*2 - secondEdge;
        }
        drawTopEdge(widthLength);
        drawRightEdge(heightLength);
        drawBottomEdge(bLength);
        drawLeftEdge(aLength);
    }

    //绘制上边
    private void drawTopEdge(float length){
        Path path = new Path();
        path.moveTo(0, 0);
        // Units map to pixels at width / firstEdge each, starting from the left.
        path.lineTo(canvas.getWidth()/ firstEdge * length, 0);
        canvas.drawPath(path, progressPaint);
    }

    //绘制右边
    private void drawRightEdge(float length){
        Path path = new Path();
        path.moveTo(canvas.getWidth(), 0);
        path.lineTo(canvas.getWidth(), canvas.getHeight()/ secondEdge * length);
        canvas.drawPath(path, progressPaint);
    }

    //绘制下边
    private void drawBottomEdge(float length){
        Path path = new Path();
        path.moveTo(canvas.getWidth(), canvas.getHeight());
        // The bottom edge grows leftwards from the right corner, and its end x is the pixel width
        // of the units not yet covered; 10 of 37.5 units on a 300 px width ends at x 220.
        path.lineTo(canvas.getWidth()/firstEdge * Math.abs(length - firstEdge), canvas.getHeight());
        canvas.drawPath(path, progressPaint);
    }

    //绘制左边
    private void drawLeftEdge(float length) {
        Path path = new Path();
        path.moveTo(0, canvas.getHeight());
        // Same reversal for the left edge, which grows upward from the bottom-left corner; zero
        // units gives a zero-length line.
        path.lineTo(0, canvas.getHeight() / secondEdge * Math.abs(length - secondEdge));
        canvas.drawPath(path, progressPaint);
    }
}
