/*
 * Home screen that asks for read access to external storage, then loads all videos and folders in
 * the background and shows the folder list fragment. The loaded lists are kept in public static
 * fields. A banner ad loads on creation. An interstitial is shown on back if one has loaded, and
 * closing it goes back again and requests a new ad. The options menu opens the all-videos fragment
 * or settings, shares the app or opens its store page, clearing MenuHelper's folders in each case.
 */
package com.landalia.player2020;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VP_MainActivity extends AppCompatActivity {
    
    /**
     * Filled by LoadVideosTask on a background thread, with allFolders sorted by name.
     */
    public static List<VideoFolder> allFolders=new ArrayList<>();
    public static List<VideoInfo> videoInfos=new ArrayList<>();
    Snackbar snackbar;
    private AdView bannerAd;
    public static Toolbar toolbar;
    public CoordinatorLayout coordinatorLayout;
    ImageView backButton;
    MenuHelper menuHelper;
    private InterstitialAd interstitialAd;
    public static Parcelable listState;

    /**
     * Creates and loads the interstitial. The onAdClosed() override goes back and then asks for the
     * next ad.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder()
                .build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                onBackPressed();
                reloadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Runs from the snackbar's OK action. It loads the videos if access has been granted since,
     * and otherwise asks again under code 12.
     */
    private void onSnackbarRetry(View v){
        snackbar.dismiss();
        if (PermissionUtils.hasStoragePermission(this)){
            menuHelper=new MenuHelper(this);
            loadVideos(false);
        } else {
            PermissionUtils.requestPermissions(this, 12,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Reuses the existing interstitial object and does nothing before loadInterstitialAd has
     * created it.
     */
    private void reloadInterstitialAd() {
        if (interstitialAd != null) {
            if (!interstitialAd.isLoaded()) {
                // Load only if ad is not loaded.
                interstitialAd.loadAd(new AdRequest.Builder()
                        .build());
            }
        }
    }
	
	 /**
	  * Each call starts a new background load; true refreshes the static lists without replacing
	  * the fragment on screen.
	  */
	 public void loadVideos(boolean skipFragment){
        new LoadVideosTask().execute(skipFragment);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadVideosTask extends AsyncTask<Boolean, Void, Void> {
        boolean skipFragment;

        class TitleComparator implements Comparator<VideoFolder> {
            @Override
            public int compare(VideoFolder left, VideoFolder right) {
                // Case-sensitive order by String.compareTo, so "Zoo" sorts before "apple".
                return left.getName().compareTo(right.getName());
            }
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Void doInBackground(Boolean... params) {
            // Stored in a field because only doInBackground receives the flag, while onPostExecute
            // runs later on the main thread.
            skipFragment = params[0];
            FolderRepository repository=new FolderRepository(VP_MainActivity.this);
            // Each load replaces both static lists instead of merging into them.
            videoInfos=repository.loadVideoInfos();
            allFolders=repository.loadFolders();
            Collections.sort(allFolders, new TitleComparator());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The list is shown even after the activity state is saved. If the transaction throws,
            // for example once the activity is destroyed, the exception is ignored.
            try {
                if (!skipFragment) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.flyt_show_frag, FoldersFragment.newInstance(), "home").commitAllowingStateLoss();
                }
            } catch (Exception ex) {

            }
        }
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
    
    @Override
    public void onBackPressed() {
        // Shows the interstitial when it is ready, then always performs the normal back in the
        // same call; interstitialAd must already exist, which onCreate ensures.
        if (interstitialAd.isLoaded()) {
            // Show Interstitial Ad if it is available
            interstitialAd.show();
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loadInterstitialAd();
    
        backButton=findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bannerAd = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The banner is requested once per activity creation.
        bannerAd.loadAd(adRequest);
        coordinatorLayout=findViewById(R.id.CoordinatorLayout);
        // menuHelper is created in both branches here, and again in the permission result and on
        // snackbar retry.
        if (PermissionUtils.hasStoragePermission(this)) {
            menuHelper=new MenuHelper(this);
            // Storage access is allowed, so load the videos
            loadVideos(false);
        } else {
            // if not then we request the needed permission to read external storage to show videos
            // this callback will be fired at onRequestPermissionsResult() method
            // in here we are requesting READ_EXTERNAL_STORAGE mean read access
            // and 12 is just our request code to recognize
            menuHelper=new MenuHelper(this);
            PermissionUtils.requestPermissions(this, 12,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }
    
    /**
     * Every branch clears the folders. nav_home starts a new main activity on top of this
     * one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {

            startActivity(new Intent(VP_MainActivity.this, VP_MainActivity.class));
            menuHelper.clearFolders();
        }
        else if (id == R.id.nav_all_videos) {

            getFragmentManager().beginTransaction()
                    .replace(R.id.flyt_show_frag,HomeFragment.newInstance(),"home").commit();
            menuHelper.clearFolders();
        }

        else if (id == R.id.nav_setting) {
            startActivity(new Intent(VP_MainActivity.this, VDPF_SettingsActivity.class));
            menuHelper.clearFolders();
        }
        else if (id == R.id.nav_share) {
            menuHelper.clearFolders();
            Intent i = new Intent(Intent.ACTION_SEND);
            // The shared text is a store listing address built from this app's package name.
            i.putExtra(Intent.EXTRA_TEXT, "Video Player : \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
            i.setType("text/*");
            startActivity(Intent.createChooser(i, "Share Application"));
            
        }
        else if (id == R.id.nav_rate_app) {
            menuHelper.clearFolders();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market: scheme asks the store app to open this package's page.
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        }
        
        // Returns true even for items that match no branch, so every item counts as handled.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 12 matches the requests made by onCreate and onSnackbarRetry.
            case 12:
                boolean granted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    // A fresh MenuHelper replaces the one onCreate made, and then the videos load.
                    menuHelper=new MenuHelper(this);
                    loadVideos(false);
                } else {
                    // An indefinite snackbar stays until "OK" is pressed.
                    snackbar=Snackbar
                            .make(coordinatorLayout, "Storage access permission is required to scan and play media files on device.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("OK", this::onSnackbarRetry);
                    snackbar.setActionTextColor(Color.BLUE);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        d.d.a.b_2.j(this);
        d.d.a.b_2.p(this);
    }
}
