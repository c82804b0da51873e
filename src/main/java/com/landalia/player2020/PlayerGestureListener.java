/*
 * Callbacks that report a gesture's end, a scroll fraction with its side, and the lock state.
 */
package com.landalia.player2020;

public interface PlayerGestureListener
{
    public abstract void onGestureEnd();

    public abstract void onGestureScroll(float fraction, int side);

    public abstract void onGestureLock(boolean isLocked);
}
