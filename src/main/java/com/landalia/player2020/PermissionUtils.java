/*
 * Static helpers for runtime permissions: one checks whether reading external storage has been
 * granted, and one forwards a permission request with a caller-chosen request code. The answer to
 * that request arrives in the activity's onRequestPermissionsResult.
 */
package com.landalia.player2020;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionUtils {
    
    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    
    public static void requestPermissions(VP_MainActivity activity, int reqCode, String... permissions) {
        // The instanceof test is false only for a null activity, so a null argument skips the
        // request.
        if (activity instanceof Activity) {
            ActivityCompat.requestPermissions(activity, permissions, reqCode);
        }
    }
}
