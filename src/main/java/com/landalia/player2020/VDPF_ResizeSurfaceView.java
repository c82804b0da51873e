/*
 * Sets a SurfaceView's layout size by one of three mode names, which PlayerController cycles
 * through in array order. Any other mode name falls back to fitting inside the container with the
 * video's aspect ratio kept.
 */
package com.landalia.player2020;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * A SurfaceView sized for the video by scale mode: "Fit Screen" keeps the video's aspect inside the
 * container, "Stretch" fills the container, "Original" keeps the video's own size.
 */
public class VDPF_ResizeSurfaceView extends SurfaceView {

    /**
     * Order matters: PlayerController starts at index 0 and steps through by index.
     */
    public static final String[] SCALE_MODES = {"Fit Screen", "Stretch", "Original"};

    public VDPF_ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    public void layoutVideo(int containerWidth, int containerHeight, int videoWidth, int videoHeight, String mode) {
        Dimensions size = new Dimensions();
        if ("Stretch".equals(mode)) {
            size.width = containerWidth;
            size.height = containerHeight;
        } else if ("Original".equals(mode)) {
            size.width = videoWidth;
            size.height = videoHeight;
        } else if ((long) videoWidth * containerHeight > (long) containerWidth * videoHeight) {
            size.width = containerWidth;
            size.height = containerWidth * videoHeight / videoWidth;
        } else {
            // A taller video, such as 640x480 in 1920x1080, gets height 1080 and width 1080 * 640
            // / 480 = 1440.
            size.width = containerHeight * videoWidth / videoHeight;
            size.height = containerHeight;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = size.width;
        params.height = size.height;
        setLayoutParams(params);
    }
}
