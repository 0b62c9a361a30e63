/*
 * Asks before leaving the screen: Yes finishes the activity that built the dialog, and No only
 * dismisses it.
 */
package com.zalvanix.merrychristmasframesnewfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ExitDialog extends AlertDialog {

    public ExitDialog(final Context context) {
        super(context);
        setMessage("Do you want to exit?");
        setButton(BUTTON_POSITIVE, "Yes", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        setButton(BUTTON_NEGATIVE, "No", (OnClickListener) null);
    }
}
