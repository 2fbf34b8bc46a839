package com.dallavel.gplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose drawable is clipped to a rounded rectangle (fixed 8dp corners): the image is
 * drawn in its own layer and composited with SRC_IN over a rounded-rect mask.
 */
public class RoundImageViewByXfermode extends ImageView {
    private static final float RADIUS_DP = 8f;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint srcInPaint = new Paint();
    private final RectF rect = new RectF();
    private float radius;

    public RoundImageViewByXfermode(Context context) {
        this(context, null);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        int count = canvas.saveLayer(rect, null);
        canvas.drawRoundRect(rect, radius, radius, maskPaint);
        // Restoring this layer composites the image onto the mask with SRC_IN.
        canvas.saveLayer(rect, srcInPaint);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
