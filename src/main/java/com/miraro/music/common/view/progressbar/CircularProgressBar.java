/*
 * Renders an indeterminate ProgressBar with a private Drawable that computes the arc from the time
 * elapsed since start. The bar's constructor reads the attributes, falls back to one colour when
 * no colour array is given, and installs the drawable. The drawable's start schedules a runnable
 * that invalidates it every FRAME_DELAY ms until stop, and each draw derives the sweep, rotation
 * and colour from the clock.
 */
package com.miraro.music.common.view.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.miraro.music.R;

/**
 * An indeterminate ProgressBar drawn as a turning arc that grows and shrinks between
 * cpb_min_sweep_angle and cpb_max_sweep_angle, changing colour (cpb_colors, or the one cpb_color)
 * on each shrink. cpb_stroke_width is the arc's width; cpb_sweep_speed and cpb_rotation_speed
 * scale the default speeds.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.cpbStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Used only to turn the 4 dp default stroke into pixels.
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, 0);
        int color = a.getColor(R.styleable.CircularProgressBar_cpb_color, 0xff33b5e5);
        int colorsId = a.getResourceId(R.styleable.CircularProgressBar_cpb_colors, 0);
        float strokeWidth = a.getDimension(R.styleable.CircularProgressBar_cpb_stroke_width, 4 * density);
        int minSweep = a.getInteger(R.styleable.CircularProgressBar_cpb_min_sweep_angle, 20);
        int maxSweep = a.getInteger(R.styleable.CircularProgressBar_cpb_max_sweep_angle, 300);
        float sweepSpeed = a.getFloat(R.styleable.CircularProgressBar_cpb_sweep_speed, 1f);
        float rotationSpeed = a.getFloat(R.styleable.CircularProgressBar_cpb_rotation_speed, 1f);
        a.recycle();

        // A missing or empty colour array falls back to the single cpb_color, so mColors always
        // has an entry for the modulo in draw.
        int[] colors = colorsId != 0 ? getResources().getIntArray(colorsId) : null;
        if (colors == null || colors.length == 0) {
            colors = new int[] { color };
        }
        setIndeterminateDrawable(new CircularProgressDrawable(colors, strokeWidth, minSweep, maxSweep,
                sweepSpeed, rotationSpeed));
        setIndeterminate(true);
    }

    private static class CircularProgressDrawable extends Drawable implements Animatable {
        /**
         * About 60 frames a second.
         */
        private static final long FRAME_DELAY = 16;
        /** One grow-and-shrink of the arc at sweep speed 1, in ms. */
        private static final float SWEEP_PERIOD = 1200f;
        /** One turn at rotation speed 1, in ms. */
        private static final float ROTATION_PERIOD = 2000f;

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mArcBounds = new RectF();
        private final int[] mColors;
        private final float mStrokeWidth;
        private final int mMinSweep;
        private final int mMaxSweep;
        private final float mSweepSpeed;
        private final float mRotationSpeed;
        private boolean mRunning;
        private long mStartTime;

        private final Runnable mUpdater = new Runnable() {
            public void run() {
                invalidateSelf();
                // The runnable chains itself every FRAME_DELAY ms for as long as mRunning holds.
                if (mRunning) {
                    scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
                }
            }
        };

        CircularProgressDrawable(int[] colors, float strokeWidth, int minSweep, int maxSweep,
                float sweepSpeed, float rotationSpeed) {
            mColors = colors;
            mStrokeWidth = strokeWidth;
            mMinSweep = minSweep;
            mMaxSweep = maxSweep;
            mSweepSpeed = sweepSpeed;
            mRotationSpeed = rotationSpeed;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(strokeWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            // When stopped, elapsed is 0, which gives the minimum sweep, the first colour and an
            // arc starting at the top.
            long elapsed = mRunning ? SystemClock.uptimeMillis() - mStartTime : 0;
            float sweepPhase = elapsed * mSweepSpeed / SWEEP_PERIOD;
            int cycle = (int) sweepPhase;
            // One cosine period per cycle: grow runs 0, 1, 0 as the fraction goes 0, 0.5, 1. At
            // speed 1, 600 ms gives phase 0.5, grow 1 and, with the default angles, sweep 300;
            // 1800 ms gives cycle 1 and so the second colour.
            float grow = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * (sweepPhase - cycle)));
            float sweep = mMinSweep + (mMaxSweep - mMinSweep) * grow;
            // At speed 1 the arc turns a full 360 degrees every 2000 ms; 500 ms gives 90.
            float rotation = (elapsed * mRotationSpeed / ROTATION_PERIOD) * 360f % 360f;
            mPaint.setColor(mColors[cycle % mColors.length]);
            // drawArc measures angles clockwise from 3 o'clock, so subtracting 90 puts rotation 0
            // at the top.
            canvas.drawArc(mArcBounds, rotation - 90, sweep, false, mPaint);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The arc sits in a centred square the size of the smaller side, inset by half the
            // stroke plus half a pixel so the round-capped stroke stays inside the bounds: 100 by
            // 60 bounds with stroke 4 give (22.5, 2.5, 77.5, 57.5).
            float inset = mStrokeWidth / 2f + 0.5f;
            float size = Math.min(bounds.width(), bounds.height());
            float left = bounds.left + (bounds.width() - size) / 2f;
            float top = bounds.top + (bounds.height() - size) / 2f;
            mArcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        }

        @Override
        public void start() {
            // A second start is ignored, so the clock is not reset and no second runnable chain
            // begins; a start after stop resets the clock and begins again with the first colour.
            if (mRunning) {
                return;
            }
            mRunning = true;
            mStartTime = SystemClock.uptimeMillis();
            scheduleSelf(mUpdater, mStartTime + FRAME_DELAY);
        }

        @Override
        public void stop() {
            mRunning = false;
            unscheduleSelf(mUpdater);
        }

        @Override
        public boolean isRunning() {
            return mRunning;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
