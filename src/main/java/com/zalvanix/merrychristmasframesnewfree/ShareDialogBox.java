/*
 * Shows a full-screen translucent dialog for a saved image file, with a preview, a back button
 * that dismisses it and a share button that sends the file through the system chooser. It also
 * fills a grid with promoted-app icons, whose names are listed from the promoteicons assets,
 * sorted alphabetically and handed to MoreAppsAdapter. A separate button opens the developer's
 * store page, built from the storename string.
 */
package com.zalvanix.merrychristmasframesnewfree;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareDialogBox extends Dialog{

    private Context mContext;

    public ShareDialogBox(final Context context, final File image_file) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        setContentView(R.layout.share_dialog_box);
        ImageView shareBack = (ImageView) findViewById(R.id.shareBack);
        LinearLayout share=(LinearLayout)findViewById(R.id.share);
        ImageView preview = (ImageView) findViewById(R.id.previewImage);
        preview.setImageURI(Uri.fromFile(image_file));
        shareBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The file URI goes in EXTRA_STREAM with a generic image type, and the chooser
                // lets the user pick the receiving app.
                Uri uri = Uri.fromFile(image_file);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                mContext.startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
        GridView moreApps=(GridView)findViewById(R.id.moreApps);
        AssetManager assetManager = mContext.getAssets();
        // If listing fails, the list stays empty and the grid shows nothing.
        String[] files = new String[0];
        try {
            files = assetManager.list("promoteicons");
        } catch (IOException e) {
            e.printStackTrace();
        }
        final List list = Arrays.asList(files);
        // Arrays.asList returns a fixed-size list backed by the array, which can still be sorted
        // in place.
        Collections.sort(list);
        moreApps.setAdapter(new MoreAppsAdapter(context,list));
        findViewById(R.id.pub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the developer page over https, using the account name from the storename
                // string.
                String paccount = context.getString(R.string.storename);
                mContext.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id="
                                + paccount)));
            }
        });
    }
}
