/*
 * Draws a red, 8-pixel outline rectangle inside a view that measures itself square, using the
 * smaller of its padded width and height as the side.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DualProgressView extends View
{
    private Paint mPaint;
    private int mSize;
    private RectF mRect;

    public DualProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public DualProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DualProgressView(Context context)
    {
        super(context);
        init();
    }

    /**
     * Called from each constructor so the paint and rectangle exist before onMeasure reads the
     * stroke width and onDraw uses both.
     */
    private void init()
    {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8);
        mPaint.setStrokeCap(Paint.Cap.BUTT);

        mRect = new RectF();
   }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Draws the rectangle last computed in onMeasure; nothing else updates mRect.
        canvas.drawRect(mRect, mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The super call sets measured width and height from the specs first, which the padding
        // arithmetic below reads.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Make the view square, using the smaller padded side
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int paddedWidth = getMeasuredWidth() - hPadding;
        int paddedHeight = getMeasuredHeight() - vPadding;

        // Example: measured 300×200 with 10 px padding on every side gives padded 280×180, so
        // mSize is 180 and the view becomes 200×200.
        if (paddedWidth < paddedHeight)
        {
            mSize = paddedWidth;
        } else {
            mSize = paddedHeight;
        }

        int width = mSize + hPadding;
        int height = mSize + vPadding;

        // The outline fills the padded square, its stroke kept inside it
        float inset = mPaint.getStrokeWidth() / 2;
        // With stroke width 8 the inset is 4, so for padding 10 and mSize 180 the rectangle spans
        // from (14,14) to (186,186).
        mRect.set(getPaddingLeft() + inset, getPaddingTop() + inset, getPaddingLeft() + mSize - inset, getPaddingTop() + mSize - inset);

        // The result can be smaller than the space the parent offered, since the longer side is
        // cut down to the shorter one.
        setMeasuredDimension(width,
                height);
    }
}
