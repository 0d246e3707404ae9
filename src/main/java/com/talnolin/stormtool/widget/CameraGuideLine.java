/*
 * Draws a three-by-three guide grid, two vertical and two horizontal lines, in newsGray with a
 * 4-pixel stroke. The lines are placed using the screen's width and height, not the view's own
 * size.
 */
package com.talnolin.stormtool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talnolin.stormtool.R;
import com.talnolin.stormtool.util.DisplayUtil;

public class CameraGuideLine extends View {

    private Paint paint;

    private Context context;

    public CameraGuideLine(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public CameraGuideLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public CameraGuideLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.newsGray));
        // The stroke width is in pixels, not dp, so the lines look thinner on denser screens.
        paint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int screenWidth = DisplayUtil.getScreenWidth(getContext());
        int screenHeight = DisplayUtil.getScreenHeight(getContext());

        int colCount = 0;
        for (int x=screenWidth/3;x<screenWidth;x+=screenWidth/3){
            // Integer division can leave room for a third step: with a width of 1000 the step is
            // 333 and x runs 333, 666 and 999, all below 1000, so this counter stops after two
            // lines. It also ends the loop when the width is below 3 and the step is 0.
            if (colCount == 2) break;
            canvas.drawLine(x,0,x,screenHeight,paint);
            colCount++;
        }

        int rowCount = 0;
        for (int y=screenHeight/3;y<screenHeight;y+=screenHeight/3){
            if (rowCount == 2) break;
            canvas.drawLine(0,y,screenWidth,y,paint);
            rowCount++;
        }

    }


}
