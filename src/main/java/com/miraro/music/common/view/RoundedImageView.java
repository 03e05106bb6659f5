/*
 * Clips an ImageView's content to a rounded rectangle or an oval and strokes an optional border on
 * top. The constructor reads the shape attributes once. isShaped and updateClipPath are shared by
 * two methods: draw clips the whole view, background included, when background mutation is on, and
 * onDraw clips only the image and then draws the border unclipped.
 */
package com.miraro.music.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miraro.music.R;

/**
 * An ImageView drawn inside rounded corners (riv_corner_radius) or an oval (riv_oval), with an
 * optional border (riv_border_width, riv_border_color). riv_mutate_background clips the
 * background to the same shape.
 */
public class RoundedImageView extends ImageView {
    /**
     * Ordered like the values of android:scaleType, so the attribute's integer picks the matching
     * type.
     */
    private static final ScaleType[] SCALE_TYPES = { ScaleType.MATRIX, ScaleType.FIT_XY,
            ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER,
            ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };

    private float mCornerRadius;
    private float mBorderWidth;
    private int mBorderColor = Color.BLACK;
    private boolean mMutateBackground;
    private boolean mOval;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        // -1 stands for an unset attribute; that or an out-of-range value leaves ImageView's own
        // scale type in place.
        int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0 && index < SCALE_TYPES.length) {
            setScaleType(SCALE_TYPES[index]);
        }
        mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius, 0);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width, 0);
        mBorderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
        mMutateBackground = a.getBoolean(R.styleable.RoundedImageView_riv_mutate_background, false);
        mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    private boolean isShaped() {
        // A zero radius without oval makes the view draw as a plain ImageView.
        return mOval || mCornerRadius > 0;
    }

    private void updateClipPath() {
        // Rebuilt on each draw from the current size, so a change of size needs no extra call.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        if (mOval) {
            mClipPath.addOval(mRect, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is drawn by draw(); clipping here shapes it as well.
        if (mMutateBackground && isShaped()) {
            updateClipPath();
            int save = canvas.save();
            canvas.clipPath(mClipPath);
            super.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isShaped()) {
            super.onDraw(canvas);
        } else {
            updateClipPath();
            int save = canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        }
        // The border is drawn after the clip is restored, so it lies above the image and is not
        // cut by the shape.
        if (mBorderWidth > 0) {
            float half = mBorderWidth / 2;
            // A stroke straddles its path, so insetting by half the width keeps it inside the
            // view: width 4 on a 100 px view strokes a rect from 2 to 98.
            mRect.set(half, half, getWidth() - half, getHeight() - half);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
            if (mOval) {
                canvas.drawOval(mRect, mBorderPaint);
            } else {
                canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
            }
        }
    }
}
