/*
 * Runs a photo-frame editor screen: onCreate picks a landscape or portrait layout from screenMode,
 * fills a horizontal strip with frame images from the assets "frames" folder, and wires up
 * touchable photo views, toolbar buttons and a banner ad. Photos come back through
 * onActivityResult, either from a camera temp file or from a gallery pick, and land in the
 * ImageView chosen by getViewById. The text button opens a dialog whose drawable becomes a
 * StickerView on stickerLayout, and the static mCurrentView tracks the sticker being edited. Save
 * and share both draw the output layout into a bitmap, write it as a JPEG under external storage
 * and open ShareDialogBox on that file.
 */
package com.zalvanix.merrychristmasframesnewfree;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * screenMode selects the layout combination in onCreate; frameWidth and frameHeight, set there
     * too, are the thumbnail size in the frame strip.
     */
    int screenMode = 3, frameHeight, frameWidth;
    int viewPostion = 0;
    private ArrayList<View> mViews;
    /**
     * imageView holds the photo view ids, and onCreate stores the matching views at the same index
     * in viewName; getViewById relies on that pairing.
     */
    int[] imageView = new int[]{R.id.view, R.id.view2};
    ImageView view, view2;
    /**
     * The array starts with view and view2, which are still null here; onCreate overwrites each
     * slot with the view it finds.
     */
    ImageView[] viewName = new ImageView[]{view, view2};
    LinearLayout frames, text, share, save;
    /**
     * buttons and linearLayout are parallel in the same way: onCreate finds each toolbar button by
     * the id at the same index and makes this activity its click listener.
     */
    int[] buttons = new int[]{R.id.frames, R.id.text, R.id.share, R.id.save};
    LinearLayout[] linearLayout = new LinearLayout[]{frames, text, share, save};
    RelativeLayout output;
    /**
     * Static so that onClick and the sticker callbacks share the sticker in edit mode; it is null
     * until the first sticker is added.
     */
    public static StickerView mCurrentView;
    HorizontalScrollView sv;
    LinearLayout frameSet;
    ImageView main, frameHolder;
    RelativeLayout stickerLayout;
    /**
     * layout is indexed by layoutNumber (0 landscape, 1 portrait), and imageViews is indexed by
     * viewNumber.
     */
    int[] layout = new int[]{R.layout.landscape_view,
            R.layout.potrait_view};
    int[] imageViews = new int[]{R.layout.singleview,
            R.layout.twoviews, R.layout.twoviewspotrait};
    public static int layoutNumber;
    int viewNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With screenMode 3 as set above, this gives layoutNumber 1 and viewNumber 0: the portrait
        // layout with the single-view photo area. Mode 1 gives landscape with one view, mode 2
        // landscape with two views, and any other value the two-view portrait layout.
        if (screenMode == 1) {
            layoutNumber = 0;
            viewNumber = 0;
        } else if (screenMode == 2) {
            layoutNumber = 0;
            viewNumber = 1;
        } else if (screenMode == 3) {
            layoutNumber = 1;
            viewNumber = 0;
        } else {
            layoutNumber = 1;
            viewNumber = 2;
        }
        // Thumbnail size follows the orientation: 400x240 for landscape and 240x400 for portrait.
        if (layoutNumber == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            frameWidth = 400;
            frameHeight = 240;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            frameWidth = 240;
            frameHeight = 400;
        }
        setContentView(layout[layoutNumber]);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewFlipper flipper = (ViewFlipper) findViewById(R.id.vf);
        // The photo area is inflated into the flipper before the lookups below, so its views can
        // be found through the activity's findViewById.
        flipper.addView(inflater.inflate(imageViews[viewNumber], null));

        // A single-view layout may lack one of the two ids; findViewById then returns null and
        // setOnTouchListener throws, so the catch ends the loop there while views found earlier
        // keep their listener.
        try {
            for (int i = 0; i < imageView.length; i++) {
                viewName[i] = (ImageView) findViewById(imageView[i]);
                viewName[i].setOnTouchListener(new TouchImage(this));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        sv = (HorizontalScrollView) findViewById(R.id.hcv);
        frameSet = (LinearLayout) findViewById(R.id.frameSet);
        frameHolder = (ImageView) findViewById(R.id.frameHolder);
        output = (RelativeLayout) findViewById(R.id.output);
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // frames() uses sv, frameSet and frameHolder found above, and frameWidth and frameHeight
        // set earlier, so it has to run after them.
        frames();
        doubleClickDialog();
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Request code 1 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        stickerLayout = (RelativeLayout) findViewById(R.id.stickerLayout);
        mViews = new ArrayList<View>();
        for (int i = 0; i < buttons.length; i++) {
            linearLayout[i] = (LinearLayout) findViewById(buttons[i]);
            linearLayout[i].setOnClickListener(this);
        }
        final Handler handler = new Handler();
        // Runs 100 ms later, after layout has had time to measure frameHolder. Its measured size
        // is copied into output's layout params so that the area drawn by save and share matches
        // the displayed frame; output is resized only on API 19 and up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameHolder.getLayoutParams();
                layoutParams.height = frameHolder.getMeasuredHeight();
                layoutParams.width = frameHolder.getMeasuredWidth();
                if (Build.VERSION.SDK_INT >= 19) {
                    output.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams));
                }
                Log.i("widths", frameHolder.getMeasuredHeight() + " : " + frameHolder.getDrawable().getIntrinsicHeight() + " : bounds" + frameHolder.getDrawable().getBounds());
            }
        }, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry, the write permission, is checked; if it is granted the AdDialog
        // appears, and a denial shows nothing.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new AdDialog(MainActivity.this).show();
        }
    }

    private void frames() {
        AssetManager assetManager = getAssets();
        // Stays empty if listing fails, which leaves the strip empty.
        String[] files = new String[0];
        try {
            files = assetManager.list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        final List framesList = Arrays.asList(files);
        final LinearLayout linearL = new LinearLayout(this);
        linearL.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                frameWidth, frameHeight);
        // Each asset file becomes a padded, center-cropped thumbnail of frameWidth by frameHeight.
        for (int i = 0; i < framesList.size(); i++) {
            ImageView img = new ImageView(this);
            img.setPadding(5, 5, 5, 5);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                img.setImageBitmap(BitmapFactory.decodeStream(getAssets()
                        .open("frames/" + framesList.get(i))));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // frameHolder gets the first frame; because this sits inside the loop, it is only set
            // when the folder has at least one file.
            try {
                frameHolder.setImageBitmap(BitmapFactory.decodeStream(getAssets()
                        .open("frames/" + framesList.get(0))));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // finalI captures this pass's index for the click handler, which loads that frame into
            // frameHolder.
            final int finalI = i;
            img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        frameHolder.setImageBitmap(BitmapFactory.decodeStream(getAssets()
                                .open("frames/" + framesList.get(finalI))));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            linearL.addView(img, lp);
        }
        sv.removeAllViews();
        sv.addView(linearL, lp);
        sv.fullScroll(HorizontalScrollView.FOCUS_UP);
        // Close only hides the strip; the frames button in onClick toggles it back.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameSet.setVisibility(View.GONE);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1 is the camera result, read from a file named temp.jpg at the external
            // storage root; code 2 is a gallery pick.
            if (requestCode == 1) {
                // main has to be chosen before a bitmap is applied to it.
                getViewById();
                /**************** Camera Stuff *****************/
                File imgFile = new File(Environment.getExternalStorageDirectory().toString());
                File[] files = imgFile.listFiles();
                // If temp.jpg isn't found, imgFile stays the directory, decodeFile returns null
                // and getResizedBitmap throws on it; the outer catch absorbs that and no image is
                // shown.
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().equals("temp.jpg")) {
                            imgFile = file;
                            break;
                        }
                    }
                }
                try {
                    Bitmap bitmap;
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bmOptions);
                    // The identity matrix resets any pan or zoom left from a previous image, and a
                    // fresh TouchImage listener is attached.
                    main.setImageMatrix(new Matrix());
                    main.setOnTouchListener(new TouchImage(MainActivity.this));
                    main.setImageBitmap(getResizedBitmap(bitmap, 1000));
                    String dir_name = Environment.getExternalStorageDirectory() + File.separator + "Phoenix" + File.separator + "default";
                    // The temp file is deleted once decoded. The full-size bitmap, not the resized
                    // one, is then written as a JPEG named by the current millis under
                    // Phoenix/default; a write failure is caught on its own, so the displayed
                    // image stays.
                    imgFile.delete();
                    File file = new File(dir_name, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    OutputStream outFile;
                    try {
                        outFile = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outFile);
                        outFile.flush();
                        outFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 2) {
                getViewById();
                // The picked content URI is resolved to a file path through the MediaStore DATA
                // column, then decoded, resized and shown just like the camera image.
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath,
                        null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                Bitmap thumbnail = BitmapFactory.decodeFile(picturePath);
                Log.w("ImagePath", picturePath + "");
                main.setImageMatrix(new Matrix());
                main.setOnTouchListener(new TouchImage(MainActivity.this));
                thumbnail = getResizedBitmap(thumbnail, 1000);
                main.setImageBitmap(thumbnail);
            }
        }
    }

    /**
     * Scales the image so its longer side equals maxLength while keeping the aspect ratio, so
     * smaller images are scaled up. For example, 2000x1000 with 1000 gives ratio 2 and a 1000x500
     * result, while 1000x2000 gives ratio 0.5 and 500x1000; a square image takes the else branch
     * and becomes 1000x1000.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int maxLength) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float ratio = (float) width / height;
        int newWidth;
        int newHeight;
        if (ratio > 1) {
            newWidth = maxLength;
            newHeight = (int) (maxLength / ratio);
        } else {
            newHeight = maxLength;
            newWidth = (int) (maxLength * ratio);
        }
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    private void getViewById() {

        // main becomes the photo view whose id equals the static TouchImage.imageViewId; if
        // nothing matches, it keeps its previous value.
        for (int i = 0; i < imageView.length; i++) {
            try {
                if (TouchImage.imageViewId == imageView[i]) {
                    main = viewName[i];
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The current sticker leaves edit mode before any action; before the first sticker exists,
        // mCurrentView is null and the catch absorbs the resulting exception.
        try {
            mCurrentView.setInEdit(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        switch (v.getId()) {
            case R.id.save:
                if (frameSet.getVisibility() == View.VISIBLE)
                    frameSet.setVisibility(View.GONE);
                // Save and share take the same path: output is drawn to a bitmap and saved, and
                // saveBitmap then opens the share dialog.
                saveBitmap(viewToBitmap(output));
                break;
            case R.id.frames:
                if (frameSet.getVisibility() == View.VISIBLE) {
                    frameSet.setVisibility(View.GONE);
                } else
                    frameSet.setVisibility(View.VISIBLE);
                break;
            case R.id.share:
                if (frameSet.getVisibility() == View.VISIBLE)
                    frameSet.setVisibility(View.GONE);
                saveBitmap(viewToBitmap(output));
                break;
            case R.id.text:
                if (frameSet.getVisibility() == View.VISIBLE)
                    frameSet.setVisibility(View.GONE);
                // The dialog returns a drawable of the entered text, which becomes a new sticker.
                TextDialogBox textDialogBox = new TextDialogBox(MainActivity.this);
                textDialogBox.setCompleteCallBack(new TextDialogBox.CompleteCallBack() {
                    @Override
                    public void onComplete(Drawable img) {
                        addStickerView(img);
                    }
                });
                textDialogBox.show();
                break;
        }
    }

    private Bitmap viewToBitmap(View view) {
        // The bitmap matches the view's current size; a view that has not been laid out has width
        // 0, and createBitmap rejects that with an exception.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void saveBitmap(Bitmap bmp) {
        File f;
        FileOutputStream fos;

        // Files go into a folder named after the app at the external storage root, which is
        // created if absent.
        String folder = getString(R.string.app_name);
        File saveDir = new File(Environment.getExternalStorageDirectory() + "/" + folder);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // The file name is the app name followed by the day, month, year, hour, minute and second
        // of the save.
        CharSequence now = DateFormat.format("ddMMyyyyhhmmss", new Date().getTime());
        String name = folder + now + ".jpg";
        f = new File(saveDir, name);
        try {
            fos = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // The media scanner broadcast lets the gallery list the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The share dialog opens even if writing the file failed.
        new ShareDialogBox(MainActivity.this, f).show();
    }

    /**
     * Each sticker fills stickerLayout, is tracked in mViews and becomes the current edit target.
     */
    private void addStickerView(Drawable drawable) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setImageResource(drawable);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Delete removes the sticker from both mViews and the layout.
                mViews.remove(stickerView);
                stickerLayout.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Edit moves edit mode from the current sticker to the tapped one.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of mViews, so [a, b, c] with a gives [b, c, a]; a
                // sticker that is already last is left as is. Only the list order changes here,
                // not the layout's children.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView stickerTemp = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stickerLayout.addView(stickerView, lp);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    private void setCurrentEdit(StickerView stickerView) {
        // No previous sticker exists on the first call.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    private void doubleClickDialog(){
        new DoubleClickDialogBox(MainActivity.this).show();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing the activity.
        new ExitDialog(MainActivity.this).show();
    }
}
