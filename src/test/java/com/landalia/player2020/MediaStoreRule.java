/*
 * A JUnit rule that sets up each test's device: before() creates the temporary folder and then
 * wires the video provider, AsyncTask execution and storage permission to it. Tests then write
 * files with video, call idle so that posted results reach the views, and read the screen through
 * folderRows and showsText.
 */
package com.landalia.player2020;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import media.VideoStoreProvider;

/**
 * The device for a test: the stand-in media store over a temporary folder, storage access
 * granted, and tasks run at once so a test only idles the main looper.
 */
public class MediaStoreRule extends TemporaryFolder {

    @Override
    protected void before() throws Throwable {
        // This must come first, because getRoot throws until the folder exists.
        super.before();
        useFolder(getRoot());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void useFolder(File root) {
        // The field is static, so one folder serves every provider instance. Set it before any
        // query, because each query rescans it.
        VideoStoreProvider.root = root;
        Robolectric.setupContentProvider(VideoStoreProvider.class, MediaStore.AUTHORITY);
        // AsyncTask background work now runs on the calling thread, so only its posts to the main
        // looper wait for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes a zero-filled file relative to the root and creates its parent folders. For example,
     * video("a/x.mp4", 10) becomes a provider row with album a, since the provider goes by
     * extension alone.
     */
    File video(String path, int bytes) throws IOException {
        File file = new File(getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /**
     * Runs what the main thread has posted, frames included.
     */
    static void idle() {
        // Posts delayed by more than 100 ms stay queued until a later idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The rows of the folder list as it shows them: "name | count label" with " | NEW" for the
     * badge, or "ad".
     */
    static List<String> folderRows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_folders);
        List<String> rows = new ArrayList<>();
        // Only children that the RecyclerView has laid out are counted, so rows scrolled out of
        // view are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_folder_name);
            // For example, a row named "a" with count text "3" and a visible badge gives "a | 3 |
            // NEW".
            if (name == null) {
                rows.add("ad");
            } else {
                TextView count = row.findViewById(R.id.tv_total_videos);
                boolean badge = row.findViewById(R.id.tv_folder_new).getVisibility() == View.VISIBLE;
                rows.add(name.getText() + " | " + count.getText() + (badge ? " | NEW" : ""));
            }
        }
        return rows;
    }

    static boolean showsText(View view, String text) {
        // The whole text must match exactly, and visibility is not checked, so hidden views count
        // as shown.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
