/*
 * Shows the device's video folders in a swipe-to-refresh list. The user can open a folder, or
 * long-press to enter a contextual action mode for viewing details of, or deleting, several
 * folders. Touches on the RecyclerView pass through a gesture detector: a confirmed single tap
 * goes to onClick, and a long press starts the action mode and selects the row. After
 * onCreateView, the fragment's folder list is the same object as VP_MainActivity.allFolders and
 * the adapter's list, so removals show in all three. Deletion runs in DeleteFoldersTask off the
 * main thread, which then asks the activity to reload videos.
 */
package com.landalia.player2020;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FoldersFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback, SwipeRefreshLayout.OnRefreshListener {

    Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private FolderAdapter adapter;
    /**
     * Replaced in onCreateView by VP_MainActivity.allFolders, so this empty list only exists
     * before the view is built.
     */
    private List<VideoFolder> folders = new ArrayList<>();

    MenuHelper menuHelper;
    private GestureDetectorCompat gestureDetector;
    private ActionMode actionMode;
    private SwipeRefreshLayout swipeRefresh;
    private InterstitialAd interstitialAd;

    /**
     * Loads the first interstitial and, through the listener, requests a new one after each is
     * closed, so onClick can show one again later.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                reloadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * Walks the positions from the end so each removal leaves the lower positions still waiting to
     * be removed unshifted. With selections [2, 7], row 7 goes first, then row 2. Each path is
     * read before its row leaves the shared list, and the file deletion then runs in the
     * background task.
     */
    private void deleteSelectedFolders(List selectedItemPositions, Dialog dialog, ActionMode mode, View v) {
        List<String> removeItems = new ArrayList<>();
        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
            int pos = (Integer) selectedItemPositions.get(i);
            String path = folders.get(pos).getPath();
            removeItems.add(path);
            adapter.removeItem(pos);
        }
        new DeleteFoldersTask().execute(removeItems);
        dialog.dismiss();
        mode.finish();
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void reloadInterstitialAd() {
        // check if interstitialAd is already loaded
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Updates the adapter first and then sets the action mode title from the new count. actionMode
     * must already be started.
     */
    private void toggleSelectionAt(int position) {
        adapter.toggleSelection(position);
        actionMode.setTitle(getString(R.string.selected_count, adapter.getSelectedCount()));
    }

    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Feeds every touch to the gesture detector but returns false, so the RecyclerView still
        // handles scrolling itself.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onRefresh() {
        // Clears the shared list in place, then reloads the static video and folder data from
        // FolderRepository and copies the fresh folders back in.
        folders.clear();
        FolderRepository folderRepository = new FolderRepository(getActivity());
        VP_MainActivity.videoInfos = folderRepository.loadVideoInfos();
        VP_MainActivity.allFolders = folderRepository.loadFolders();
        List<String> removeItems = new ArrayList<>();
        // An empty path list is passed, and the task still stops the indicator and has the
        // activity reload videos when it finishes.
        new DeleteFoldersTask().execute(removeItems);
        swipeRefresh.setRefreshing(true);
        folders.addAll(VP_MainActivity.allFolders);
        adapter.notifyDataSetChanged();
        // Orders the folders by name using FolderNameComparator.
        Collections.sort(folders, new FoldersFragment.FolderNameComparator());
    }

    @Override
    @SuppressLint("SetTextI18n")
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Captured before the switch so the delete callback below still holds these positions
        // after the dialog opens.
        final List selectedItemPositions = adapter.getSelectedPositions();
        switch (item.getItemId()) {
            case R.id.menu_details:
                menuHelper.clearFolders();
                final View detailsDialogBox;
                // With one selection, the dialog shows that folder's name, path, video count and
                // size, and the loop runs once.
                if (adapter.getSelectedCount() == 1) {
                    detailsDialogBox = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder, null);
                    TextView folderName = detailsDialogBox.findViewById(R.id.folder_name);
                    TextView folderPath = detailsDialogBox.findViewById(R.id.folder_path);
                    TextView totalVideos = detailsDialogBox.findViewById(R.id.total_videos);
                    TextView vpSize = detailsDialogBox.findViewById(R.id.HDvpSize);
                    Button okButton = detailsDialogBox.findViewById(R.id.btn_ok);
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int position = (Integer) selectedItemPositions.get(i);
                        folderName.setText(folders.get(position).getName());
                        folderPath.setText(folders.get(position).getPath());
                        totalVideos.setText(String.format(Locale.US, "%d", folders.get(position).getVideoCount()));
                        vpSize.setText(FormatUtils.formatFileSize(folders.get(position).getSize(), false));
                    }
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(detailsDialogBox);
                    dialog.show();
                    okButton.setOnClickListener(v -> dialog.dismiss());
                } else {
                    detailsDialogBox = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folder, null);
                    TextView videoSize = detailsDialogBox.findViewById(R.id.video_size);
                    Button okButton = detailsDialogBox.findViewById(R.id.btn_ok);
                    TextView totalSelected = detailsDialogBox.findViewById(R.id.total_selected);
                    totalSelected.setText("" + adapter.getSelectedCount());
                    // Sums the sizes of all selected folders, e.g. 1,048,576 and 524,288 bytes
                    // give 1,572,864, shown as "1.5 MB".
                    long totalSizeOfVideos = 0;
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int position = (Integer) selectedItemPositions.get(i);
                        totalSizeOfVideos += folders.get(position).getSize();
                    }
                    videoSize.setText(FormatUtils.formatFileSize(totalSizeOfVideos, false));
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(detailsDialogBox);
                    dialog.show();
                    okButton.setOnClickListener(v -> dialog.dismiss());
                }
                // Details then falls through to return false, while delete returns true.
                break;
            case R.id.menu_delete:
                menuHelper.clearFolders();
                View deleteDialogBox = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView message = deleteDialogBox.findViewById(R.id.message);
                TextView titleText = deleteDialogBox.findViewById(R.id.title_text);
                titleText.setText(getResources().getString(R.string.delete_folder));
                message.setText(getResources().getString(R.string.this_will_delete_folder));
                Button okButton = deleteDialogBox.findViewById(R.id.btn_ok);
                Button cancelButton = deleteDialogBox.findViewById(R.id.btn_cancel);
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(deleteDialogBox);
                dialog.show();
                // Deletion only happens on OK. Cancel leaves the selection and action mode as they
                // were.
                okButton.setOnClickListener(v -> deleteSelectedFolders(selectedItemPositions, dialog, mode, v));
                cancelButton.setOnClickListener(v -> dialog.dismiss());
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // play an ad
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        // v is null when a tap lands outside any row, so the sound and the folder handling are
        // skipped.
        if (v != null) {
            v.playSoundEffect(SoundEffectConstants.CLICK);
        }

        if (v != null && v.getId() == R.id.folder_item) {
            // Adapter position of the tapped row, used both as the selection key and as the index
            // into the folder list.
            int idx = recyclerView.getChildAdapterPosition(v);
            if (actionMode != null) {
                toggleSelectionAt(idx);
                // Deselecting the last row ends the action mode, which also clears selections
                // through onDestroyActionMode.
                if (adapter.getSelectedCount() == 0) {
                    actionMode.finish();
                }
            } else {
                // put folder path
                Bundle arguments = new Bundle();
                // HomeFragment receives the folder's path, name and position under these argument
                // keys.
                arguments.putString("folder_path", folders.get(idx).getPath());
                arguments.putString("folder_name", folders.get(idx).getName());
                arguments.putInt("folder_position", idx);
                HomeFragment homeFragment = new HomeFragment();
                homeFragment.setArguments(arguments);

                // open the folder
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, 0)
                        .replace(R.id.flyt_show_frag, homeFragment, "open_folder");
                // Only add to the back stack when it is empty
                if(getFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.commit();
                } else {
                    transaction.addToBackStack(null).commit();
                }
                // save RecyclerView state when moving back
                Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Stored statically because this fragment is replaced. onViewStateRestored hands
                // it back to the layout manager to restore the scroll position.
                VP_MainActivity.listState = listState;
            }
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first because setupInterstitialAd and the adapter both use it.
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_folders, container, false);
        setupInterstitialAd();
        // get all folders
        folders = VP_MainActivity.allFolders;
        ((VP_MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The adapter receives the same list object, so its removeItem also shrinks folders here
        // and VP_MainActivity.allFolders.
        adapter = new FolderAdapter((Activity) context, folders);

        recyclerView = rootView.findViewById(R.id.rv_folders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Routes touches to onInterceptTouchEvent and from there to the gesture detector.
        recyclerView.addOnItemTouchListener(this);

        menuHelper = new MenuHelper(getActivity());
        gestureDetector = new GestureDetectorCompat(context, new FolderGestureListener());

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Posted so it runs after layout, leaving the refresh indicator off when the list first
        // shows.
        swipeRefresh.post(this::stopRefreshing);

        return rootView;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first so later taps open folders instead of toggling selection.
        actionMode = null;
        adapter.clearSelections();
    }

    @Override
    public void onPause() {
        // Ends an open action mode when leaving the screen, which clears the adapter's selections.
        if (actionMode != null) {
            actionMode.finish();
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu inflated in onCreateActionMode needs no changes.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VP_MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (VP_MainActivity.listState != null && recyclerView != null) {
            // Restores the scroll position saved in onClick before a folder was opened.
            recyclerView.getLayoutManager().onRestoreInstanceState(VP_MainActivity.listState);
        }
    }

    private class FolderGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            // ignore longpress if no item there
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Only starts a new action mode. Long presses during one, or on empty space, do
            // nothing.
            if (actionMode == null && view != null) {
                actionMode = getActivity().startActionMode(FoldersFragment.this);
                toggleSelectionAt(recyclerView.getChildAdapterPosition(view));
                super.onLongPress(e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only when no second tap follows. The view under the touch, or null, goes to
            // onClick.
            onClick(recyclerView.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }
    }

    class FolderNameComparator implements Comparator<VideoFolder> {
        @Override
        public int compare(VideoFolder v1, VideoFolder v2) {
            // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
            return v1.getName().compareTo(v2.getName());
        }
    }

    /**
     * Takes one list of folder paths. onPreExecute and onPostExecute run on the main thread, and
     * doInBackground runs on a worker.
     */
    public class DeleteFoldersTask extends AsyncTask<List<String>, Void, Void> {
        @Override
        protected void onPreExecute() {
            swipeRefresh.setRefreshing(false);

        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(final List<String>... strings) {
            // Only the first varargs element is used, and each execute call in this class passes
            // exactly one list.
            new FolderRepository(context).deleteFolders(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            ((VP_MainActivity) context).loadVideos(true);
            // Preceded by the activity's video reload. That cast needs context to be the
            // VP_MainActivity set in onCreateView.
            swipeRefresh.setRefreshing(false);
        }
    }
}
