/*
 * Plays video full screen, either one URI from the launching intent or a serializable list with a
 * start index. It renders a MediaPlayer onto a resizable surface and serves PlayerController
 * through the PlaybackControl methods. Playback begins when the surface is created: startPlayback
 * builds a fresh player and, the first time, the controller. Once prepared, onPrepared picks the
 * orientation, starts playing, may restore a saved position and reports the audio tracks.
 * Completion, next and previous save the position per video id, move the index with wrap-around
 * and restart through playCurrent. With phone-state permission, a call listener pauses during
 * calls and resumes afterwards.
 */
package com.landalia.player2020;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VDPF_VideoPlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, PlayerController.PlaybackControl, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener
{
    /**
     * startPlayback recreates this for every video, and it is null after release, so the
     * PlaybackControl methods check it before use.
     */
    MediaPlayer mediaPlayer;
    VDPF_ResizeSurfaceView videoSurface;
    /**
     * Built on the first startPlayback and reused after that; onBackPressed sets it to null, and
     * surfaceDestroyed takes null as the signal to release the player instead of pausing it.
     */
    PlayerController playerController;

    /**
     * Native video size, stored in onPrepared; layout updates run only while both values are
     * positive.
     */
    private int videoWidth;
    private int videoHeight;
    
    private Uri videoUri;
    private String videoPath;
    private String videoTitle;
    private View controlsContainer;
    /**
     * Set by onCompletion and cleared by start and onPrepared; isCompleted reports it to the
     * controller.
     */
    private boolean completed;
    /**
     * Records that playback was running when a call began, so that playback resumes at call end
     * only in that case.
     */
    private boolean pausedForCall;
    private View loadingView;

    /**
     * Audio tracks from the last track dialog, in the dialog's row order; each entry maps a row to
     * a MediaPlayer track index.
     */
    ArrayList<TrackEntry> tracks = new ArrayList<>();
    AlertDialog audioTrackDialog;
    /**
     * Passed to layoutVideo on configuration changes and by setScaleMode; it starts at the same
     * mode that onVideoSizeChanged always uses.
     */
    private String scaleMode = "Fit Screen";

    /**
     * Index in videoList of the current video; playNext sets it to -1 for a moment while wrapping
     * to the start.
     */
    private int currentIndex;
    private List<VideoInfo> videoList = new ArrayList<VideoInfo>();

    /**
     * Reads the path and title of the entry at currentIndex, marks it played by its id, and
     * restarts playback. The controller must already exist, because its title is set before
     * startPlayback runs.
     */
    private void playCurrent() {
        ContextHelper.markPlayed(VDPF_VideoPlayerActivity.this, Boolean.TRUE, videoList.get(currentIndex).getId()+"");
        videoPath = videoList.get(currentIndex).getPath();
        videoTitle = videoList.get(currentIndex).getTitle();
        videoUri = FileUriHelper.toUri(VDPF_VideoPlayerActivity.this, new File(videoPath));
        playerController.setVideoTitle(videoTitle);
        startPlayback();
    }

    private void releasePlayer()
    {
        if (mediaPlayer != null)
        {
            // reset puts the player back to idle before release, and nulling the field lets later
            // null checks see that no player exists.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Drops any previous player and keeps the screen on. It creates the controller on first use
     * and resets it on later calls. The data source is the current videoUri, and the loading view
     * stays visible until onPrepared hides it.
     */
    private void startPlayback()
    {
        releasePlayer();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);

        if(playerController == null) {
            PlayerController.PlayerBuilder builder = new PlayerController.PlayerBuilder(this, this);
            builder.withVideoTitle(videoTitle);
            builder.withVideoSurfaceView(videoSurface);
            builder.canControlVolume(true);
            builder.canControlBrightness(true);
            playerController = builder.build(findViewById(R.id.videoSurfaceContainer));
        } else playerController.resetControls();
        
        loadingView.setVisibility(View.VISIBLE);

        try
        {
            // If setting the source or preparing fails, the user gets a toast and the activity
            // finishes.
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            mediaPlayer.setDisplay(videoSurface.getHolder());

            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
        }

        mediaPlayer.setDisplay(videoSurface.getHolder());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Always reports touches that reach the activity as unhandled; taps on the controls area
        // go through the container's click listener.
        return false;
    }

    private void onContainerClick(View view)
    {
        playerController.toggleControls();
    }

    /**
     * Pauses playback while a call rings or is active and plays again when it ends.
     */
    void onPermissionGranted() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                if (state != TelephonyManager.CALL_STATE_IDLE) {
                    // The OR keeps the flag set across repeated non-idle states. Example: ringing
                    // while playing sets it true; off-hook then arrives with playback already
                    // paused, and the flag is not cleared.
                    pausedForCall = pausedForCall || isPlaying();
                    pause();
                } else if (pausedForCall) {
                    pausedForCall = false;
                    start();
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    private void requestPhonePermission(DialogInterface dialog, int which) {
        // Asks only when the permission is not yet granted, and the answer returns to
        // onRequestPermissionsResult under code 101. The dialog arguments are unused, so the same
        // method also serves as a dialog button listener.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    101);
        }
    }

    /**
     * Pairs a dialog label with a MediaPlayer track index; -1 and an empty label mean unset.
     */
    class TrackEntry{
        int index = -1;
        String label = "";

        public int getIndex() {
            return index;
        }

        public String getLabel() {
            return label;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }


    /**
     * Stores whether later long videos resume without asking; onPrepared reads this back through
     * isResumeByDefault.
     */
    private void saveResumeDefault(CompoundButton button, boolean checked) {
        if (checked) {
            ContextHelper.setResumeDefault(VDPF_VideoPlayerActivity.this, true);
        } else {
            ContextHelper.setResumeDefault(VDPF_VideoPlayerActivity.this, false);
        }
    }

    /**
     * Seeks through the controller to the position saved earlier from getCurrentPosition, in
     * milliseconds.
     */
    private void onResumeConfirmed(long position, DialogInterface dialog, int which) {
        playerController.resumeFrom(position);
    }


    /**
     * Playback has already started from the beginning in onPrepared, so this only shows the
     * controls.
     */
    private void onStartOverClicked(DialogInterface dialog, int which) {
        playerController.showControls();
    }

    private void onResumeCancelled(DialogInterface dialog) {
        playerController.showControls();
    }

    /**
     * which is the row in the dialog; tracks maps it to the player's track index, and the controls
     * are refreshed after the switch.
     */
    private void onTrackSelected(DialogInterface dialog, int which) {
        mediaPlayer.selectTrack(tracks.get(which).getIndex());
        playerController.updateControls();
        audioTrackDialog.dismiss();
    }

    /**
     * Shows the controls again only when playback is stopped or paused.
     */
    private void onTrackDialogCancelled(DialogInterface dialog) {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            playerController.showControls();
        }
    }

    /**
     * Saves the current video's position under its id, then advances. From the last entry it sets
     * the index to -1 and calls itself once, which plays entry 0: with size 3, index 2 becomes -1
     * and then 0. The recursive call saves nothing because -1 fails the range check, and an empty
     * list does nothing.
     */
    public void playNext() {
        // Release old player and Create and start a new  one
        if (videoList != null && currentIndex >= 0 && currentIndex < videoList.size()) {
            ContextHelper.savePosition(this, mediaPlayer.getCurrentPosition(), videoList.get(currentIndex).getId() + "");
        }
        if (currentIndex + 1 < videoList.size()) {
            currentIndex++;
            playCurrent();
        } else if (!videoList.isEmpty()) { // We played last video and need to come over to beginning
            currentIndex = -1;
            playNext();
        }
    }

    /**
     * Mirrors playNext: from index 0 it jumps to the last entry, so with size 3 index 0 becomes 2;
     * an empty list does nothing.
     */
    public void playPrevious() {
        // Release old player and Create and start a new  one
        if (videoList != null && currentIndex >= 0 && currentIndex < videoList.size()) {
            ContextHelper.savePosition(this, mediaPlayer.getCurrentPosition(), videoList.get(currentIndex).getId() + "");
        }
        if (currentIndex - 1 >= 0) {
            currentIndex--;
            playCurrent();
        } else if (!videoList.isEmpty()) { // go to end of list
            currentIndex = videoList.size() - 1;
            playCurrent();
        }
    }

    /**
     * Asks whether to continue from position or start over. The checkbox stores its state as the
     * default, and when that default is on, onPrepared resumes without this dialog. The title
     * comes from the current list entry, so videoList must not be empty.
     */
    public void showResumeDialog(final long position) {

        // Initialize checkbox and set color
        CheckBox defaultCheckBox = new CheckBox(this);
        defaultCheckBox.setText("Use by default");
        defaultCheckBox.setTextColor(Color.WHITE);

        // The unchecked and checked states get the same grey tint.
        int states[][] = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int colors[] = {Color.parseColor("#cccccc"), Color.parseColor("#cccccc")};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(defaultCheckBox, colorStateList);

        defaultCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            saveResumeDefault(buttonView, isChecked);
        });

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lprams.weight = 1.0f;
        lprams.gravity = Gravity.START;
        defaultCheckBox.setLayoutParams(lprams);
        mainLayout.setPadding(55, 10, 10, 10);
        mainLayout.addView(defaultCheckBox);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        dialog.setView(mainLayout);
        dialog.setTitle(videoList.get(currentIndex).getTitle());
        dialog.setMessage("Do you wish to resume from where you stopped?");
        dialog.setPositiveButton("RESUME", (dialogInterface, whichBtn) -> {
            onResumeConfirmed(position, dialogInterface, whichBtn);
        });
        dialog.setNegativeButton("START OVER", (dialogInterface, whichBtn) -> {
            onStartOverClicked(dialogInterface, whichBtn);
        });
        dialog.setOnCancelListener(dialog1 -> {onResumeCancelled(dialog1);});
        dialog.show();
    }

    /**
     * Lists only the audio tracks, numbered from 1 in track order, and preselects the row of the
     * player's selected audio track. Example: with track types video, audio, audio and track 2
     * selected, the rows are Track 1 (index 1) and Track 2 (index 2), and row 1 is checked.
     */
    public void showAudioTrackDialog() {
        // getSelectedTrack exists only from Lollipop on, so older versions assume track 1.
        int currentTrack = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentTrack = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        }
        tracks.clear();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playerController.showControls();
        }
        int counter = 0;
        // Stays -1, leaving no row checked, when the selected track is not among the listed audio
        // tracks.
        int currentSelected = -1;
        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                if (currentTrack == i) {
                    currentSelected = counter;
                }
                counter++;
                TrackEntry track = new TrackEntry();
                track.setIndex(i);
                track.setLabel("Track " + counter);
                tracks.add(track);
            }
        }
        CharSequence[] array = new CharSequence[tracks.size()];
        for (int tracker = 0; tracker < tracks.size(); tracker++) {
            array[tracker] = tracks.get(tracker).getLabel();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        dialog.setTitle("Select audio track");
        dialog.setSingleChoiceItems(array, currentSelected, (dialog1, which) -> onTrackSelected(dialog1, which));
        dialog.setOnCancelListener(dialog1 -> {onTrackDialogCancelled(dialog1);});
        // Kept in a field so that onTrackSelected can dismiss it after a choice.
        audioTrackDialog = dialog.create();
        audioTrackDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 101 is the phone permission request code.
        if (resultCode == RESULT_OK && requestCode == 101) {
            onPermissionGranted();
        }
    }

    @Override
    public void onBackPressed() {
        // While the controller is locked, back does nothing. Otherwise the position is saved, the
        // player is stopped and released, and the controller is nulled before finishing, which
        // makes surfaceDestroyed release instead of pause.
        if (playerController != null && !playerController.isControllerLocked()) {
            // release the mediaplayer object here for stop video on back press
            if (videoList != null && currentIndex >= 0 && currentIndex < videoList.size()) {
                ContextHelper.savePosition(this, mediaPlayer.getCurrentPosition(), videoList.get(currentIndex).getId() + "");
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playerController = null;
            super.onBackPressed();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Marks completion and moves on; after the last video, playNext wraps to the first.
        completed = true;
        playerController.resetControls();
        playNext();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only after onPrepared has stored a positive video size; it fits the surface to the
        // new screen size with the current scale mode.
        if (videoWidth > 0 && videoHeight > 0) {
            videoSurface.layoutVideo(
                    ViewGestureListener.getScreenWidth(this),
                    ViewGestureListener.getScreenHeight(this),
                    videoWidth, videoHeight, scaleMode);
        }
    }

    /**
     * Reads either a bundle holding a list and an index, or the intent's data URI. Playback waits
     * for surfaceCreated, which reaches this activity through the callback added to the surface
     * holder. The call listener is installed now if phone permission is held; otherwise the
     * permission is requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_player);

        Bundle videoEnvelope = getIntent().getBundleExtra("video_info");
        if(videoEnvelope != null) {
            // The list must have an entry at video_index; an empty or null path finishes the
            // activity.
            videoList = (List<VideoInfo>) videoEnvelope.getSerializable("video_list");
            currentIndex = videoEnvelope.getInt("video_index");
            ContextHelper.markPlayed(this, Boolean.TRUE, videoList.get(currentIndex).getId() + "");
            videoPath = videoList.get(currentIndex).getPath();
            videoTitle = videoList.get(currentIndex).getTitle();
            if(videoPath != null && !videoPath.isEmpty()) {
                videoUri = FileUriHelper.toUri(this, new File(videoPath));
            }else finish();
        } else {
            // Without the bundle, videoList stays empty, so playNext and playPrevious do nothing
            // and no resume is offered.
            videoUri = getIntent().getData();
        }

        videoSurface = findViewById(R.id.videoSurface);
        controlsContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loading);
        videoSurface.getHolder().addCallback(this);
        controlsContainer.setOnClickListener(v -> {
            onContainerClick(v);
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            requestPhonePermission(null, 0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        SingletonHolder.getInstance(this);
    }


    @Override
    protected void onPause()
    {
        super.onPause();

        // Pauses only when the screen is off. isInteractive exists from KITKAT_WATCH on; older
        // versions use isScreenOn.
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
        {
            isScreenOn = pm.isInteractive();
        }
        else
        {
            isScreenOn = pm.isScreenOn();
        }

        if (!isScreenOn)
        {
            mediaPlayer.pause();
        }
    }

    /**
     * Hides the loading view, starts playback and tells the controller the video is ready. It may
     * then restore a saved position, and it finishes by passing the audio track count to the
     * controller.
     */
    @Override
    public void onPrepared(MediaPlayer player)
    {
        loadingView.setVisibility(View.GONE);
        videoSurface.setVisibility(View.VISIBLE);

        completed = false;
        videoHeight = player.getVideoHeight();
        videoWidth = player.getVideoWidth();
        // Example: 1920x1080 requests sensor landscape, while a square or taller video, such as
        // 1080x1080, locks portrait.
        if(videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mediaPlayer.start();
        playerController.onVideoReady();

        mediaPlayer.setOnCompletionListener(this);

        // Offer to resume only for videos of at least 30 minutes
        if (videoList != null && videoList.size() > 0) {
            long position = ContextHelper.getSavedPosition(this, videoList.get(currentIndex).getId() + "");
            // 1000 * 60 * 30 is 1,800,000 ms. A saved value of -1 or 0 means there is nothing to
            // resume.
            if (position != -1 && position != 0 && mediaPlayer.getDuration() >= 1000 * 60 * 30) {
                if (!ContextHelper.isResumeByDefault(this)) {
                    playerController.showControls();
                    showResumeDialog(position);
                } else {
                    playerController.resumeFrom(position);
                }
            }
        }
        // This local count hides the tracks field and counts audio tracks only.
        int tracks = 0;
        for (MediaPlayer.TrackInfo info : mediaPlayer.getTrackInfo()) {
            if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                tracks++;
            }
        }
        playerController.setTrackCount(tracks);
    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case 101: {
                // A grant installs the call listener; request codes other than 101 go to the
                // superclass.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {



                    onPermissionGranted();
                } else {
                    // Explain why the permission is needed; "Allow" asks for it again
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Permission Denied");
                    builder.setMessage("We need 'Phone' permission for automatically video play and pause when you make phone calls. If you deny this then the video is never paused during calls.")
                            .setCancelable(false)
                            .setPositiveButton("Allow", (dialog, which) -> {
                                requestPhonePermission(dialog, which);
                            })
                            .setNegativeButton("Cancel", (dialog, which) -> {
                                dialog.dismiss();
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // If playback is still running when the activity resumes, it is paused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height)
    {
        // Runs only after onPrepared has stored a size. It fits the surface to the container with
        // Fit Screen whatever scaleMode holds, then passes the player's current size to the view.
        if (videoHeight > 0 && videoWidth > 0) {
            videoSurface.layoutVideo(
                    controlsContainer.getWidth(),
                    controlsContainer.getHeight(),
                    mediaPlayer.getVideoWidth(),
                    mediaPlayer.getVideoHeight(), "Fit Screen");

            videoSurface.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void start()
    {
        if(mediaPlayer != null) {
            mediaPlayer.start();
            completed = false;
        }
    }

    @Override
    public void pause()
    {
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        releasePlayer();
        finish();
    }

    @Override
    public boolean isPlaying()
    {
        if(mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public void setScaleMode(String mode) {
        // Re-lays out the surface at once with the stored video size and screen size; before
        // onPrepared, both video dimensions are still 0.
        scaleMode = mode;
        videoSurface.layoutVideo(
                ViewGestureListener.getScreenWidth(this),
                ViewGestureListener.getScreenHeight(this),
                videoWidth, videoHeight, scaleMode);
    }

    @Override
    public void seekTo(int seekTo) {
        if(mediaPlayer != null) {
            mediaPlayer.seekTo(seekTo);
        }
    }

    @Override
    public int getCurrentPosition() {
        if(mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if(mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        // do nothing
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The first creation builds the player; when a player already exists, it is reattached to
        // the holder and started again.
        if(mediaPlayer == null) startPlayback();
        else {
            mediaPlayer.setDisplay(videoSurface.getHolder());
            mediaPlayer.start();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Only onBackPressed nulls the controller, so in that case the player is released;
        // otherwise it is kept paused for the next surfaceCreated.
        if (playerController == null) {
            releasePlayer();
        } else {
            if(mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
    }
}
