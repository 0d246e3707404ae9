/*
 * Draws a sunrise-to-sunset (or moonrise-to-moonset) dial: an upper half-circle over a horizontal
 * baseline, rise and set labels with their times under each end, and a sun or moon icon that
 * travels along the arc. setTimes parses "H:M" strings, turns them into total and elapsed minutes
 * through computeMinutes and isValidRange, and maps the ratio onto 0 to 180 degrees. animateAngle
 * then sweeps angle from 0 to that value over 2000 ms, and each frame moves the icon in
 * updateIconPosition and requests a redraw. Because isDay changes how times are parsed,
 * setDisplayMode must be called before setTimes for the mode to affect the computed position.
 */
package com.talnolin.stormtool.widget.skyview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.talnolin.stormtool.R;
import com.talnolin.stormtool.util.BitmapLoader;
import com.talnolin.stormtool.util.BitmapUtil;
import com.talnolin.stormtool.util.DisplayUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 太阳，月亮，日出，日落时间：根据日出和日落的时间来计算当前时间在圆弧上所在的位置
 */
public class SunView extends View {
    private int arcColor;//圆弧颜色
    private float textSize;//文字大小
    private int accentColor;//强调色
    private int radius;//半径
    private float iconX;//图标的x
    private float iconY;//图标的y
    private Paint arcPaint;//圆弧画笔
    private Paint linePaint;//线画笔
    private Paint textPaint;//文字画笔
    private RectF arcBounds;//圆弧边界
    private WindowManager windowManager;//窗口管理器
    private Context context;//上下文
    private Bitmap iconBitmap;//图标的 Bitmap
    private int topMargin = 50;//距离顶部的距离
    private int centerX;//中间的x
    private boolean isDay = true;//白天还是晚上
    private Paint sunFillPaint, sunStrokePaint;//普通情况下的画笔
    private Paint activeFillPaint, activeStrokePaint;//往前移走出来的画笔
    private String startTime;//开始时间
    private String endTime;//结束时间
    /**
     * Hour of the end time; at night 24 is added when it is earlier than the start hour, so it can
     * exceed 23, and computeMinutes and isValidRange use it as the upper bound.
     */
    private float endHour;//结束时间的小时
    private String currentTime;//当前时间

    private float totalMinutes;//总共有多少分钟
    private float elapsedMinutes;//经过了多少分钟
    /**
     * elapsedMinutes / totalMinutes, rounded to two decimals by formatRatio, so normally between 0
     * and 1.
     */
    private float progressRatio;//进度的比例
    /**
     * Degrees along the arc: 0 is the left end, 90 the top, 180 the right end; overwritten on
     * every animation frame.
     */
    private float angle;//角度
    private ValueAnimator animator;//角度动画

    /**
     * 日出日落控件
     */
    public SunView(Context context) {
        this(context, null);
    }

    /**
     * 日出日落控件
     */
    public SunView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 日出日落控件
     */
    public SunView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 初始化属性
     */
    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        topMargin = DisplayUtil.dpToPx(context, 20);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SunAnimationView);
        arcColor = typedArray.getColor(R.styleable.SunAnimationView_sunArcColor, getContext().getResources().getColor(R.color.sunViewCircleColor));
        accentColor = typedArray.getColor(R.styleable.SunAnimationView_sunAccentColor, getContext().getResources().getColor(R.color.colorAccent));
        radius = typedArray.getInteger(R.styleable.SunAnimationView_sunRadius, 130);
        radius = DisplayUtil.dimenToPx(getContext(), radius);//半径
        textSize = typedArray.getDimension(R.styleable.SunAnimationView_sunTextSize, DisplayUtil.dimenToPx(getContext(), 10));
        textSize = DisplayUtil.dimenToPx(getContext(), textSize);//文字大小
        isDay = typedArray.getBoolean(R.styleable.SunAnimationView_sunIsDay, true);
        typedArray.recycle();
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//圆弧Paint
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);//线Paint
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//文字Paint
        sunFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//Fill图标paint
        sunStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);//Stroke圆弧paint
    }

    /**
     * 设置显示的theme和color
     *
     * @param isDay         是否是白天
     * @param arcColor      圆弧颜色
     * @param textAndAccent 强调色
     */
    public void setDisplayMode(boolean isDay, int arcColor, int textAndAccent) {
        this.isDay = isDay;
        this.arcColor = arcColor;
        this.accentColor = textAndAccent;
    }

    /**
     * 设置数据
     * (1.将每一项时间转换成数组，长度为2，分别存放小时和分钟
     * 2.将String数据转换成float数据，方便计算,这里只是将数据转换为小时和分钟)
     *
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param currentTime 当前时间
     */
    public void setTimes(String startTime, String endTime, String currentTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.currentTime = currentTime;
        // Each time must contain a colon with numbers on both sides; a missing colon makes index
        // [1] throw ArrayIndexOutOfBoundsException, and non-numeric text makes parseFloat throw
        // NumberFormatException.
        String[] current = currentTime.split(":");
        String[] start = startTime.split(":");
        String[] end = endTime.split(":");
        float curH = Float.parseFloat(current[0]);
        float curM = Float.parseFloat(current[1]);
        float beginH = Float.parseFloat(start[0]);
        endHour = Float.parseFloat(end[0]);
        // An end hour earlier than the start means the end falls on the next day, e.g. start 20:00
        // and end 05:00 give endHour 29.
        if (!isDay) {
            if (endHour < beginH) {
                endHour = endHour + 24;
            }
        }
        float endM = Float.parseFloat(end[1]);
        // By day a current time at or after the end is clamped to the end, e.g. end 18:40 and
        // current 19:05 become 18:40, so the icon stops at the right end.
        if (isDay) {
            if (curH > endHour) {
                this.currentTime = endTime;
            } else if (curH == endHour) {
                if (curM >= endM) {
                    this.currentTime = endTime;
                }
            }
        }
        // Example by day with start 06:00, end 18:00, current 12:00: total is 720, elapsed 360,
        // the ratio "0.50" and the angle 90, so the icon sits at the top. At night with start
        // 20:00, end 05:00, current 02:00: total 540, elapsed 360, ratio "0.67", angle about
        // 120.6.
        totalMinutes = computeMinutes(this.startTime, this.endTime, false);//总共的分钟数
        elapsedMinutes = computeMinutes(this.startTime, this.currentTime, true);//已经走过多少分钟
        progressRatio = Float.parseFloat(formatRatio(totalMinutes, elapsedMinutes));//当前所占的总的比例
        angle = progressRatio * 180;//表示需要移动的角度
        // Each call restarts the sweep from 0 rather than from the current angle.
        animateAngle(0, angle, 2000);//给角度做动画
    }

    /**
     * 测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        centerX = windowManager.getDefaultDisplay().getWidth() / 2;
        // Puts the icon at the left end of the arc until the first animation frame sets its
        // position.
        iconX = centerX / 2 - radius - DisplayUtil.dpToPx(context, 9);
        iconY = radius;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置布局信息
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Replaces the bounds given by the parent with a square of side 2 * radius, horizontally
        // centred on centerX / 2 and placed topMargin from the top.
        super.onLayout(changed, centerX / 2 - radius, topMargin, centerX / 2 + radius, radius * 2 + topMargin);
    }

    /**
     * 初始化画笔的颜色等参数
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        sunFillPaint.setColor(context.getResources().getColor(R.color.white));
        sunFillPaint.setStyle(Paint.Style.FILL);
        // The active paints are the same Paint objects as the sun paints, not copies, so setting
        // one changes the other.
        activeFillPaint = sunFillPaint;
        sunStrokePaint.setColor(context.getResources().getColor(R.color.white));
        int iconSpecPixel = DisplayUtil.dimenToPx(context, 18);//18dp转换成px
        if (isDay) {//判断是否是白天
            // The icon is reloaded and rescaled to 18 dp on every draw, so a change of isDay shows
            // on the next redraw.
            iconBitmap = BitmapLoader.loadBitmap(context, R.drawable.ic_sun);//获取加载圆弧的小圆圈图标
        } else {
            iconBitmap = BitmapLoader.loadBitmap(context, R.drawable.ic_moon);
        }
        iconBitmap = BitmapUtil.scaleBitmap(iconBitmap, iconSpecPixel, iconSpecPixel);
        sunStrokePaint.setStyle(Paint.Style.STROKE);
        sunStrokePaint.setStrokeWidth(2);
        activeStrokePaint = sunStrokePaint;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setDither(true);
        linePaint.setStrokeWidth(2);
        // Must run before drawIcon, because it creates the arcBounds that drawIcon strokes again.
        drawSkyArc(canvas);
        canvas.save();
        linePaint.setColor(context.getResources().getColor(R.color.white));
        // The baseline passes through the circle centre, at height radius + topMargin, and extends
        // 10 dp past each end of the arc.
        canvas.drawLine(centerX / 2 - radius - DisplayUtil.dpToPx(context, 10), radius + topMargin, centerX / 2 + radius + DisplayUtil.dpToPx(context, 10),
                radius + topMargin, linePaint);
        drawIcon(canvas);
        drawLabels(canvas);
        super.onDraw(canvas);
    }

    /**
     * 画圆弧
     */
    private void drawSkyArc(Canvas canvas) {
        arcBounds = new RectF(centerX / 2 - radius, topMargin, centerX / 2 + radius, radius * 2 + topMargin);
        arcPaint.setStyle(Paint.Style.STROKE);//Stroke描边
        arcPaint.setDither(true);
        arcPaint.setColor(arcColor);
        // A start of 180 degrees is the left end, and the clockwise sweep of 180 passes over the
        // top, giving the upper half; useCenter true also draws the two radii to the centre.
        canvas.drawArc(arcBounds, 180, 180, true, arcPaint);
    }

    /**
     * 画图标
     */
    private void drawIcon(Canvas canvas) {
        // Strokes the same half-circle wedge again with the white 2 px paint, on top of the arc
        // colour drawn by drawSkyArc.
        canvas.drawArc(arcBounds, 180, 180, true, activeStrokePaint);
        canvas.drawBitmap(iconBitmap, iconX, iconY, linePaint);
    }

    /**
     * 画文字
     */
    private void drawLabels(Canvas canvas) {
        textSize = DisplayUtil.dimenToPx(getContext(), 12);
        arcPaint.setColor(getResources().getColor(R.color.newsGray));
        arcPaint.setTextSize(textSize);
        textPaint.setColor(getResources().getColor(R.color.newsGray));
        textPaint.setTextSize(textSize);
        String top = "日出";
        String bottom = "日落";
        // Times are shown exactly as passed to setTimes, and as empty text before it is called.
        String startTimeStr = TextUtils.isEmpty(startTime) ? "" : startTime;
        String endTimeStr = TextUtils.isEmpty(endTime) ? "" : endTime;
        if (!isDay) {
            top = "月出";
            bottom = "月落";
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        arcPaint.setTextAlign(Paint.Align.CENTER);
        // Labels sit 8 dp in from each arc end, with the name 16 dp and the time 32 dp below the
        // baseline, centred on x.
        canvas.drawText(top, centerX / 2 - radius + DisplayUtil.dpToPx(context, 8), radius + DisplayUtil.dpToPx(context, 16) + topMargin, textPaint);
        canvas.drawText(startTimeStr, centerX / 2 - radius + DisplayUtil.dpToPx(context, 8), radius + DisplayUtil.dpToPx(context, 32) + topMargin, textPaint);
        canvas.drawText(bottom, centerX / 2 + radius - DisplayUtil.dpToPx(context, 8), radius + DisplayUtil.dpToPx(context, 16) + topMargin, textPaint);
        canvas.drawText(endTimeStr, centerX / 2 + radius - DisplayUtil.dpToPx(context, 8), radius + DisplayUtil.dpToPx(context, 32) + topMargin, textPaint);
    }

    /**
     * 测量文字的实际宽度
     */
    public static int measureTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                // Each character width is rounded up before summing, so the total can exceed the
                // unrounded width; null or empty text gives 0.
                iRet += (int) Math.ceil(widths[j]);// 把小数向上进位
            }
        }
        return iRet;
    }

    /**
     * dif == true 计算已经走过的分钟数
     * dif == false 计算总预计的分钟数
     */
    private float computeMinutes(String startTime, String currentTime, boolean dif) {
        // Despite the array names, the first holds the earlier time (startTime argument) and the
        // second the later one (currentTime argument).
        String[] current = startTime.split(":");
        String[] end = currentTime.split(":");
        float curH = Float.parseFloat(current[0]);
        float curM = Float.parseFloat(current[1]);
        float endH = Float.parseFloat(end[0]);
        float endM = Float.parseFloat(end[1]);
        // The total (dif false) gets the next-day +24, and so does an elapsed time after midnight
        // that is still before the end hour; otherwise the elapsed case compares clock hours.
        if (!dif || endH + 24 <= endHour) {//当前是否为总预计时间
            // Night example with start 20:00 and end 05:00 (endHour 29), measured to 02:00: 2 + 24
            // = 26 is at most 29, and 2 is below 20, so endH becomes 26.
            if (!isDay) {
                if (endH < curH) {
                    endH = endH + 24;
                }
            }
        }
        if (isDay) {//白天
            if (curH > endH) {
                return 0;
            } else if (curH == endH) {
                if (curM >= endM) {
                    return 0;
                }
            }
        } else {
            if (dif) {//当前是经过时间
                if (curH > endH) {
                    return 0;
                } else if (curH == endH) {
                    if (curM >= endM) {
                        return 0;
                    }
                }
            } else {//当前是预计时间
                // For the night total, 0 is returned only if the start hour reaches the end hour
                // plus 24, after any next-day adjustment above.
                if (curH >= 24 + endH) {
                    return 0;
                }
            }
        }
        // isValidRange gets the raw strings, so it checks clock hours rather than the +24-adjusted
        // endH.
        if (isValidRange(startTime, currentTime)) {
            // Minutes left in the first hour, plus minutes into the last hour, plus 60 for each
            // whole hour between, e.g. 06:20 to 07:05 gives 40 + 5 + 0 = 45.
            return (60 - curM) + (endM) + ((endH - curH - 1) * 60);//计算范围
        }
        return 0;
    }

    /**
     * 判断是否是合理的范围
     */
    private boolean isValidRange(String startTime, String currentTime) {
        // Empty or colon-less strings are rejected before any parsing is attempted.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(currentTime)) {
            return false;
        }
        if (!startTime.contains(":") || !currentTime.contains(":")) {
            return false;
        }
        String[] current = startTime.split(":");
        String[] end = currentTime.split(":");
        float curH = Float.parseFloat(current[0]);
        float curM = Float.parseFloat(current[1]);
        float endH = Float.parseFloat(end[0]);
        float endM = Float.parseFloat(end[1]);
        // The earlier time may not precede the field startTime, and the later time's hour may not
        // exceed endHour.
        if (curH < Float.parseFloat(this.startTime.split(":")[0])) {
            return false;
        } else if (endH > endHour) {
            return false;
        }
        if (curH == Float.parseFloat(this.startTime.split(":")[0])) {
            if (curM < Float.parseFloat(this.startTime.split(":")[1])) {
                return false;
            }
        }
        if (curH == endHour) {
            if (endM > Float.parseFloat(this.endTime.split(":")[1])) {
                return false;
            }
        }
        // Hours must lie in 0 to 23 and minutes in 0 to 60, both ends included.
        if (curH < 0) {//小时时间判断
            return false;
        } else if (endH < 0) {
            return false;
        } else if (curH > 23) {
            return false;
        } else if (endH > 23) {
            return false;
        } else if (curM < 0) {//分钟时间判断
            return false;
        } else if (endM < 0) {
            return false;
        } else if (curM > 60) {
            return false;
        } else if (endM > 60) {
            return false;
        }
        return true;
    }

    /**
     * 格式化数字表示的比例
     */
    private String formatRatio(float total, float elapsed) {
        // A zero total gives "0.00" instead of dividing by zero, so the icon stays at the left
        // end.
        if (total == 0) {
            return "0.00";
        }
        float ret = elapsed / total;
        // Locale.US fixes the decimal point as '.', so Float.parseFloat in setTimes can read the
        // result; DecimalFormat rounds half-even by default.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(ret);
    }

    /**
     * 给角度做动画
     */
    private void animateAngle(float startAngle, float endAngle, int duration) {
        // Cancelling any running animator keeps a single animator writing angle.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(startAngle, endAngle);
        animator.setDuration(duration);
        animator.setTarget(endAngle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                updateIconPosition();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // Stops frame updates, and the redraws they request, once the view has left the
            // window.
            animator.cancel();
        }
    }

    /**
     * 更新图标的位置
     */
    private void updateIconPosition() {
        // At 0 degrees cos is 1, so x is the left end; at 90 it is centerX / 2; at 180 the right
        // end. The 10-unit offsets move the 18 dp bitmap's top-left corner so the icon sits over
        // that point.
        iconX = (centerX / 2) - (float) (radius * Math.cos(angle * Math.PI / 180)) - DisplayUtil.dimenToPx(context, 10);
        // sin is 0 at both ends, placing the icon at baseline height, and 1 at 90 degrees, lifting
        // it by the full radius.
        iconY = radius - (float) (radius * Math.sin(angle * Math.PI / 180)) + DisplayUtil.dpToPx(context, 10);
        invalidate();
    }
}
