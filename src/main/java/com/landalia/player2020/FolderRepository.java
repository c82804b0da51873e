/*
 * Queries the media store for every external video and copies each row into a VideoInfo whose
 * folder is the parent path of its file. loadFolders groups those videos by folder, summing sizes
 * and counts and flagging unplayed videos. Deleting folders queries the store again, removes each
 * matching video's row by id, and then tries to delete each folder directory.
 */
package com.landalia.player2020;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads videos from the device's media store, groups them into folders and deletes folders.
 */
public class FolderRepository {

    private final Context context;

    public FolderRepository(Context context) {
        this.context = context;
    }

    public List<VideoInfo> loadVideoInfos() {
        List<VideoInfo> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.RESOLUTION};
        // The column indexes read below follow the projection's order, so the two must change
        // together.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null)) {
            // A null cursor gives an empty list, and try-with-resources skips closing a null
            // resource.
            while (cursor != null && cursor.moveToNext()) {
                VideoInfo video = new VideoInfo();
                video.setId(cursor.getLong(0));
                video.setPath(cursor.getString(1));
                video.setDisplayName(cursor.getString(2));
                video.setTitle(cursor.getString(3));
                video.setSize(cursor.getLong(4));
                video.setAlbum(cursor.getString(5));
                video.setArtist(cursor.getString(6));
                video.setResolution(cursor.getString(7));
                // The folder key is the full parent path, so two folders with the same name in
                // different places stay apart.
                video.setFolder(new File(video.getPath()).getParent());
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * One folder a parent folder of videos, in the media store's order. A folder with a video
     * that was never played is marked selected, which shows the NEW badge.
     */
    public List<VideoFolder> loadFolders() {
        // LinkedHashMap keeps the first-seen order while giving one VideoFolder per parent path.
        Map<String, VideoFolder> folders = new LinkedHashMap<>();
        for (VideoInfo video : loadVideoInfos()) {
            VideoFolder folder = folders.get(video.getFolder());
            if (folder == null) {
                folder = new VideoFolder();
                folder.setName(new File(video.getFolder()).getName());
                folder.setPath(video.getFolder());
                folders.put(video.getFolder(), folder);
            }
            folder.addSize(video.getSize());
            folder.incrementVideoCount();
            // The id is turned into the decimal string that markPlayed is given, so the played key
            // matches. One unplayed video is enough to flag the folder.
            if (!ContextHelper.isPlayed(context, video.getId() + "")) {
                folder.setSelected(true);
            }
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * Deletes the videos directly in each folder through the media store, then the folder itself
     * when nothing is left in it.
     */
    public void deleteFolders(List<String> paths) {
        ContentResolver resolver = context.getContentResolver();
        for (VideoInfo video : loadVideoInfos()) {
            // A path must equal a video's parent path exactly, so a video in a subfolder of a
            // listed path has a different parent and is kept.
            if (paths.contains(video.getFolder())) {
                resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media._ID + " = ?", new String[]{video.getId() + ""});
            }
        }
        // File.delete on a directory succeeds only when it is empty, so a folder that still holds
        // other files stays.
        for (String path : paths) {
            new File(path).delete();
        }
    }
}
