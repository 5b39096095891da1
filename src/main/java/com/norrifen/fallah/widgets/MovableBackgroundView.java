/*
 * Scrolls a strip drawable leftwards without end. It is drawn as two side-by-side copies that move
 * together, and a copy is moved to the right once it has left the view. onSizeChanged sizes both
 * copies to the view height and onDraw paints whichever bounds exist. An endless animation started
 * on attach shifts the shared bounds each frame and invalidates, and detaching stops it.
 */
package com.norrifen.fallah.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.norrifen.fallah.R;

public class MovableBackgroundView extends View{

    private Drawable mBgDrawable;
    private Rect mBgBounds1;
    private Rect mBgBounds2;

    private int speed = 2;

    public MovableBackgroundView(Context context) {
        super(context);
        init(context);
    }

    public MovableBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MovableBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mBgDrawable = context.getResources().getDrawable(R.drawable.fallah_animated_strips);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Calculate the bg image bounds
        int mOrgW = mBgDrawable.getIntrinsicWidth();
        int mOrgH = mBgDrawable.getIntrinsicHeight();
        // Each copy is as tall as the view and keeps the drawable's aspect.
        float ratio = (float) mOrgW / mOrgH;
        // Example: a 200 by 50 drawable in a view 100 tall gives ratio 4.0 and copies 400 wide,
        // spanning x 0 to 400 and 400 to 800.
        int newWidth = (int) (h * ratio);

        Log.d("Mosh5", "orgW:" + mOrgW + ", orgH:" + mOrgH);
        Log.d("Mosh5", "newW:" + newWidth + ", newH:" + h);

        mBgBounds1 = new Rect(0, 0, newWidth, h);
        mBgBounds2 = new Rect(mBgBounds1);
        // The second copy starts where the first ends, so the pair forms one continuous strip
        // twice the copy width.
        mBgBounds2.offset(mBgBounds1.right, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mBgBounds1 != null){
            // Draw the first image
            mBgDrawable.setBounds(mBgBounds1);
            mBgDrawable.draw(canvas);
        }
        if(mBgBounds2 != null){
            // Draw the second image
            mBgDrawable.setBounds(mBgBounds2);
            mBgDrawable.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MoveAnimation animation = new MoveAnimation();
        // Neither duration nor interpolator affects the motion, because applyTransformation
        // ignores interpolatedTime. The bounds move by speed pixels per frame, so the pace follows
        // the frame rate.
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeating animation so it no longer moves the bounds and invalidates once the
        // view has left the window.
        clearAnimation();
    }

    private class MoveAnimation extends Animation{
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Nothing to move before the first size change sets the bounds, as in onDraw
            if(mBgBounds1 == null || mBgBounds2 == null)
                return;
            // Move both boundaries
            mBgBounds1.offset(-speed, 0);
            // With 400-wide copies, after 200 frames the first spans -400 to 0 and the second 0 to
            // 400. The first then jumps to 400 to 800, so the pair stays gap-free.
            mBgBounds2.offset(-speed, 0);
            // See if it's time to reset the bound
            if(mBgBounds1.right <= 0)
                mBgBounds1.offsetTo(mBgBounds2.right, 0);
            if(mBgBounds2.right <= 0)
                mBgBounds2.offsetTo(mBgBounds1.right, 0);
            invalidate();
        }
    }
}
