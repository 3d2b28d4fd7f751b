/*
 * Draws a round gauge: a filled disc, a thin ring near its edge, an inner ring, up to three
 * centred text lines with two divider lines around the middle one, and a small dot above the
 * rings. The constructors run initConfig, which reads the XML attributes into fields, before
 * initView, which builds the paints from those fields, so that order matters. onMeasure sizes the
 * view to the disc's diameter, and onDraw takes the centre from the measured size on each pass.
 * Touch handling follows down, move and up events and hit-tests the dot.
 */
package com.gizwits.openSource.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talremex.airpurifier.R;

import java.util.Objects;

public class RoundView extends View {
    // 分割圆环的线条宽度
    private float innerWidth;
    // 底部经过的中心线的宽度
    private float centerWidth;
    // 主圆环的颜色
    private int innerColor;
    // 点击的点所在的线条的颜色
    private int centerColor;
    // 底部颜色（外层对应的颜色）
    private int outerColor;
    // 里面的内容字体大小
    private float contentSize;
    // 里面的标题字体大小
    private float titleSize;
    // 里面的单位字体大小
    private float unitSize;
    // 里面的标题内容
    private String title;
    // 里面的内容内容
    private String content;
    // 里面的单位内容
    private String unit;
    // 是否有标题
    private boolean hasTitle;
    // 是否有内容
    private boolean hasContent;
    // 是否有单位
    private boolean hasUnit;
    // 内容字体颜色
    private int contentColor;
    // 标题字体颜色
    private int titleColor;
    // 单位字体颜色
    private int unitColor;

    // 分割圆环的线条宽度画笔
    private Paint innerPaint;
    // 底部经过的中心点的线条宽度画笔
    private Paint centerPaint;
    // 内部填充的底层颜色画笔
    private Paint outerPaint;
    // 显示文字内容的画笔
    private Paint contentPaint;
    // 显示文字标题的画笔
    private Paint titlePaint;
    // 显示文字单位的画笔
    private Paint unitPaint;
    // 顶部圆点的画笔
    private Paint pointPaint;
    // 显示线的画笔
    private Paint linePaint;

    // 设置抗锯齿的，
    private PaintFlagsDrawFilter mDrawFilter;

    /**
     * Measured size and its centre, refreshed at the start of every onDraw; onTouchEvent reads
     * centerX and centerY as the last draw left them.
     */
    private int height;
    private int width;
    // 内圆环的半径
    private float innerRadius;
    private float centerX, centerY;

    // 圆环之间的间距
    private static float MARGIN = 13;
    private float lastX = 0;
    private float lastY = 0;

    // 文字行之间的间距
    private float distance;

    public RoundView(Context context) {
        super(context, null);
        initConfig(context, null);
        initView();
    }

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initConfig(context, attrs);
        initView();
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig(context, attrs);
        initView();
    }

    private void initConfig(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundView);

        // Fallbacks wrapped in dipToPx scale with screen density (150 dp is 300 px at density 2);
        // the bare numbers 15 and 5 used for distance and the ring widths are taken as pixels.
        innerRadius = typedArray.getDimension(R.styleable.RoundView_innerRadius, dipToPx(150.0F));

        distance = typedArray.getDimension(R.styleable.RoundView_distance, 15);

        centerWidth = typedArray.getDimension(R.styleable.RoundView_centerWidth, 5);

        innerWidth = typedArray.getDimension(R.styleable.RoundView_innerWidth, 15);

        centerColor = typedArray.getColor(R.styleable.RoundView_centerColor, Color.BLUE);

        innerColor = typedArray.getColor(R.styleable.RoundView_innerColor, Color.GREEN);

        outerColor = typedArray.getColor(R.styleable.RoundView_outerColor, Color.WHITE);

        // An absent text attribute reads as "", so onDraw can pass it to drawText and getTextBounds.
        title = Objects.toString(typedArray.getString(R.styleable.RoundView_title), "");

        content = Objects.toString(typedArray.getString(R.styleable.RoundView_content), "");

        unit = Objects.toString(typedArray.getString(R.styleable.RoundView_unit), "");

        contentSize = typedArray.getDimension(R.styleable.RoundView_contentSize, dipToPx(19.0F));

        unitSize = typedArray.getDimension(R.styleable.RoundView_unitSize, dipToPx(16.0F));

        titleSize = typedArray.getDimension(R.styleable.RoundView_titleSize, dipToPx(16.0F));

        hasTitle = typedArray.getBoolean(R.styleable.RoundView_hasTitle, true);

        hasContent = typedArray.getBoolean(R.styleable.RoundView_hasContent, true);

        hasUnit = typedArray.getBoolean(R.styleable.RoundView_hasUnit, true);

        contentColor = typedArray.getColor(R.styleable.RoundView_contentColor, Color.RED);

        titleColor = typedArray.getColor(R.styleable.RoundView_titleColor, Color.BLUE);

        unitColor = typedArray.getColor(R.styleable.RoundView_unitColor, Color.BLUE);

        // Every attribute has been copied into a field by now, so the array can be handed back for
        // reuse.
        typedArray.recycle();

    }

    /**
     * Each paint copies the current field values once, so changing a colour or text size field
     * later does not change the paints.
     */
    private void initView() {

        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setColor(outerColor);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setStrokeWidth(centerWidth);
        centerPaint.setColor(centerColor);
        centerPaint.setStrokeCap(Paint.Cap.ROUND);


        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeWidth(innerWidth);
        innerPaint.setColor(innerColor);
        innerPaint.setStrokeCap(Paint.Cap.ROUND);


        // The text paints do not set anti-aliasing themselves; the canvas draw filter applied in
        // onDraw adds it.
        unitPaint = new Paint();
        unitPaint.setTextSize(unitSize);
        unitPaint.setColor(unitColor);
        unitPaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(titleColor);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        contentPaint = new Paint();
        contentPaint.setTextSize(contentSize);
        contentPaint.setColor(contentColor);
        contentPaint.setTextAlign(Paint.Align.CENTER);


        // The dot and divider colours are fixed here rather than read from attributes.
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(Color.BLUE);

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(5);

        // 画图时抗锯齿并过滤位图
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applying the filter first turns on anti-aliasing and bitmap filtering for every draw
        // call below, including the text.
        canvas.setDrawFilter(mDrawFilter);
        height = this.getMeasuredHeight();
        width = this.getMeasuredWidth();
        // Integer division, so an odd width such as 693 puts the centre at 346, matching the width
        // / 2 in the draw calls below.
        centerX = width / 2;
        // The disc radius is the same sum onMeasure doubles, so the disc fills the view; with
        // innerRadius 300, widths 15 and 5 and MARGIN 13 it is 346, and the thin ring at
        // innerRadius + innerWidth + MARGIN is 328.
        centerY = height / 2;


        // 画布背景，调最外层的白圈圈的圆环
        canvas.drawCircle(width / 2, height / 2, (innerRadius + innerWidth + centerWidth + MARGIN + MARGIN), outerPaint);

        // 画中心线，最外层的线
        canvas.drawCircle(width / 2, height / 2, innerRadius + innerWidth + MARGIN, centerPaint);

        // 画内圆环
        canvas.drawCircle(width / 2, height / 2, innerRadius, innerPaint);

        // drawText puts the baseline at the given y and, with centre alignment, the middle of the
        // text at x: the title baseline sits distance above the centre, the content on it, the
        // unit distance below.
        if (hasTitle) {
            canvas.drawText(title, width / 2, height / 2 - distance, titlePaint);
        }

        if (hasContent) {
            canvas.drawText(content, width / 2, height / 2, contentPaint);
            // The divider lines are sized with contentPaint, the paint the content is drawn with.
            // They extend 20 dp past the text on each side, one above the content and one below.
            float startX = centerX - getTextWidth(content, contentPaint) / 2 - dipToPx(20.0F);
            // Example: text 100 px wide and 40 px tall, distance 15, density 2 (5 dp = 10 px, 20
            // dp = 40 px): the top line runs at centerY - 20 - 7.5 - 10 = centerY - 37.5, from
            // centerX - 90 to centerX + 90.
            float startY = centerY - getTextHeight(content, contentPaint) / 2 - distance / 2 - dipToPx(5.0F);
            float stopX = width / 2 + getTextWidth(content, contentPaint) / 2 + dipToPx(20.0F);
            float stopY = height / 2 - getTextHeight(content, contentPaint)
                    / 2 - distance / 2 - dipToPx(5.0F);
            canvas.drawLine(startX, startY, stopX, stopY, linePaint);
            // The lower line sits distance plus the text height below the upper one, at centerY +
            // 17.5 in the example above.
            canvas.drawLine(startX, startY + distance + getTextHeight(content, contentPaint), stopX, stopY
                    + getTextHeight(content, contentPaint) + distance, linePaint);
        }

        if (hasUnit) {
            canvas.drawText(unit, width / 2, height / 2 + distance, unitPaint);
        }

        float pointX = centerX;
        // Just outside the thin ring: its radius plus centerWidth and a quarter MARGIN above the
        // centre; the 10 px dot radius is what the hit box in onTouchEvent uses.
        float pointY = centerY - innerRadius - innerWidth - MARGIN - centerWidth - MARGIN / 4;
        canvas.drawCircle(pointX, pointY, 10, pointPaint);
        // Requests another frame after each draw, so the view keeps redrawing while it is attached
        // and visible.
        invalidate();
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        float thisX = 0;
        float thisY = 0;
        // The hit box is the upper half of the dot: 10 px either side of centerX, from the dot's
        // top edge down to its centre.
        float pointYMinus10 = centerY - innerRadius - innerWidth - MARGIN - centerWidth - MARGIN / 4 - 10;
        float pointY = centerY - innerRadius - innerWidth - MARGIN - centerWidth - MARGIN / 4;
        float left = centerX - 10;
        float right = centerX + 10;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (lastX > left && lastX < right && lastY > pointYMinus10 && lastY < pointY) {
                    thisX = event.getX();
                    thisY = event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                thisX += lastX;
                thisY += lastY;
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                lastX = thisX;
                lastY = thisY;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Width of the tight ink box around the glyphs, which can be narrower than the advance width
     * that measureText reports.
     */
    public float getTextWidth(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds); // 获得字符串的边界，存入bounds中
        return bounds.width(); // 返回字符串占用的宽
    }

    /**
     * Height of the same box, from the highest glyph top to the lowest descent, so it varies with
     * the characters in the text.
     */
    public float getTextHeight(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds); // 获得字符串的边界，存入bounds中
        return bounds.height(); // 返回字符串占用的高
    }

    /**
     * dp to px
     */
    private int dipToPx(float dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 with the sign of dip before the int cast, which truncates toward zero, so
        // positive values round to the nearest pixel: 150 dp at density 2.75 is 412.5, plus 0.5
        // gives 413.
        return (int) (dip * density + 0.5F * (dip >= 0 ? 1 : -1));
    }

    /**
     * get phone screen px width
     */
    private int getScreenWidth() {
        // Reads the full pixel width of the default display through the window manager.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides are the disc's diameter, 2 * (innerRadius + innerWidth + centerWidth + 2 *
        // MARGIN), and the incoming measure specs are ignored; the int cast drops any fraction, so
        // 692.6 becomes 692.
        int width = (int) ((innerRadius + innerWidth + centerWidth + MARGIN + MARGIN) * 2);
        int height = (int) ((innerRadius + innerWidth + centerWidth + MARGIN + MARGIN) * 2);
        setMeasuredDimension(width, height);
    }
}
