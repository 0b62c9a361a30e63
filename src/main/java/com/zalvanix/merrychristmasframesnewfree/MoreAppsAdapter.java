/*
 * Feeds the promoted-apps grid: each entry is an icon file name from the promoteicons assets
 * folder, shown as an icon that opens a store page when clicked. The package id is built from the
 * storelink string and the file name without its last four characters. The market scheme is tried
 * first, and on ActivityNotFoundException the same details page opens as a web link.
 */
package com.zalvanix.merrychristmasframesnewfree;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

class MoreAppsAdapter extends BaseAdapter {
    private Context context;
    private List moreList;

    MoreAppsAdapter(Context context, List<String> moreList) {
        this.context = context;
        this.moreList = moreList;
    }

    @Override
    public int getCount() {
        return moreList.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId both return the position, not the file name.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new item view rather than reusing the one passed in.
        view = inflater.inflate(R.layout.more_apps_item, null);
        ImageView icon = (ImageView) view.findViewById(R.id.moreAppsView);
        try {
            icon.setImageBitmap(BitmapFactory.decodeStream(context.getAssets()
                    .open("promoteicons/" + moreList.get(i))));
        } catch (IOException e) {
            e.printStackTrace();
        }
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String icon = moreList.get(i).toString();
                // Strips the four-character extension, so "myapp.png" becomes "myapp", which then
                // forms the last part of the package id.
                icon = icon.replace(icon.substring(icon.length() - 4), "");
                Uri uri = Uri.parse("market://details?id=com." + context.getString(R.string.storelink) + "." + icon);
                Log.i("playStore", uri.toString());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // The store opens as a new document task that is not kept in history.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // With no market handler installed, the same details page opens over http in
                    // whatever app handles web links.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com." + context.getString(R.string.storelink) + "." + icon)));
                }
            }
        });
        return view;
    }
}
