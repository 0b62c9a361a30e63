/*
 * Builds a dialog that shows a banner ad view and a Close button, with the ad unit id read from
 * the app's string resources.
 */
package com.zalvanix.merrychristmasframesnewfree;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdDialog extends AlertDialog {

    public AdDialog(Context context) {
        super(context);
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.ad_unit_id));
        adView.loadAd(new AdRequest.Builder().build());
        setView(adView);
        // A null listener is enough because an AlertDialog button dismisses the dialog after any
        // click.
        setButton(BUTTON_NEGATIVE, "Close", (OnClickListener) null);
    }
}
