/*
 * Shows a one-button hint to double tap the photo area, which is the gesture TouchImage answers by
 * offering camera or gallery.
 */
package com.zalvanix.merrychristmasframesnewfree;

import android.app.AlertDialog;
import android.content.Context;

public class DoubleClickDialogBox extends AlertDialog {

    public DoubleClickDialogBox(Context context) {
        super(context);
        setMessage("Double tap the photo area to choose a photo");
        setButton(BUTTON_POSITIVE, "OK", (OnClickListener) null);
    }
}
