/*
 * Wraps a local file path in a file Uri; the context argument is not used.
 */
package com.landalia.player2020;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUriHelper {

    /**
     * A file:// Uri, which MediaPlayer.setDataSource(context, uri) reads directly.
     */
    public static Uri toUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
