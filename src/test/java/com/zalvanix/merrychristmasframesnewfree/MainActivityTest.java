/*
 * Robolectric tests drive the real main activity with native graphics. They cover the start-up
 * dialogs and permission request, the frame strip, and choosing a photo from camera or gallery.
 * They also cover drag and pinch on the photo, text stickers, saving, sharing, the more-apps links
 * and the exit prompt. Helpers build raw multi-pointer touch events on a rising clock, double tap
 * the photo to reach the chooser, and feed a freshly written picture back as an activity result.
 * The nested Media provider answers media-store queries and calls, so picture Uris resolve to
 * files the test wrote.
 */
package com.zalvanix.merrychristmasframesnewfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;
    private ImageView photo;
    private RelativeLayout stickers;
    /**
     * This is the event clock, which touch() advances by 60 ms per event. A down, up, down
     * sequence therefore puts the second down 120 ms after the first, well inside the double-tap
     * timeout.
     */
    private long time = SystemClock.uptimeMillis();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs up to 100 ms of posted main-looper work, so start-up tasks finish before views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        photo = (ImageView) activity.findViewById(R.id.view);
        stickers = (RelativeLayout) activity.findViewById(R.id.stickerLayout);
    }

    // Also the README's start command: writes what the screen shows to target/screen.png.
    @Test
    public void start() throws Exception {
        // The output area's height is expected to match the frame's measured height.
        assertEquals(activity.frameHolder.getMeasuredHeight(), activity.output.getLayoutParams().height);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DoubleClickDialogBox);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the file lands in the target folder under the working
        // directory, and that folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied write permission leaves the hint dialog on top, and only a grant brings up the
        // ad dialog.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof DoubleClickDialogBox);
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
    }

    @Test
    public void framesStripShowsTappedFrameAndCloses() {
        activity.findViewById(R.id.frames).performClick();
        assertEquals(View.VISIBLE, activity.frameSet.getVisibility());
        LinearLayout strip = (LinearLayout) activity.sv.getChildAt(0);
        // The strip is expected to hold two frame thumbnails. Tapping the second must change the
        // frame's top-left pixel to the thumbnail's.
        assertEquals(2, strip.getChildCount());
        int before = pixel(activity.frameHolder);
        strip.getChildAt(1).performClick();
        assertNotEquals(before, pixel(activity.frameHolder));
        assertEquals(pixel((ImageView) strip.getChildAt(1)), pixel(activity.frameHolder));
        activity.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, activity.frameSet.getVisibility());
    }

    private static int pixel(ImageView view) {
        // Compares only the top-left pixel, which is enough to tell two different frame pictures
        // apart.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    // One event, with a pointer at each x, y pair.
    private void touch(View target, int action, float... xy) {
        // Pointer ids run 0, 1 and on in the order the pairs are given. Halving the length drops a
        // trailing odd value.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        time += 60;
        // Both the down time and the event time are the new clock value. The trailing arguments
        // are meta state, buttons, 1 by 1 precision, device, edge flags, source and flags.
        target.dispatchTouchEvent(MotionEvent.obtain(time, time, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private ShadowActivity.IntentForResult doubleTapAndChoose(int item) {
        // Down, up, down, up at one point makes a double tap, which opens the list where item 0 is
        // Camera and item 1 is Gallery.
        for (int i = 0; i < 4; i++) {
            touch(photo, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 50, 50);
        }
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    // Writes a picture, hands it back as the result of the request, and checks the size shown.
    private void answer(ShadowActivity.IntentForResult request, File picture, Intent result,
                        int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Written at three times the expected size, so the assertions show the activity scaled
            // it down: for example, 3000 by 1500 must display as 1000 by 500.
            Bitmap.createBitmap(width * 3, height * 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the result against the request's intent, which reaches the activity's
        // onActivityResult with the given data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(width, shown.getWidth());
        assertEquals(height, shown.getHeight());
    }

    @Test
    public void galleryPictureIsShownScaled() throws Exception {
        // Registers Media under the media-store authority, so lookups on the returned Uri reach
        // it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult pick = doubleTapAndChoose(1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(2, pick.requestCode);
        File picture = new File(activity.getCacheDir(), "picture.jpg");
        // The content Uri's path is the picture's absolute path, which Media.query hands back as
        // the one column of its row.
        answer(pick, picture, new Intent().setData(Uri.parse("content://media" + picture)), 1000, 500);
    }

    @Test
    public void cameraPictureIsShownAndTempRemoved() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult capture = doubleTapAndChoose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.requestCode);
        File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        assertEquals(Uri.fromFile(temp), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        answer(capture, temp, new Intent(), 333, 1000);
        // The activity is expected to delete temp.jpg once the picture is shown.
        assertFalse(temp.exists());

        // Moves external storage under the now-deleted temp file, where nothing exists. A second
        // camera result must then leave the 333-wide picture in place.
        ShadowEnvironment.setExternalStorageDirectory(new File(temp, "unlisted").toPath());
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals(333, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void dragMovesAndPinchZoomsPhoto() {
        photo.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        float[] values = new float[9];
        // Dragging from 10,10 to 40,30 must shift the image matrix by 30 across and 20 down.
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 40, 30);
        touch(photo, MotionEvent.ACTION_UP, 40, 30);
        photo.getImageMatrix().getValues(values);
        assertEquals(30, values[Matrix.MTRANS_X], 0.01);
        assertEquals(20, values[Matrix.MTRANS_Y], 0.01);

        touch(photo, MotionEvent.ACTION_DOWN, 150, 150);
        // The pointer index shifted into the action marks pointer 1 as the finger just added. The
        // fingers start 100 apart at 100,100 and 200,100, then spread to 200 apart, so the scale
        // doubles.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        photo.getImageMatrix().getValues(values);
        assertEquals(2, values[Matrix.MSCALE_X], 0.01);
        assertEquals(2, values[Matrix.MSCALE_Y], 0.01);
    }

    private Dialog typeText(String text) {
        activity.findViewById(R.id.text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void typedTextBecomesStickerInEdit() {
        // Whitespace-only input keeps the dialog open with a toast and adds no sticker. Real text
        // closes the dialog and adds one sticker that becomes the current view.
        assertTrue(typeText(" ").isShowing());
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stickers.getChildCount());
        assertFalse(typeText("Merry Christmas").isShowing());
        assertEquals(1, stickers.getChildCount());
        assertSame(stickers.getChildAt(0), MainActivity.mCurrentView);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(stickers, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(stickers, MotionEvent.ACTION_MOVE, toX, toY);
        touch(stickers, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void stickersMoveScaleTurnAreChosenAndDeleted() {
        typeText("one");
        typeText("two");
        // The sticker added second is the later child and is drawn on top. Dragging from its
        // centre 100 down moves its top-left corner straight down by 100.
        StickerView one = (StickerView) stickers.getChildAt(0), two = (StickerView) stickers.getChildAt(1);
        float[] before = two.corners();
        float centreX = (before[0] + before[4]) / 2, centreY = (before[1] + before[5]) / 2;
        drag(centreX, centreY, centreX, centreY + 100);
        float[] moved = two.corners();
        assertEquals(before[1] + 100, moved[1], 0.01);
        assertEquals(before[0], moved[0], 0.01);

        // Dragging the bottom-right handle scales and turns the sticker about its centre, so the
        // handle follows the finger and the centre stays within half a pixel.
        drag(moved[4], moved[5], moved[4] + 40, moved[5] - 30);
        float[] turned = two.corners();
        assertEquals(moved[4] + 40, turned[4], 0.5);
        assertEquals(moved[5] - 30, turned[5], 0.5);
        assertEquals((moved[0] + moved[4]) / 2, (turned[0] + turned[4]) / 2, 0.5);

        // After the second sticker has moved away, a tap at the old centre lands only on the
        // first, which must become current.
        drag(centreX, centreY, centreX, centreY);
        assertSame(one, MainActivity.mCurrentView);
        float[] corners = one.corners();
        // A down on the first sticker's top-left handle is expected to delete it, leaving only the
        // second.
        touch(stickers, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        assertEquals(1, stickers.getChildCount());
        assertSame(two, stickers.getChildAt(0));
    }

    @Test
    public void saveWritesFramedJpegAndOpensShareDialog() {
        activity.findViewById(R.id.save).performClick();
        // Saving is expected to write exactly one JPEG into a folder in external storage. The
        // image must be as wide as the output area with a reddish top-left corner, after which the
        // activity asks the media scanner to scan it and opens the share dialog.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Merry Christmas Frames").listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(activity.output.getWidth(), jpeg.getWidth());
        assertTrue(Color.red(jpeg.getPixel(5, 5)) > 150);
        Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialogBox);
    }

    @Test
    public void shareSendsSavedImageAndBackCloses() {
        activity.findViewById(R.id.share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share).performClick();
        // Share must start the system chooser around a send intent whose stream Uri names a
        // non-empty file, and the dialog's back button must close it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);
        dialog.findViewById(R.id.shareBack).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreAppsOpensStoreOrWebPage() {
        activity.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling the main looper lets the grid lay out its children, so the first icon exists
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        View icon = ((GridView) dialog.findViewById(R.id.moreApps)).getChildAt(0);
        icon.performClick();
        assertEquals("market://details?id=com.zalvanix.merrychristmasframesnewfree",
                shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.pub).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Zalvanix",
                shadowOf(activity).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.zalvanix.merrychristmasframesnewfree";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With a browser registered only for the web link and activity checking on, the store link
        // no longer resolves, so the same tap must fall back to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        icon.performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksBeforeExit() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // No must leave the activity running. Yes must finish it once the click's posted work has
        // run.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    // Stands in for the phone's media store: a query answers the DATA path that the Uri's path
    // names; a scan of the camera's output file answers the file's own Uri.
    public static class Media extends ContentProvider {
        /**
         * Answers any call with its argument wrapped as a file Uri under EXTRA_STREAM, whatever
         * the method name.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Expects a one-column projection, because the single row carries one value, the Uri's
            // path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        /**
         * The remaining operations do nothing and report no type, Uri or changed rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
