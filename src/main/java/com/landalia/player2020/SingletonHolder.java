/*
 * Lazily creates one shared SingletonHolder with double-checked locking. The volatile field makes
 * the instance visible to other threads once the synchronized block assigns it.
 */
package com.landalia.player2020;

import android.content.Context;

public class SingletonHolder {

    private static volatile SingletonHolder instance = null;

    public static SingletonHolder getInstance(Context context) {

        if (instance == null) {
            synchronized (SingletonHolder.class) {
                try {
                    if (instance == null) {
                        instance = new SingletonHolder();
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }
        return instance;
    }
}
