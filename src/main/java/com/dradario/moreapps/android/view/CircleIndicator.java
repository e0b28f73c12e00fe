/*
 * A View that draws a centred row of dots. Each setter stores its value and invalidates, so onDraw
 * repaints with the new count or highlight. Dot size and spacing come from the view's own height
 * and width at draw time.
 */
package com.dradario.moreapps.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per card, the current one highlighted. Written for CycledViewIndicator, whose
 * original base view comes from no served library; it has only what that class's callers use.
 */
public class CircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemCount;
    private int currentPosition;

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * There is no range check, so a position outside 0..itemCount-1 leaves every dot gray.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        invalidate();
    }

    public void setItemCount(int count) {
        itemCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 3;
        // With height 40, radius is 10 and step is 30. Three dots in width 200 then sit at 70, 100
        // and 130, centred on 100. A count of zero draws nothing.
        float start = (getWidth() - step * (itemCount - 1)) / 2f;
        for (int i = 0; i < itemCount; i++) {
            paint.setColor(i == currentPosition ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
