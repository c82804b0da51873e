/*
 * Measures each scroll from the drag's first touch. A wide horizontal drag sends the player
 * listener a lock request, and a tall vertical drag sends a fraction of the screen height and the
 * screen side. A single tap ends the gesture.
 */
package com.landalia.player2020;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Turns drags into player gestures. Horizontal drags call onGestureLock, and vertical drags call
 * onGestureScroll with the screen side.
 */
public class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    private Context context;
    private PlayerGestureListener control;

    public ViewGestureListener(Context context, PlayerGestureListener controller) {
        super();
        this.context = context;
        control = controller;
    }

    /**
     * Pixel size of the default display, read fresh on every call.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    //获得屏幕宽度
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * GestureDetector calls this many times during one drag, so the listener gets repeated calls
     * with growing offsets, not one call per drag.
     */
    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // Offsets run from the first touch, not the last step, so the whole drag is measured.
        float distanceXOff = downEvent.getRawX() - moveEvent.getRawX();
        float distanceYOff = downEvent.getRawY() - moveEvent.getRawY();
        // The larger offset decides the axis: a diagonal drag counts only on its dominant axis,
        // and ties go to vertical.
        if (Math.abs(distanceXOff) > Math.abs(distanceYOff)) {
            // Drags of 60 px or less along the main axis are ignored.
            if (Math.abs(distanceXOff) > 60) {
                // The argument is true when the finger moved right.
                control.onGestureLock(distanceXOff < 0);
            }
        } else {
            if (Math.abs(distanceYOff) > 60) {
                // Logs the vertical offset of each scroll step that passes the threshold.
                Log.i("ViewGestureListener", "deltaY->" + distanceYOff);
                // A touch left of the middle reports side 1 and right of it side 2. A touch
                // exactly at the middle reports nothing.
                if (downEvent.getX() < (getScreenWidth(context) * 2.5 / 5.0)) {
                    // The value is a fraction of screen height, positive when dragging up. For
                    // example, 480 px up on a 1920 px screen gives 0.25.
                    control.onGestureScroll(distanceYOff / getScreenHeight(context), 1);
                } else if (downEvent.getX() > (getScreenWidth(context) * 2.5 / 5.0)) {
                    control.onGestureScroll(distanceYOff / getScreenHeight(context), 2);
                }
            }
        }
        // Returning true tells the detector the scroll was handled.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Lets the listener end a shown gesture, as it also does when the finger lifts.
        control.onGestureEnd();
        return true;
    }
}
