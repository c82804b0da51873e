/*
 * Builds a plain list from the activity's shared static videoInfos, filtered to one folder when a
 * "folder_path" argument is present, and shows each video's title and formatted size. A tap hands
 * the whole filtered list and the tapped index to the player activity. Resuming sets the
 * activity's toolbar title.
 */
package com.landalia.player2020;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the videos of the folder given in the arguments, or every video without them. A tap
 * plays the list from that row.
 */
public class HomeFragment extends Fragment {

    private final ArrayList<VideoInfo> videos = new ArrayList<>();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private String folderPath() {
        return getArguments() == null ? null : getArguments().getString("folder_path");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first because the view can be created again on the same instance, for example
        // when returning from the back stack, which would otherwise add duplicates.
        videos.clear();
        String folderPath = folderPath();
        // Reads whatever VP_MainActivity holds at that moment; the list is not refreshed while it
        // is shown.
        for (VideoInfo video : VP_MainActivity.videoInfos) {
            if (folderPath == null || folderPath.equals(video.getFolder())) {
                videos.add(video);
            }
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<VideoInfo>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills text1 from the item first, and both texts are then
                // overwritten with the title and size.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(videos.get(position).getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(FormatUtils.formatFileSize(videos.get(position).getSize(), false));
                return row;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Bundle videoInfo = new Bundle();
            // The whole list goes as a Serializable, so the player gets every video of this folder
            // along with the starting index.
            videoInfo.putSerializable("video_list", videos);
            videoInfo.putInt("video_index", position);
            startActivity(new Intent(getActivity(), VDPF_VideoPlayerActivity.class).putExtra("video_info", videoInfo));
        });
        return listView;
    }

    @Override
    public void onResume() {
        // The cast requires the fragment to sit in VP_MainActivity. With no folder the title is
        // the all-videos string, otherwise it is the folder_name argument.
        super.onResume();
        ((VP_MainActivity) getActivity()).setToolbarTitle(folderPath() == null
                ? getString(R.string.all_videos) : getArguments().getString("folder_name"));
    }
}
