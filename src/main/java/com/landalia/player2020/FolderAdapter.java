/*
 * Feeds a RecyclerView of video folders, mixing banner ad rows with folder rows and tracking which
 * rows the user has picked. The adapter keeps the caller's list by reference, so removeItem
 * changes that same list. Selection lives in a SparseBooleanArray keyed by adapter position.
 * toggleSelection and clearSelections update it and ask the view to rebind, and onBindViewHolder
 * reads it to highlight or clear each row through the holder's select and deselect.
 */
package com.landalia.player2020;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private Activity activity;
    private List<VideoFolder> folders;

    /**
     * Holds only selected positions, each mapped to true. Toggling off deletes the key, so size()
     * equals the number of selected rows.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private int viewTypeAd = 0;
    private int viewTypeItem = 1;

    public FolderAdapter(Activity act, List<VideoFolder> videoFolderList) {
        activity = act;
        folders = videoFolderList;
    }

    /**
     * Upper-cases the first character, e.g. "movies" becomes "Movies". An empty string is returned
     * as is, and a null input throws inside the try and comes back unchanged.
     */
    private String capitalize(String s) {
        try {
            if (s.length() > 0) {
                return s.substring(0, 1).toUpperCase() + s.substring(1);
            }
        } catch (Exception err) {
        }
        return s;
    }

    /**
     * Keys come back in ascending order, e.g. selecting 7 then 2 yields [2, 7]. Callers that
     * remove rows walk this list from the end.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // Every fifth position starting at 0 (0, 5, 10, ...) is an ad row, and all others are
        // folder rows.
        return position % 5 == 0 ? viewTypeAd : viewTypeItem;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder fViewHolder, int position) {
        // Ad rows bind nothing, since the AdView requested its banner when it was created.
        if(getItemViewType(position)==viewTypeItem) {
            VideoFolder videoFolder = folders.get(position);

            // A folder named "0" is shown as "Internal Storage".
            if(videoFolder.getName().equals("0")) {
                fViewHolder.folderName.setText("Internal Storage");
            } else {
                fViewHolder.folderName.setText(capitalize(videoFolder.getName()));
            }


            // Counts of 0 and 1 both take the singular, e.g. "1 Video", while 3 gives "3 Videos".
            if (videoFolder.getVideoCount() <= 1) {
                fViewHolder.totalVideos.setText(videoFolder.getVideoCount() + " Video");
            } else {
                fViewHolder.totalVideos.setText(videoFolder.getVideoCount() + " Videos");
            }
            // Checked on every bind because holders are recycled and may still carry a previous
            // row's highlight.
            if (selectedItems.get(position, false)) {
                fViewHolder.select();
            } else {
                fViewHolder.deselect();
            }

            // The badge follows the folder's own selected flag, which is separate from the
            // multi-select state above.
            if (videoFolder.isSelected()) {
                fViewHolder.newBadge.setVisibility(View.VISIBLE);
            } else {
                fViewHolder.newBadge.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == viewTypeAd) {
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(activity.getString(R.string.admob_banner_id));
            // Converts the banner height from dp to pixels, e.g. 50 dp at density 2.0 gives 100
            // px, so the row reserves the ad's full height.
            float density = activity.getResources().getDisplayMetrics().density;
            int height = Math.round(AdSize.BANNER.getHeight() * density);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            adView.setLayoutParams(params);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            return new FolderViewHolder(adView);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.folder_item, viewGroup, false);
            return new FolderViewHolder(view);
        }
    }

    public void removeItem(int position) {
        // Removes from the list shared with the caller, then notifies the view so later rows shift
        // up by one.
        folders.remove(position);
        // notify the item removed by position
        notifyItemRemoved(position);
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Rebinds only this row so its highlight matches the new state.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public void clearSelections() {
        selectedItems.clear();
        // Rebinds every row, since any of them may have been highlighted.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * The child views are looked up once per holder, so binding does not repeat findViewById.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView folderName;
        TextView totalVideos;
        RelativeLayout folderLayout;
        Button newBadge;

        FolderViewHolder(View view) {
            super(view);
            folderLayout = view.findViewById(R.id.folder_item_layout);
            folderName = view.findViewById(R.id.tv_folder_name);
            totalVideos = view.findViewById(R.id.tv_total_videos);
            newBadge = view.findViewById(R.id.tv_folder_new);
        }

        public void select() {
            folderLayout.setBackgroundResource(R.drawable.selected_item);
        }


        public void deselect() {
            // Resource id 0 clears the background.
            folderLayout.setBackgroundResource(0);
        }
    }

}
