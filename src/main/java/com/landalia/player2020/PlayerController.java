/*
 * Inflates the on-screen controls into a given container and drives playback only through
 * PlaybackControl. The previous, next and audio-track buttons call straight into
 * VDPF_VideoPlayerActivity. A main-thread runnable refreshes the seek bar, the times and the play
 * label once a second for as long as playback runs. Touches on the video container go to a
 * GestureDetector whose listener calls back into this class. Each drag reads the starting
 * brightness or volume once and applies the drag's total fraction to it until the finger lifts.
 */
package com.landalia.player2020;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The controls drawn over the player: title, play/pause, seek bar with times, previous/next, lock,
 * scale mode and audio track. It also takes the player's gestures: a vertical drag sets the
 * brightness (left) or the volume (right), a horizontal one locks or unlocks.
 */
public class PlayerController implements PlayerGestureListener {

    /**
     * What the controls ask of the player.
     */
    public interface PlaybackControl {
        void start();

        void pause();

        void stop();

        boolean isPlaying();

        int getBufferPercentage();

        void setScaleMode(String mode);

        void seekTo(int position);

        int getCurrentPosition();

        int getDuration();

        boolean isCompleted();
    }

    /**
     * Collects the options before construction so the controller's fields can be final; build
     * needs a container that already exists.
     */
    public static class PlayerBuilder {
        private final Activity activity;
        private final PlaybackControl control;
        private String videoTitle;
        private boolean controlVolume;
        private boolean controlBrightness;

        public PlayerBuilder(Activity activity, PlaybackControl control) {
            this.activity = activity;
            this.control = control;
        }

        public PlayerBuilder withVideoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
            return this;
        }

        /**
         * The activity sizes the surface itself; the controls are drawn over it.
         */
        public PlayerBuilder withVideoSurfaceView(SurfaceView surfaceView) {
            return this;
        }

        public PlayerBuilder canControlVolume(boolean controlVolume) {
            this.controlVolume = controlVolume;
            return this;
        }

        public PlayerBuilder canControlBrightness(boolean controlBrightness) {
            this.controlBrightness = controlBrightness;
            return this;
        }

        /**
         * Inflates the controls into the container.
         */
        public PlayerController build(ViewGroup container) {
            return new PlayerController(this, container);
        }
    }

    private final Activity activity;
    private final PlaybackControl control;
    private final boolean controlVolume;
    private final boolean controlBrightness;
    private final AudioManager audioManager;
    /**
     * Bound to the main looper, so the updater always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View controls;
    private final View panel;
    private final TextView titleText;
    private final TextView levelText;
    private final TextView positionText;
    private final TextView durationText;
    private final SeekBar seekBar;
    private final Button playButton;
    private final Button lockButton;
    private final Button audioButton;
    private boolean locked;
    /**
     * Index into VDPF_ResizeSurfaceView.SCALE_MODES; it starts at 0, the first mode.
     */
    private int scaleIndex;
    // Level at the start of the current drag, -1 between drags
    private float dragBrightness = -1;
    private int dragVolume = -1;

    /**
     * Refreshes once per run and posts itself again a second later only while playing. A pause
     * therefore ends the loop after one last refresh, which shows the Play label.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateControls();
            if (control.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private PlayerController(PlayerBuilder builder, ViewGroup container) {
        activity = builder.activity;
        control = builder.control;
        controlVolume = builder.controlVolume;
        controlBrightness = builder.controlBrightness;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Inflated with attach set to true, which is why the views are looked up through the
        // container afterwards.
        LayoutInflater.from(activity).inflate(R.layout.player_controls, container, true);
        controls = container.findViewById(R.id.controls);
        panel = container.findViewById(R.id.controls_panel);
        titleText = container.findViewById(R.id.tv_title);
        levelText = container.findViewById(R.id.tv_level);
        positionText = container.findViewById(R.id.tv_position);
        durationText = container.findViewById(R.id.tv_duration);
        seekBar = container.findViewById(R.id.seek_bar);
        playButton = container.findViewById(R.id.btn_play);
        lockButton = container.findViewById(R.id.btn_lock);
        audioButton = container.findViewById(R.id.btn_audio);
        final Button scaleButton = container.findViewById(R.id.btn_scale);
        // This cast means the builder must be given a VDPF_VideoPlayerActivity; any other activity
        // fails here with a ClassCastException.
        final VDPF_VideoPlayerActivity player = (VDPF_VideoPlayerActivity) activity;

        setVideoTitle(builder.videoTitle);
        playButton.setOnClickListener(v -> {
            if (control.isPlaying()) {
                control.pause();
            } else {
                control.start();
            }
            // Restarting the updater right away flips the button label without waiting for the
            // next tick.
            keepUpdating();
        });
        container.findViewById(R.id.btn_previous).setOnClickListener(v -> player.playPrevious());
        container.findViewById(R.id.btn_next).setOnClickListener(v -> player.playNext());
        audioButton.setOnClickListener(v -> player.showAudioTrackDialog());
        lockButton.setOnClickListener(v -> setLocked(!locked));
        scaleButton.setOnClickListener(v -> {
            // Cycles through 0, 1, 2 and back to 0: from the start, a first press gives "Stretch",
            // a second "Original" and a third "Fit Screen".
            scaleIndex = (scaleIndex + 1) % VDPF_ResizeSurfaceView.SCALE_MODES.length;
            scaleButton.setText(VDPF_ResizeSurfaceView.SCALE_MODES[scaleIndex]);
            control.setScaleMode(VDPF_ResizeSurfaceView.SCALE_MODES[scaleIndex]);
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // updateControls sets the progress with fromUser false, so only user drags seek.
                // Without this check every tick would seek the player to where it already is.
                if (fromUser) {
                    control.seekTo(progress);
                    positionText.setText(FormatUtils.formatDuration(progress + ""));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // The listener only watches, so a tap still reaches the container's click listener.
        final GestureDetector gestureDetector = new GestureDetector(activity, new ViewGestureListener(activity, this));
        // Replaces any earlier touch listener on video_container.
        activity.findViewById(R.id.video_container).setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            // Lifting the finger ends the drag, so the next drag reads fresh starting levels.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onGestureEnd();
            }
            return false;
        });
    }

    private void keepUpdating() {
        // Removing first keeps a single updater chain even when this runs several times in a row.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    /**
     * While locked only the lock button shows, and the player's back does nothing.
     */
    private void setLocked(boolean locked) {
        this.locked = locked;
        panel.setVisibility(locked ? View.GONE : View.VISIBLE);
        lockButton.setText(locked ? "Unlock" : "Lock");
    }

    public void setVideoTitle(String videoTitle) {
        titleText.setText(videoTitle);
    }

    public void resetControls() {
        handler.removeCallbacks(progressUpdater);
        // Also stops the updater, so ticks from the previous video don't overwrite the zero.
        seekBar.setProgress(0);
        positionText.setText(FormatUtils.formatDuration("0"));
    }

    public void toggleControls() {
        controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void showControls() {
        controls.setVisibility(View.VISIBLE);
    }

    public void updateControls() {
        // The maximum is set before the progress so the position is not clamped to the previous
        // video's length.
        seekBar.setMax(control.getDuration());
        seekBar.setProgress(control.getCurrentPosition());
        positionText.setText(FormatUtils.formatDuration(control.getCurrentPosition() + ""));
        durationText.setText(FormatUtils.formatDuration(control.getDuration() + ""));
        playButton.setText(control.isPlaying() ? "Pause" : "Play");
    }

    public void resumeFrom(long position) {
        // The long position is narrowed to int, which holds milliseconds up to about 24 days.
        control.seekTo((int) position);
        showControls();
        keepUpdating();
    }

    public boolean isControllerLocked() {
        return locked;
    }

    public void onVideoReady() {
        showControls();
        keepUpdating();
    }

    /**
     * The audio track button shows only when there is more than one track to choose from.
     */
    public void setTrackCount(int count) {
        audioButton.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGestureEnd() {
        levelText.setVisibility(View.GONE);
        // Reset to -1 so the next onGestureScroll reads the current level as its base.
        dragBrightness = -1;
        dragVolume = -1;
    }

    /**
     * fraction is the drag as a share of the screen height, from its start: side 1 sets the
     * brightness, side 2 the music volume.
     */
    @Override
    public void onGestureScroll(float fraction, int side) {
        // While locked, drags change neither brightness nor volume; horizontal lock drags still
        // arrive through onGestureLock.
        if (locked) {
            return;
        }
        if (side == 1 && controlBrightness) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            if (dragBrightness < 0) {
                // A negative window brightness means the window follows the system setting, so the
                // drag starts from 0.5 instead.
                dragBrightness = attributes.screenBrightness < 0 ? 0.5f : attributes.screenBrightness;
            }
            // The fraction is the drag's total so far and is added to the base read at its start,
            // not to the current level. A base of 0.5 and a quarter-screen drag up give 0.75, and
            // the result always stays between 0.01 and 1.
            attributes.screenBrightness = Math.min(1f, Math.max(0.01f, dragBrightness + fraction));
            activity.getWindow().setAttributes(attributes);
            showLevel("Brightness " + Math.round(attributes.screenBrightness * 100) + "%");
        } else if (side == 2 && controlVolume) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (dragVolume < 0) {
                dragVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // Example: with max 15, base 7 and fraction 0.25 the volume is 7 + round(3.75) = 11. A
            // drag down with fraction -0.6 gives 7 - 9 = -2, which is clamped to 0.
            int volume = Math.min(max, Math.max(0, dragVolume + Math.round(fraction * max)));
            // Flag 0 changes the volume without showing the system's volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            showLevel("Volume " + volume);
        }
    }

    private void showLevel(String level) {
        levelText.setText(level);
        levelText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGestureLock(boolean isLocked) {
        // The controls are shown so the lock button is visible after a lock or unlock by gesture.
        setLocked(isLocked);
        showControls();
    }
}
