/*
 * Runs the main activity under Robolectric against real files taken from the "videos" system
 * property, with storage read access granted first. It prints the folder count and the list rows,
 * then saves a screenshot of the window, and it asserts nothing.
 */
package com.landalia.player2020;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): VP_MainActivity over the video files under -Dvideos, with storage access
 * granted. Prints the folder rows as the list shows them and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Without -Dvideos the working directory is scanned; the path is made absolute first.
        MediaStoreRule.useFolder(new File(System.getProperty("videos", ".")).getAbsoluteFile());
        // Granted before the activity starts, so its startup check finds the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VP_MainActivity activity = Robolectric.setupActivity(VP_MainActivity.class);
        MediaStoreRule.idle();

        System.out.println(VP_MainActivity.allFolders.size() + " folders; the list shows:");
        for (String row : MediaStoreRule.folderRows(activity)) {
            System.out.println("  " + row);
        }

        View screen = activity.getWindow().getDecorView();
        // Native graphics mode makes drawing real, so the bitmap, sized from the laid-out decor
        // view, holds rendered pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it;
        // PNG ignores the quality argument.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }
}
