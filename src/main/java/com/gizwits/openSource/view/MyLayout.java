/*
 * Lets the user spin the whole layout with a finger and snaps it to the nearest quarter turn on
 * release. dispatchTouchEvent sees every touch before the children do. On down it stores the touch
 * point and the current rotation. On move it turns the layout by the change in angle about its
 * middle, with getAngle giving the angle and getQuadrant the sign. On up it snaps, stores the
 * matching code in the static mLocation and calls the listener, and each event is then passed on
 * unchanged.
 */
package com.gizwits.openSource.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 过滤了事件分发，只要证明viewgroup中的没一个事件都最终传递到自己的onTouch里面，达到统计其中相关数据的操作
 */
public class MyLayout extends FrameLayout {


    public static final int ZERO = 0;
    public static final int THREE = 3;
    public static final int SIX = 6;
    public static final int NINE = 9;
    /**
     * Static, so all MyLayout instances share it; it keeps the last snapped code between gestures.
     */
    public static int mLocation = ZERO;

    private float mLastX;
    private float mLastY;
    private double startAngle = 0;
    private double rotateAngle = getRotation();
    private int mRadius;

    private OnRotateLayoutListener mOnRotateLayoutListener;

    public MyLayout(Context context) {
        super(context);
    }

    public MyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure, so it is this pass's size. The touch angles below are taken
        // about the middle of the width and of the height, the pivot that setRotation turns about.
        mRadius = Math.max(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When no child takes the down event, returning true makes this view the target, so later
        // move and up events still reach dispatchTouchEvent.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                rotateAngle = getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                //move时候认为需要的是相对角度，action_up认为需要的是绝对角度，因此在上下左右的处理上就有歧义必须分开处理
                float start = getAngle(mLastX, mLastY);
                float end = getAngle(x, y);

                // getAngle gives mirror points on the left and right the same value, so the side
                // picks the sign: moving down turns clockwise on the right and counter-clockwise
                // on the left.
                if (getQuadrant(x, y) == 1 || getQuadrant(x, y) == 4) {
                    startAngle += end - start;
                    rotateAngle += end - start;
                } else {
                    startAngle += start - end;
                    rotateAngle += start - end;

                }

                setRotation((float) rotateAngle);
                break;
            case MotionEvent.ACTION_UP:
                double wCircleAngle = rotateAngle;
                Log.d("TAG", "rotateAngle:\t" + rotateAngle);
                Log.d("TAG", "startAngle:\t" + startAngle);
                //防止移动出错，但不知道会不会在0位置
                wCircleAngle %= 360;
                if (!(wCircleAngle >= 0.0f)) {
                    wCircleAngle += 360.0f;
                }
                // For example 100 lies in (45, 135) and snaps to 90 with code THREE; exactly 0,
                // 45, 135, 225 or 315 matches no open range, leaving the rotation and mLocation as
                // they were.
                if (wCircleAngle > 0 && wCircleAngle < 45 || wCircleAngle > 315 && wCircleAngle < 360) {
                    Log.d("TAG", "wCircleAngle:00000:\t" + wCircleAngle);

                    setRotation(0);

                    mLocation = ZERO;
                } else if (wCircleAngle > 45 && wCircleAngle < 135) {
                    Log.d("TAG", "wCircleAngle:33333:\t" + wCircleAngle);
                    setRotation(90);

                    mLocation = THREE;
                } else if (wCircleAngle > 135 && wCircleAngle < 225) {
                    Log.d("TAG", "wCircleAngle:66666:\t" + wCircleAngle);
                    setRotation(180);

                    mLocation = SIX;
                } else if (wCircleAngle > 225 && wCircleAngle < 315) {
                    Log.d("TAG", "wCircleAngle:99999:\t" + wCircleAngle);
                    setRotation(270);

                    mLocation = NINE;
                }
                if (mOnRotateLayoutListener != null) {
                    mOnRotateLayoutListener.onFinishRotate(this, mLocation);
                    Log.d("TAG", "旋转结束");
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 计算移动的角度
     */
    private float getAngle(float xTouch, float yTouch) {
        double x = xTouch - (getWidth() / 2d);
        double y = yTouch - (getHeight() / 2d);

        // Degrees in [-90, 90], positive below the middle since screen y grows downward; 10 px
        // right and 10 px below gives asin(10/14.14) = 45, as does 10 px left and 10 px below.
        return (float) (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
    }

    /**
     * 获取当前的象限
     */
    private int getQuadrant(float x, float y) {
        int tmpX = (int) (x - getWidth() / 2d);
        int tmpY = (int) (y - getHeight() / 2d);

        // 1 is upper right, 2 upper left, 3 lower left, 4 lower right; the int cast truncates
        // toward zero, so offsets under one pixel count as right or lower.
        if (tmpX >= 0) {
            return tmpY >= 0 ? 4 : 1;
        } else {
            return tmpY >= 0 ? 3 : 2;
        }
    }

    public void setmOnRotateLayoutListener(OnRotateLayoutListener mOnRotateLayoutListener) {
        this.mOnRotateLayoutListener = mOnRotateLayoutListener;
    }

    public interface OnRotateLayoutListener {
        public abstract void onFinishRotate(MyLayout myLayout, int location);


    }


}
