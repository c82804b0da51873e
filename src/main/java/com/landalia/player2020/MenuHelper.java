/*
 * Keeps one context so that its clearFolders can empty the app's cache directory through
 * ContextHelper.
 */
package com.landalia.player2020;

import android.content.Context;

/**
 * Holds a context so callers can clear folders without passing one each time.
 */
public class MenuHelper {

    Context context;

    public MenuHelper(Context context) {
        this.context = context;
    }

    public void clearFolders() {
        ContextHelper.clearFolders(context);
    }
}
