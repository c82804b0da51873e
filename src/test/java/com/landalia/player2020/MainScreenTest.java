/*
 * Checks the main screen end to end under Robolectric. Each test places files through the
 * MediaStoreRule, starts VP_MainActivity, and drives it with real touch events, menu clicks and
 * dialog buttons. It then reads back the static lists, the toolbar title, the row texts and the
 * stored preferences. Every row assertion begins with a row reading "ad". Private fragment state
 * is read by reflection, so renaming those fields breaks the tests.
 */
package com.landalia.player2020;

import static com.landalia.player2020.MediaStoreRule.folderRows;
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
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit requires the rule to be public; each test adds its files through it before starting
     * the activity.
     */
    @Rule
    public MediaStoreRule store = new MediaStoreRule();

    private VP_MainActivity start() {
        // setupActivity runs create, start and resume, and idle runs afterwards so tests see the
        // activity after its pending startup work.
        VP_MainActivity activity = Robolectric.setupActivity(VP_MainActivity.class);
        idle();
        return activity;
    }

    private static View row(VP_MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_folders);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // rows on screen can be used. Position 0 holds the "ad" row, and in these tests position 1
        // shows the second folder by name.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A touch on the row through the list's own touch handling: held for a long press, or a tap
     * that waits for the single tap to be confirmed.
     */
    private static void touch(VP_MainActivity activity, int position, long holdMillis) {
        RecyclerView list = activity.findViewById(R.id.rv_folders);
        View row = row(activity, position);
        // The touch lands 5 px into the row at half its height, so it hits the row whatever its
        // width.
        float x = row.getX() + 5;
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the paused main looper advances the clock, so the gesture code sees the hold
        // time. 1000 ms is long enough for a long press, and 0 makes a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static FoldersFragment folders(VP_MainActivity activity) {
        // The folder list is found by its "home" tag.
        return (FoldersFragment) activity.getFragmentManager().findFragmentByTag("home");
    }

    private static void clickAction(VP_MainActivity activity, int itemId) {
        // Reads the private actionMode field by reflection and runs the menu item through that
        // mode's menu.
        ActionMode mode = ReflectionHelpers.getField(folders(activity), "actionMode");
        mode.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    @Test
    public void startListsFoldersSortedByName() throws Exception {
        // The files are added in an order that is not alphabetical, so the check on allFolders
        // tests sorting by name.
        store.video("zoo/a.mp4", 10);
        store.video("Movies/b.mp4", 10);
        store.video("Camera/c.mp4", 10);
        VP_MainActivity activity = start();

        assertEquals(Arrays.asList("Camera", "Movies", "zoo"),
                Arrays.asList(VP_MainActivity.allFolders.get(0).getName(), VP_MainActivity.allFolders.get(1).getName(),
                        VP_MainActivity.allFolders.get(2).getName()));
        // Row labels capitalize the folder name, so "zoo" shows as "Zoo", and a single video is
        // counted in the singular.
        assertEquals(Arrays.asList("ad", "Movies | 1 Video | NEW", "Zoo | 1 Video | NEW"), folderRows(activity));
        assertEquals("Video Player", VP_MainActivity.toolbar.getTitle().toString());
    }

    @Test
    public void refusedStorageShowsSnackbarWhoseOkAsksAgainOrLoads() throws Exception {
        // Access is denied before the start, so launching requests the permission with request
        // code 12.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        store.video("Movies/a.mp4", 10);
        VP_MainActivity activity = start();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12, first.requestCode);

        // A denial shows the snackbar text, and the drawer's settings item still works meanwhile.
        activity.onRequestPermissionsResult(12, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        shadowOf(activity).clickMenuItem(R.id.nav_setting);
        assertEquals(VDPF_SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        View content = activity.findViewById(R.id.CoordinatorLayout);
        assertTrue(showsText(content, "Storage access permission is required to scan and play media files on device."));
        // While access is still denied, the snackbar action asks again with a new request using
        // the same code.
        activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(12, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After a grant the same action loads the folders instead of asking, giving the one Movies
        // folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        assertEquals(1, VP_MainActivity.allFolders.size());
    }

    @Test
    public void rowsShowStorageNameCountsAndNewBadge() throws Exception {
        store.video("-a/hidden.mp4", 10);
        store.video("0/one.mp4", 10);
        store.video("b/two.mp4", 10);
        store.video("b/three.mkv", 10);
        // Only the video in c is marked played, using the id the media store assigned, so c's row
        // drops the NEW badge.
        File played = store.video("c/played.mp4", 10);
        for (VideoInfo video : new FolderRepository(RuntimeEnvironment.getApplication()).loadVideoInfos()) {
            if (video.getPath().equals(played.getPath())) {
                ContextHelper.markPlayed(RuntimeEnvironment.getApplication(), true, video.getId() + "");
            }
        }
        VP_MainActivity activity = start();

        // Folder "0" is labelled Internal Storage, and b counts both its mp4 and mkv files as 2
        // Videos.
        assertEquals(Arrays.asList("ad", "Internal Storage | 1 Video | NEW", "B | 2 Videos | NEW", "C | 1 Video"),
                folderRows(activity));
    }

    @Test
    public void longPressSelectsAndTapsToggleUntilTheModeEnds() throws Exception {
        store.video("a/1.mp4", 10);
        store.video("b/2.mp4", 10);
        store.video("c/3.mp4", 10);
        VP_MainActivity activity = start();

        // A long press on position 1 starts action mode with one selection and a highlighted
        // background.
        touch(activity, 1, 1000);
        assertTrue(showsText(activity.getWindow().getDecorView(), "1 selected"));
        assertTrue(row(activity, 1).findViewById(R.id.folder_item_layout).getBackground() != null);
        touch(activity, 2, 0);
        assertTrue(showsText(activity.getWindow().getDecorView(), "2 selected"));
        // A second tap on a selected row deselects it and clears its background.
        touch(activity, 2, 0);
        assertNull(row(activity, 2).findViewById(R.id.folder_item_layout).getBackground());
        // Deselecting the last selected row ends action mode, leaving actionMode null.
        touch(activity, 1, 0);
        assertNull(ReflectionHelpers.getField(folders(activity), "actionMode"));
        assertNull(row(activity, 1).findViewById(R.id.folder_item_layout).getBackground());
    }

    @Test
    public void detailsOfOneFolderAndOfSeveral() throws Exception {
        store.video("a/1.mp4", 10);
        // Folder b holds 1024 + 1024 = 2048 bytes, which shows as 2.0 KB.
        store.video("b/2.mp4", 1024);
        store.video("b/3.mp4", 1024);
        store.video("c/4.mp4", 1024);
        VP_MainActivity activity = start();

        // Position 1 is folder b here, so the details for one folder show b's name, full path and
        // video count.
        touch(activity, 1, 1000);
        clickAction(activity, R.id.menu_details);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("b", ((TextView) details.findViewById(R.id.folder_name)).getText().toString());
        assertEquals(new File(store.getRoot(), "b").getPath(), ((TextView) details.findViewById(R.id.folder_path)).getText().toString());
        assertEquals("2", ((TextView) details.findViewById(R.id.total_videos)).getText().toString());
        assertEquals("2.0 KB", ((TextView) details.findViewById(R.id.HDvpSize)).getText().toString());
        details.findViewById(R.id.btn_ok).performClick();
        assertFalse(details.isShowing());

        // Adding c gives two selected folders with 1024 × 3 = 3072 bytes, which shows as 3.0 KB.
        touch(activity, 2, 0);
        clickAction(activity, R.id.menu_details);
        details = ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) details.findViewById(R.id.total_selected)).getText().toString());
        assertEquals("3.0 KB", ((TextView) details.findViewById(R.id.video_size)).getText().toString());
    }

    @Test
    public void deleteRemovesTheFolderOnOkAndKeepsItOnCancel() throws Exception {
        store.video("a/1.mp4", 10);
        File deleted = store.video("b/2.mp4", 10);
        File kept = store.video("c/3.mp4", 10);
        // A file in c that is not a video; it survives the delete and keeps c's directory in
        // place.
        File notes = store.video("c/notes.txt", 10);
        VP_MainActivity activity = start();

        // Position 2 is folder c, and cancelling leaves its video on disk.
        touch(activity, 2, 1000);
        clickAction(activity, R.id.menu_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete folder", ((TextView) confirm.findViewById(R.id.title_text)).getText().toString());
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(kept.exists());

        // Adding b makes the confirmed delete cover both b and c.
        touch(activity, 1, 0);
        clickAction(activity, R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        assertFalse(deleted.exists());
        // Folder b held only its video, so its directory is gone too.
        assertFalse(deleted.getParentFile().exists());
        assertFalse(kept.exists());
        // a folder that still holds other files stays
        assertTrue(notes.exists());
        // Only folder a remains, which leaves just the "ad" row.
        assertEquals(Arrays.asList("ad"), folderRows(activity));
        assertEquals(1, VP_MainActivity.allFolders.size());
    }

    @Test
    public void refreshReadsTheMediaStoreAgain() throws Exception {
        store.video("a/1.mp4", 10);
        store.video("b/2.mp4", 10);
        VP_MainActivity activity = start();
        // This video is added after the start, so only the refresh can show it.
        store.video("c/3.mp4", 10);

        folders(activity).onRefresh();
        idle();
        assertEquals(Arrays.asList("ad", "B | 1 Video | NEW", "C | 1 Video | NEW"), folderRows(activity));

        // the list is left while a refresh still runs
        folders(activity).onRefresh();
        // Switching screens while that refresh runs keeps the data: the static list still holds
        // all three videos.
        shadowOf(activity).clickMenuItem(R.id.nav_all_videos);
        activity.getFragmentManager().executePendingTransactions();
        idle();
        assertEquals(3, VP_MainActivity.videoInfos.size());
    }

    @Test
    public void folderTapListsItsVideosWhichStartThePlayerAndBackReturns() throws Exception {
        store.video("a/1.mp4", 10);
        store.video("b/first.mp4", 2048);
        store.video("b/second.mp4", 10);
        store.video("c/3.mp4", 10);
        VP_MainActivity activity = start();

        // A plain tap on folder b opens its video list in the fragment container instead of
        // selecting the folder.
        touch(activity, 1, 0);
        HomeFragment home = (HomeFragment) activity.getFragmentManager().findFragmentById(R.id.flyt_show_frag);
        ListView videos = (ListView) home.getView();
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("b", VP_MainActivity.toolbar.getTitle().toString());
        // The 2048 bytes of first.mp4 show as 2.0 KB in its row.
        assertTrue(showsText(videos, "2.0 KB"));

        // Clicking the second row starts the player with index 1 and the same videos in the same
        // order.
        videos.performItemClick(videos.getChildAt(1), 1, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VDPF_VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        Bundle videoInfo = play.getBundleExtra("video_info");
        assertEquals(1, videoInfo.getInt("video_index"));
        assertEquals(videos.getAdapter().getItem(1), ((List<?>) videoInfo.getSerializable("video_list")).get(1));

        // back: Robolectric's Activity.onBackPressed only finishes; a device's pops the fragments
        activity.getFragmentManager().popBackStackImmediate();
        idle();
        // After popping back, the folder rows and the main title return.
        assertEquals(Arrays.asList("ad", "B | 2 Videos | NEW", "C | 1 Video | NEW"), folderRows(activity));
        assertEquals("Video Player", VP_MainActivity.toolbar.getTitle().toString());
    }

    @Test
    public void allVideosListsEveryVideo() throws Exception {
        store.video("a/1.mp4", 10);
        store.video("b/2.mp4", 10);
        VP_MainActivity activity = start();
        // No folder path argument is given, so the list takes every loaded video and the
        // all-videos title.
        shadowOf(activity).clickMenuItem(R.id.nav_all_videos);
        idle();
        HomeFragment home = (HomeFragment) activity.getFragmentManager().findFragmentById(R.id.flyt_show_frag);
        assertEquals(2, ((ListView) home.getView()).getAdapter().getCount());
        assertEquals("All Videos", VP_MainActivity.toolbar.getTitle().toString());
    }

    @Test
    public void settingsCheckShowsAndStoresResumeByDefault() {
        CheckBox check = (CheckBox) ((ViewGroup) Robolectric.setupActivity(VDPF_SettingsActivity.class)
                .findViewById(android.R.id.content)).getChildAt(0);
        // Unchecked at first because the preferences start empty in each test.
        assertFalse(check.isChecked());
        check.performClick();
        assertTrue(ContextHelper.isResumeByDefault(RuntimeEnvironment.getApplication()));
        // A fresh activity reads the stored true back into the box.
        check = (CheckBox) ((ViewGroup) Robolectric.setupActivity(VDPF_SettingsActivity.class)
                .findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(check.isChecked());
    }

    @Test
    public void menuItemsStartTheirScreensAndClearTheCache() throws Exception {
        VP_MainActivity activity = start();
        // A file inside a subfolder of the cache, so the check covers nested folders.
        File cached = new File(activity.getCacheDir(), "thumbs/a.png");
        cached.getParentFile().mkdirs();
        cached.createNewFile();

        shadowOf(activity).clickMenuItem(R.id.nav_home);
        assertEquals(VP_MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Home restarts the main activity and clears the cache, deleting the thumbs folder along
        // with its file.
        assertFalse(cached.getParentFile().exists());
        shadowOf(activity).clickMenuItem(R.id.nav_setting);
        assertEquals(VDPF_SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Share opens a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        shadowOf(activity).clickMenuItem(R.id.nav_rate_app);
        // Rate app opens the store page for this package.
        assertEquals("market://details?id=com.landalia.player2020", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backArrowGoesBack() throws Exception {
        VP_MainActivity activity = start();
        // The toolbar's back image finishes the activity.
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingPromptShowsOnceWhenDue() throws Exception {
        // Two launches in one test show no prompt, and the third one does.
        start();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        VP_MainActivity activity = start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(prompt).getTitle().toString());
        // Accepting the prompt opens the store page for the package.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.landalia.player2020", shadowOf(activity).getNextStartedActivity().getDataString());
        // After the recorded dialogs are reset, a further launch shows no prompt, so once accepted
        // the prompt does not come back.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void progressDialogShowsUntilHidden() {
        VP_MainActivity activity = start();
        // show stores the dialog in a static field, which the test reads to check it.
        ProgressDialogHelper.show(activity);
        Dialog dialog = ProgressDialogHelper.dialog;
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled by the user, so only hide closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        ProgressDialogHelper.hide(activity);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void formatsSizesDatesAndDurations() {
        assertEquals("500 B", FormatUtils.formatFileSize(500, false));
        // false divides by 1024, so 1536 bytes is 1.5 KB.
        assertEquals("1.5 KB", FormatUtils.formatFileSize(1536, false));
        // true divides by 1000, so 2000000 bytes is 2.0 MB, where dividing by 1024 would give 1.9.
        assertEquals("2.0 MB", FormatUtils.formatFileSize(2000000, true));
        // UTC fixes the expected dates; the default stays set for the rest of the JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 90000000 ms is 25 hours after the epoch, shown day first as 02/01/1970 01:00:00.
        assertEquals("02/01/1970 01:00:00", FormatUtils.formatDate(90000000L));
        // 59999 ms shows as 00:59 because seconds are cut, not rounded; 125000 ms is 2 min 5 s.
        assertEquals("00:59", FormatUtils.formatDuration("59999"));
        assertEquals("02:05", FormatUtils.formatDuration("125000"));
        // 50400000 ms is exactly 14 hours.
        assertEquals("01/01/1970 14:00:00", FormatUtils.formatDate(50400000L));
        // 3725000 ms is 1 h 2 min 5 s; the hours field appears only from one hour on.
        assertEquals("01:02:05", FormatUtils.formatDuration("3725000"));
        // A null duration gives an empty string rather than an exception.
        assertEquals("", FormatUtils.formatDuration(null));
    }
}
