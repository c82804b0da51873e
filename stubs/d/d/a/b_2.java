/*
 * Stand-in for an outside rate-this-app library that no registry serves. j counts a launch; p shows
 * a "Rate this app" prompt once, when enough launches are counted. Rate opens the app's market://
 * page, like the main menu's Rate.
 */
package d.d.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class b_2 {

    static final int LAUNCHES_BEFORE_PROMPT = 3;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
    }

    public static void j(Activity activity) {
        SharedPreferences preferences = preferences(activity);
        preferences.edit().putInt("launches", preferences.getInt("launches", 0) + 1).apply();
    }

    public static void p(Activity activity) {
        SharedPreferences preferences = preferences(activity);
        if (preferences.getBoolean("shown", false) || preferences.getInt("launches", 0) < LAUNCHES_BEFORE_PROMPT) {
            return;
        }
        preferences.edit().putBoolean("shown", true).apply();
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton("Not now", null)
                .show();
    }
}
