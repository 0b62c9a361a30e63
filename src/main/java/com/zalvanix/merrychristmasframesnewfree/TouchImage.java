/*
 * Serves as the touch listener for photo image views. One finger drags the picture, two fingers
 * pinch-zoom it about their midpoint, and a double tap offers camera or gallery. Each move
 * rebuilds the view's image matrix from a copy saved when the gesture began, so steps do not pile
 * up. The id of the view last touched is kept in a static field that other code can read. Camera
 * requests use request code 1 and gallery requests use 2.
 */
package com.zalvanix.merrychristmasframesnewfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class TouchImage implements View.OnTouchListener {
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    /**
     * This field is shared by all instances, and every touch on any view overwrites it.
     */
    public static int imageViewId;
    private Activity activity;
    private GestureDetector gestureDetector;
    private Matrix matrix = new Matrix(), savedMatrix = new Matrix();
    private PointF start = new PointF(), mid = new PointF();
    private float oldDist;
    private int mode = NONE;

    public TouchImage(Context context) {
        activity = (Activity) context;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                chooseImage();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        imageViewId = v.getId();
        // Every event goes to the gesture detector first, so double taps are spotted alongside the
        // drag and zoom handling.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starts from the matrix the view shows now, so a new drag continues from where
                // the last gesture left the picture.
                matrix.set(view.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Resaves the matrix when the second finger lands, so zooming starts from any drag
                // already applied.
                savedMatrix.set(matrix);
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    // The scale is current finger spacing over starting spacing. For example,
                    // fingers 100 apart spreading to 200 give 2, applied about the starting
                    // midpoint.
                    float scale = spacing(event) / oldDist;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                view.setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        return true;
    }

    private float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void chooseImage() {
        new AlertDialog.Builder(activity).setItems(new String[]{"Camera", "Gallery"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera is asked to write its full picture to temp.jpg in
                            // external storage instead of returning it in the result.
                            File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            activity.startActivityForResult(intent, 1);
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                        }
                    }
                }).show();
    }
}
