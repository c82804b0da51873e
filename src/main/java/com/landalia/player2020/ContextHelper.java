/*
 * Stores per-video played flags and playback positions, plus the resume setting, in one private
 * preferences file, building each key from a fixed prefix and the video id. It also empties the
 * app's cache directory.
 */
package com.landalia.player2020;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Static helpers over the app's preferences: played marks and saved positions keyed by video id,
 * the resume default, and clearing the app's cache folders.
 */
public class ContextHelper {

    /**
     * Every helper reopens the same "player" file, so a value written by one helper is read by the
     * others.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("player", Context.MODE_PRIVATE);
    }

    /**
     * Clears what the cache directory holds but keeps the directory itself.
     */
    public static void clearFolders(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * Works depth first: a folder is emptied before its own delete, because deleting a non-empty
     * directory fails. listFiles returns null for a plain file, which ends the recursion.
     */
    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }

    /**
     * For id 42 the key is "played_42"; apply writes in the background.
     */
    public static void markPlayed(Context context, Boolean played, String id) {
        preferences(context).edit().putBoolean("played_" + id, played).apply();
    }

    public static boolean isPlayed(Context context, String id) {
        return preferences(context).getBoolean("played_" + id, false);
    }

    public static void savePosition(Context context, int position, String id) {
        preferences(context).edit().putInt("position_" + id, position).apply();
    }

    /**
     * -1 when no position was saved for the id.
     */
    public static int getSavedPosition(Context context, String id) {
        return preferences(context).getInt("position_" + id, -1);
    }

    public static void setResumeDefault(Context context, boolean resume) {
        preferences(context).edit().putBoolean("resume_by_default", resume).apply();
    }

    public static boolean isResumeByDefault(Context context) {
        return preferences(context).getBoolean("resume_by_default", false);
    }
}
