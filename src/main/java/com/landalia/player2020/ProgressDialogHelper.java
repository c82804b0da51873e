/*
 * Keeps at most one progress dialog in a static field. show dismisses any existing one before
 * creating a non-cancelable dialog, and hide dismisses it and clears the field.
 */
package com.landalia.player2020;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

public class ProgressDialogHelper {

    public static Dialog dialog;

    public static void hide(Activity act) {
        System.out.println("Hide");
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }


    public static void show(Activity act) {
        System.out.println("Show");
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(act);
        View dialogView = LayoutInflater.from(act).inflate(R.layout.progress_dialog, null);
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        // Skips showing while the activity is finishing.
        if (!dialog.isShowing() && !act.isFinishing()) {
            dialog.show();
        }
    }
}
