/*
 * Fills the view with a fixed color and draws a square drawable that spins slowly around the
 * view's centre. onSizeChanged sets the drawable's bounds for each new size. An endless animation
 * started on attach lowers the angle each frame and invalidates, so onDraw repaints at the new
 * rotation.
 */
package com.norrifen.fallah.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.norrifen.fallah.R;

public class RotatableBgView extends View{

    private Drawable mBgDrawable;
    private int bgColor = 0xFF3A5E92;

    private float angle = 0.0f;
    private float speed = 0.09f;

    public RotatableBgView(Context context) {
        super(context);
        init(context);
    }

    public RotatableBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotatableBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mBgDrawable = context.getResources().getDrawable(R.drawable.fallah_animated_strips_rotate);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The square's side is the view height plus 500 pixels, centred on the view. Example: w
        // 1080 and h 600 give side 1100 and offsets -10 and -250, so the bounds run from -10,-250
        // to 1090,850.
        int newH = h+500;
        int x = (w - newH) / 2;
        int y = (h - newH) / 2;
        Rect rect = new Rect(0,0, newH,newH);
        rect.offset(x, y);
        mBgDrawable.setBounds(rect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // canvas.rotate takes degrees about the given pivot. It turns the drawable drawn after it,
        // while drawColor fills the whole clip either way.
        canvas.rotate(angle, getWidth()/2, getHeight()/2);

        canvas.drawColor(bgColor);

        mBgDrawable.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RotateAnimation animation = new RotateAnimation();
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    private class RotateAnimation extends Animation{
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime is unused. The angle drops by speed degrees per frame, 0.09 here,
            // so a full turn takes 4000 frames and the pace follows the frame rate.
            super.applyTransformation(interpolatedTime, t);
            // Move anti-clock wise
            angle -= speed;
            // Invalidate
            invalidate();
        }
    }
}
