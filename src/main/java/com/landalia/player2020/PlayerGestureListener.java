package com.landalia.player2020;

/**
 * Gesture callbacks for the player: gesture end, scroll, and lock toggle.
 */
public interface PlayerGestureListener
{
    public abstract void onGestureEnd();

    public abstract void onGestureScroll(float f, int i);

    public abstract void onGestureLock(boolean isLocked);
}
