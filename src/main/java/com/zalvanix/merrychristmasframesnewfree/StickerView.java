/*
 * Draws one movable sticker picture through a matrix. While in edit, it outlines the corners and
 * adds a red delete handle at the top-left and a blue scale-and-rotate handle at the bottom-right.
 * onTouchEvent picks a mode on the down event from where the finger lands, then applies each move
 * as a change added onto the matrix. After every event it records the finger's position, distance
 * and angle from the sticker's centre, so the next move is measured from there. The listener hears
 * about delete taps, being brought to the top and entering edit. setImageResource must run before
 * layout, drawing or touch, since all three read the drawable.
 */
package com.zalvanix.merrychristmasframesnewfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class StickerView extends View {
    private static final float HANDLE_RADIUS = 24;
    private static final int NONE = 0, MOVE = 1, SCALE_ROTATE = 2;
    private Drawable mDrawable;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isInEdit;
    private int mode = NONE;
    /**
     * These hold the finger state from the previous event, and the move step divides by and
     * subtracts these values. That is why they are refreshed on every event, the down event
     * included.
     */
    private float lastX, lastY, lastLength, lastAngle;
    private OperationListener operationListener;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        paint.setStrokeWidth(3);
    }

    public void setImageResource(Drawable drawable) {
        mDrawable = drawable;
        mDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        invalidate();
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Centres the picture only on the first layout, so later size changes keep the user's
        // moves. For example, a 200-wide picture in a 600-wide view starts at x 200.
        if (oldw == 0 && oldh == 0) {
            matrix.setTranslate((w - mDrawable.getIntrinsicWidth()) / 2f, (h - mDrawable.getIntrinsicHeight()) / 2f);
        }
    }

    // The picture's corners on the view: top-left, top-right, bottom-right, bottom-left.
    float[] corners() {
        float w = mDrawable.getIntrinsicWidth(), h = mDrawable.getIntrinsicHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        mDrawable.draw(canvas);
        canvas.restore();
        if (isInEdit) {
            float[] p = corners();
            paint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps at 8, so the last pass joins the bottom-left corner back to the
                // top-left.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
            }
            paint.setColor(Color.RED);
            canvas.drawCircle(p[0], p[1], HANDLE_RADIUS, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(p[4], p[5], HANDLE_RADIUS, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float[] p = corners();
        // The top-left and bottom-right corners are opposite, so their midpoint is the centre even
        // after scaling or rotation.
        float centreX = (p[0] + p[4]) / 2, centreY = (p[1] + p[5]) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The handles are tested before the body, so a tap on a corner wins over a tap
                // inside. A touch that hits none of the three returns false, so the parent can
                // offer it to views underneath.
                if (isInEdit && Math.hypot(x - p[0], y - p[1]) <= HANDLE_RADIUS) {
                    operationListener.onDeleteClick();
                    return true;
                } else if (isInEdit && Math.hypot(x - p[4], y - p[5]) <= HANDLE_RADIUS) {
                    mode = SCALE_ROTATE;
                } else if (isInside(x, y)) {
                    mode = MOVE;
                    operationListener.onTop(this);
                    if (!isInEdit) {
                        operationListener.onEdit(this);
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    // The scale is the ratio of the new centre distance to the old one, so a
                    // finger going from 50 to 75 away scales by 1.5. The turn is the change in
                    // angle, and both use the centre as the pivot.
                    float scale = (float) Math.hypot(x - centreX, y - centreY) / lastLength;
                    matrix.postScale(scale, scale, centreX, centreY);
                    matrix.postRotate(angle(x - centreX, y - centreY) - lastAngle, centreX, centreY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        lastLength = (float) Math.hypot(x - centreX, y - centreY);
        lastAngle = angle(x - centreX, y - centreY);
        return true;
    }

    private boolean isInside(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Maps the touch back into picture coordinates with the inverse matrix, so the bounds test
        // still holds after rotation and scaling.
        return mDrawable.getBounds().contains((int) point[0], (int) point[1]);
    }

    private static float angle(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
