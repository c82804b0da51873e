/*
 * Drives the video player activity under Robolectric over three 10-byte files in folder a, loaded
 * through FolderRepository before each test. Every test starts the activity with play, which calls
 * the surface callbacks by hand and then fires the player's prepared listener. Each click or
 * listener call is followed by idle, so posted UI work lands before the asserts. The media info
 * provider gives every source the current duration field, so the times shown follow from it: 10000
 * ms reads as 00:10.
 */
package com.landalia.player2020;

import static com.landalia.player2020.MediaStoreRule.idle;
import static com.landalia.player2020.MediaStoreRule.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public MediaStoreRule store = new MediaStoreRule();

    /**
     * The lambda in videos() reads this field when the player asks, so a test can change it before
     * play, as the long-video test does.
     */
    private int duration = 10000;
    private List<VideoInfo> videos;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void videos() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
        store.video("a/first.mp4", 10);
        store.video("a/second.mp4", 10);
        store.video("a/third.mp4", 10);
        // Tests refer to videos by their index in this list, so they don't depend on the order the
        // repository returns.
        videos = new FolderRepository(context).loadVideoInfos();
    }

    private VDPF_VideoPlayerActivity play(int index) {
        Bundle videoInfo = new Bundle();
        // Wrapped in an ArrayList so the Bundle holds a Serializable list, whatever List type the
        // repository returned.
        videoInfo.putSerializable("video_list", new ArrayList<>(videos));
        videoInfo.putInt("video_index", index);
        return play(new Intent(context, VDPF_VideoPlayerActivity.class).putExtra("video_info", videoInfo));
    }

    /**
     * The activity gets its surface, then the player reports prepared as a device's would.
     */
    private static VDPF_VideoPlayerActivity play(Intent intent) {
        // setup() takes the activity to resumed. The fake surface holder never calls its
        // callbacks, so the loop below calls them by hand.
        VDPF_VideoPlayerActivity activity = Robolectric.buildActivity(VDPF_VideoPlayerActivity.class, intent).setup().get();
        {
            VDPF_ResizeSurfaceView surface = activity.findViewById(R.id.videoSurface);
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
        }
        prepared(activity);
        return activity;
    }

    private static void prepared(VDPF_VideoPlayerActivity activity) {
        // Each new source needs its own prepared signal, which is why tests call this again after
        // next, previous or completion.
        shadowOf(activity.mediaPlayer).invokePreparedListener();
        idle();
    }

    private static void click(VDPF_VideoPlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String id(int index) {
        // The string form of the id, which is the key ContextHelper uses for played flags and
        // saved positions.
        return videos.get(index).getId() + "";
    }

    private static boolean shows(VDPF_VideoPlayerActivity activity, String text) {
        // Searches only inside the surface container and ignores visibility.
        return showsText(activity.findViewById(R.id.videoSurfaceContainer), text);
    }

    @Test
    public void playsFromAListWithTitleAndTimes() {
        VDPF_VideoPlayerActivity activity = play(1);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(ContextHelper.isPlayed(context, id(1)));
        assertTrue(shows(activity, videos.get(1).getTitle()));
        assertTrue(shows(activity, "00:10"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_audio).getVisibility());

        // Tapping the container toggles the controls: the first tap hides them and the second
        // shows them again.
        click(activity, R.id.video_container);
        assertEquals(View.GONE, activity.findViewById(R.id.controls).getVisibility());
        click(activity, R.id.video_container);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls).getVisibility());
    }

    @Test
    public void nextAndPreviousWrapAndSavePositions() {
        // Starting on the last video makes next wrap to index 0, and previous then wraps back to
        // 2.
        VDPF_VideoPlayerActivity activity = play(2);
        click(activity, R.id.btn_next);
        prepared(activity);
        assertTrue(shows(activity, videos.get(0).getTitle()));
        // Moving on stores the position of the video being left, keyed by its id.
        assertTrue(ContextHelper.getSavedPosition(context, id(2)) > 0);

        click(activity, R.id.btn_previous);
        prepared(activity);
        assertTrue(shows(activity, videos.get(2).getTitle()));
        assertTrue(ContextHelper.getSavedPosition(context, id(0)) > 0);

        // Completion moves on the same way next does, wrapping from 2 to 0.
        shadowOf(activity.mediaPlayer).invokeCompletionListener();
        prepared(activity);
        assertTrue(shows(activity, videos.get(0).getTitle()));
    }

    @Test
    public void playPauseAndSeek() {
        VDPF_VideoPlayerActivity activity = play(0);
        click(activity, R.id.btn_play);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertTrue(shows(activity, "Play"));
        click(activity, R.id.btn_play);
        assertTrue(activity.mediaPlayer.isPlaying());

        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // Acts as the user dragging the bar to 5000 ms of the 10000 ms video, so the time then
        // reads 00:05.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
        idle();
        assertTrue(activity.mediaPlayer.getCurrentPosition() >= 5000);
        assertTrue(shows(activity, "00:05"));
    }

    @Test
    public void lockHoldsBackUntilUnlocked() {
        VDPF_VideoPlayerActivity activity = play(0);
        // Locking hides the whole controls panel, and back is swallowed until a second click
        // unlocks.
        click(activity, R.id.btn_lock);
        assertEquals(View.GONE, activity.findViewById(R.id.controls_panel).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        click(activity, R.id.btn_lock);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ContextHelper.getSavedPosition(context, id(0)) > 0);
    }

    @Test
    public void scaleModeResizesTheSurface() {
        VDPF_VideoPlayerActivity activity = play(0);
        click(activity, R.id.btn_scale);
        assertTrue(shows(activity, "Stretch"));
        ViewGroup.LayoutParams size = activity.findViewById(R.id.videoSurface).getLayoutParams();
        // Stretch ignores the video's aspect and takes the full screen size.
        assertEquals(ViewGestureListener.getScreenWidth(activity), size.width);
        assertEquals(ViewGestureListener.getScreenHeight(activity), size.height);
    }

    @Test
    public void fitScreenKeepsTheVideoAspectInsideTheContainer() {
        VDPF_ResizeSurfaceView surface = play(0).videoSurface;
        // With a 1000x1000 container and a 1920x1080 video, the width fills 1000 and the height is
        // 1000*1080/1920 = 562.5, truncated to 562.
        surface.layoutVideo(1000, 1000, 1920, 1080, "Fit Screen");
        assertEquals(1000, surface.getLayoutParams().width);
        assertEquals(562, surface.getLayoutParams().height);
        // A portrait video is limited by height instead: the height is 1000 and the width is
        // 1000*1080/1920, which gives 562.
        surface.layoutVideo(1000, 1000, 1080, 1920, "Fit Screen");
        assertEquals(562, surface.getLayoutParams().width);
        assertEquals(1000, surface.getLayoutParams().height);
    }

    /**
     * Tracks video, audio, audio with the last one selected.
     */
    @Implements(MediaPlayer.class)
    public static class ShadowTracks extends ShadowMediaPlayer {
        /**
         * Starts on track 2, the second audio track.
         */
        int selected = 2;

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            MediaPlayer.TrackInfo[] tracks = new MediaPlayer.TrackInfo[3];
            for (int i = 0; i < 3; i++) {
                // TrackInfo has no public constructor, so reflection builds each one from a type
                // and an empty MediaFormat. Index 0 is video; 1 and 2 are audio.
                tracks[i] = ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                        ReflectionHelpers.ClassParameter.from(int.class, i == 0 ? MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO
                                : MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO),
                        ReflectionHelpers.ClassParameter.from(MediaFormat.class, new MediaFormat()));
            }
            return tracks;
        }

        @Implementation
        protected int getSelectedTrack(int trackType) {
            // Returns the same index whatever track type is asked for.
            return selected;
        }

        @Implementation
        protected void selectTrack(int index) {
            selected = index;
        }
    }

    @Test
    @Config(shadows = ShadowTracks.class)
    public void audioTrackDialogSelectsATrack() {
        VDPF_VideoPlayerActivity activity = play(0);
        click(activity, R.id.btn_audio);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In this setup, dialog item i stands for track i+1: the checked item 1 is track 2, and
        // clicking item 0 selects track 1.
        assertEquals("Track 2", dialog.getListView().getAdapter().getItem(1).toString());
        assertEquals(1, dialog.getListView().getCheckedItemPosition());

        shadowOf(dialog).clickOnItem(0);
        idle();
        // Shadow.extract gives the ShadowTracks instance behind this player, whose selected field
        // records the last selectTrack call.
        assertEquals(1, ((ShadowTracks) org.robolectric.shadow.api.Shadow.extract(activity.mediaPlayer)).selected);
    }

    /**
     * Sends one DOWN, then five MOVE events 20 ms apart along a straight line, then UP at 120 ms.
     * Step k sits k/5 of the way, so a drag from 0.45 to 0.05 of the height moves 0.08 of the
     * height per step.
     */
    private static void drag(VDPF_VideoPlayerActivity activity, float fromX, float fromY, float toX, float toY) {
        View container = activity.findViewById(R.id.video_container);
        long down = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 5; step++) {
            container.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5, 0));
        }
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    @Test
    public void dragsSetBrightnessAndVolumeAndLock() {
        VDPF_VideoPlayerActivity activity = play(0);
        int width = ViewGestureListener.getScreenWidth(activity);
        int height = ViewGestureListener.getScreenHeight(activity);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at zero, so the expected level comes from the drag alone.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

        // above the controls, which take the touches that start on them
        drag(activity, width / 4f, height * 0.45f, width / 4f, height * 0.05f);
        // An upward drag on the left side, covering 0.4 of the height, sets the window brightness,
        // which is expected to be 0.9.
        assertEquals(0.9f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        // A drag on the right side covering a quarter of the height, starting from zero volume, is
        // expected to give a quarter of the maximum, rounded.
        drag(activity, width * 0.75f, height * 0.45f, width * 0.75f, height * 0.2f);
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4f),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The level indicator is gone once the drag has ended and idle has run.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_level).getVisibility());

        // A horizontal swipe across the middle, from 0.2 to 0.8 of the width, locks the
        // controller.
        drag(activity, width * 0.2f, height / 2f, width * 0.8f, height / 2f);
        assertTrue(activity.playerController.isControllerLocked());
    }

    @Test
    public void playsADataUri() {
        // A file URI sent with ACTION_VIEW and no video list; next and previous must keep it
        // playing.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new java.io.File(videos.get(0).getPath())));
        VDPF_VideoPlayerActivity activity = play(view.setClass(context, VDPF_VideoPlayerActivity.class));
        assertTrue(activity.mediaPlayer.isPlaying());
        click(activity, R.id.btn_next);
        assertTrue(activity.mediaPlayer.isPlaying());
        click(activity, R.id.btn_previous);
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void longVideoOffersToResumeAndTheDefaultResumesWithoutAsking() {
        // Set before play, so the new player reports 30 min, or 1,800,000 ms. The saved position
        // of 60000 ms is one minute in.
        duration = 30 * 60 * 1000;
        ContextHelper.savePosition(context, 60000, id(0));
        VDPF_VideoPlayerActivity activity = play(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you wish to resume from where you stopped?", shadowOf(dialog).getMessage().toString());
        // The dialog's custom view holds the use-by-default check box as its first child.
        CheckBox useByDefault = (CheckBox) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        useByDefault.performClick();
        assertTrue(ContextHelper.isResumeByDefault(context));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.mediaPlayer.getCurrentPosition() >= 60000);

        // Clearing the latest dialog lets the null check below prove that the second start asked
        // nothing.
        ShadowAlertDialog.reset();
        activity = play(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With resume by default saved, the second start jumps to the saved minute on its own.
        assertTrue(activity.mediaPlayer.getCurrentPosition() >= 60000);
    }

    @Test
    public void refusedPhonePermissionExplainsAndAllowAsksAgain() {
        VDPF_VideoPlayerActivity activity = play(0);
        // READ_PHONE_STATE isn't granted here, unlike in aCallPausesPlaybackUntilItEnds, so
        // starting the activity leaves a permission request with code 101.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, first.requestCode);

        // A denied answer brings up an explanation dialog. Its positive button requests again,
        // which assertNotSame sees as a new request object.
        activity.onRequestPermissionsResult(101, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Denied", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aCallPausesPlaybackUntilItEnds() {
        // Granted before start so the activity can follow the call state. A ringing call pauses
        // playback, and idle resumes it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        VDPF_VideoPlayerActivity activity = play(0);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(activity.mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(activity.mediaPlayer.isPlaying());
    }
}
