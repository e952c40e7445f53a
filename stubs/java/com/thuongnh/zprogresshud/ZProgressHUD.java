// Stand-in for the ZProgressHUD library: a small dialog with a spinner and a message.
package com.thuongnh.zprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZProgressHUD extends Dialog {
    private final TextView message;

    private ZProgressHUD(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        setContentView(layout);
    }

    /** A new HUD for the given screen. */
    public static ZProgressHUD getInstance(Context context) {
        return new ZProgressHUD(context);
    }

    /** Every type shows the same spinner. */
    public void setSpinnerType(int type) {
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void dismissWithFailure() {
        dismiss();
    }
}
