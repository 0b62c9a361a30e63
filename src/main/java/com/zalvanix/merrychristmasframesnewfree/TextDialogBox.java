/*
 * Asks for a line of text and, on Done, renders it as a red picture, hands it to the completion
 * callback and closes. Blank or whitespace-only input shows a toast and keeps the dialog open. The
 * callback must be set before Done is pressed.
 */
package com.zalvanix.merrychristmasframesnewfree;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class TextDialogBox extends Dialog {

    public interface CompleteCallBack {
        void onComplete(Drawable img);
    }

    private CompleteCallBack completeCallBack;

    public TextDialogBox(final Context context) {
        super(context);
        setContentView(R.layout.text_dialog_box);
        final EditText editText = (EditText) findViewById(R.id.editText);
        Button done = (Button) findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (text.trim().isEmpty()) {
                    Toast.makeText(context, "Please enter some text", Toast.LENGTH_SHORT).show();
                    return;
                }
                completeCallBack.onComplete(textToDrawable(text));
                dismiss();
            }
        });
    }

    public void setCompleteCallBack(CompleteCallBack completeCallBack) {
        this.completeCallBack = completeCallBack;
    }

    private Drawable textToDrawable(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(60);
        paint.setColor(Color.RED);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The bitmap is the measured text width by the ascent-to-descent height, each plus 20
        // pixels, which leaves a 10-pixel margin on every side.
        Bitmap bitmap = Bitmap.createBitmap((int) paint.measureText(text) + 20,
                (int) (metrics.descent - metrics.ascent) + 20, Bitmap.Config.ARGB_8888);
        // The ascent is negative, so the baseline sits at 10 plus the ascent's size, which puts
        // the tallest glyph tops on the 10-pixel margin.
        new Canvas(bitmap).drawText(text, 10, 10 - metrics.ascent, paint);
        return new BitmapDrawable(getContext().getResources(), bitmap);
    }
}
