/*
 * Runs the audio player screen and drives playback in AudioPlayerService only through local
 * broadcasts. At start it picks the first list screen from connectivity and the number of offline
 * files. After that, the navigation drawer swaps list fragments in one container. When a fragment
 * reports a click, it hands over its track list and position, which the activity keeps in
 * audioFiles and listItemPosition; every control then sends a "mediaAction" broadcast with the
 * current item, action and speed. The service answers on "seekBarProgress" to move the seek bar
 * and time labels, and isDownloadSelected picks which fragment hears about play, pause, stop, next
 * and previous.
 */
package com.sellerex.lectures_bayanat.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.database.DbHelper;
import com.sellerex.lectures_bayanat.download.VolleyRequest;
import com.sellerex.lectures_bayanat.eventbus.BusProvider;
import com.sellerex.lectures_bayanat.fragments.DownloadFragment;
import com.sellerex.lectures_bayanat.fragments.FragmentCategory;
import com.sellerex.lectures_bayanat.fragments.FragmentSpeakers;
import com.sellerex.lectures_bayanat.fragments.StreamFragment;
import com.sellerex.lectures_bayanat.listeners.OnDownloadFragmentClickListener;
import com.sellerex.lectures_bayanat.listeners.OnFragmentPlayClickListener;
import com.sellerex.lectures_bayanat.model.Files;
import com.sellerex.lectures_bayanat.ui.FeedbackDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four listener interfaces so one object receives seek-bar touches, clicks from the
 * stream and download fragments, and drawer selections.
 */
public class AudioPlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, OnFragmentPlayClickListener, NavigationView.OnNavigationItemSelectedListener, OnDownloadFragmentClickListener {

    /**
     * Comes from the DbHelper singleton and is opened writable in onCreate before any query runs;
     * it is closed in onDestroy.
     */
    SQLiteDatabase database;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTimeRemaining)
    TextView mTimeRemaining;
    @BindView(R.id.tvTotalTime)
    TextView mTotalTime;
    @BindView(R.id.next_control)
    ImageView mNextControl;
    @BindView(R.id.previous_control)
    ImageView mPreviousControl;
    @BindView(R.id.play_control)
    ImageView mPlayControl;
    @BindView(R.id.stop_control)
    ImageView mStopControl;
    @BindView(R.id.ivMore)
    ImageView mMore;
    @BindView(R.id.repeat_control)
    ImageView mRepeatControl;
    @BindView(R.id.shuffle_control)
    ImageView mShuffleControl;
    @BindView(R.id.playButton)
    ImageView playButton;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;


    /**
     * Its max is the track duration in milliseconds, and its progress is the playback position in
     * milliseconds, both taken from the service broadcast.
     */
    SeekBar seekBar;
    Spinner spinner;
    /**
     * Spinner labels that are also parsed as floats, so the spinner index maps straight to a
     * speed; index 1, "1.0", is the default.
     */
    String [] playbackSpeedValues;
    NavigationView navigationView;

    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private final int STORAGE_PERMISSION_REQUEST = 1;
    /**
     * Both times are in milliseconds: startTime is the latest position and finalTime is the
     * duration of the current track.
     */
    private int startTime;
    private int finalTime;
    /**
     * Decides whether the shared play button sends "resume" or "pause" next.
     */
    boolean isAudioPlaying = false;
    /**
     * Tracks the sliding media-controls panel that ivMore toggles and back press closes.
     */
    boolean isMenuOpen = false;
    /**
     * Stays at 0 until the spinner listener sets it; below API 23 the spinner is hidden, so
     * nothing sets it there.
     */
    private float playbackSpeed;

    InterstitialAd mInterstitialAd;

    FragmentManager fragmentManager;
    /**
     * While true, the next progress broadcast counts as the start of a new track: duration is
     * read, the seek bar max is set and the fragment's progress bar is hidden. Stop, next,
     * previous and every fragment click set it back to true.
     */
    private boolean isFirstRun = true;
    StreamFragment streamFragment;
    DownloadFragment downloadFragment;
    /**
     * True after a download-fragment click and false after a stream-fragment click; it chooses
     * which fragment gets the control callbacks.
     */
    private boolean isDownloadSelected = false;
    /**
     * Starts empty, so mediaAction sends nothing until a fragment click puts that fragment's list
     * in place.
     */
    ArrayList<Files> audioFiles;
    /**
     * Index into audioFiles of the item that every mediaAction broadcast carries.
     */
    private int listItemPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        database = DbHelper.getInstance(this).getWritableDatabase();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        hideNavigationItems();


        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        fragmentManager = getSupportFragmentManager();
        // Counts downloaded files, and this count picks the start screen.
        Cursor cursor = database.rawQuery("select count() as downloads from files " +
                "where files.offline = 1",null);
        cursor.moveToFirst();
        // Online, or offline with no downloads, shows speakers; offline with, for example, 3
        // downloaded files shows the download list.
        if (isOnline()) {
            showSpeakersCategory();
        } else if (!isOnline() && cursor.getInt(0) < 1){
            showSpeakersCategory();
        } else if (!isOnline() && cursor.getInt(0)> 0 ) {
            showDownloadFragment();
        }

        cursor.close();
        audioFiles = new ArrayList<>();

        // Runtime storage permission is requested only on API 23 and up, because older versions
        // grant it at install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!checkPermission()) {
                requestPermission();
            }
        }
        // Started here so the service is running before any broadcast is sent; double back or the
        // Exit menu item stops it.
        startService(new Intent(this, AudioPlayerService.class));
        setupInterstital();
        getDatabase();
    }

    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later; a second press
     * inside that window exits.
     */
    private boolean doubleTap = false;

    @OnClick({R.id.play_control, R.id.stop_control, R.id.playButton, R.id.next_control, R.id.previous_control, R.id.ivMore,R.id.repeat_control, R.id.shuffle_control })
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.playButton:
            case R.id.play_control:

                // Both play buttons share one toggle; this branch only chooses which fragment is
                // told.
                if (isDownloadSelected) {
                    if (!isAudioPlaying) {
                        isAudioPlaying = true;
                        // "resume" is sent rather than "play", so the service goes on with the
                        // item it already has.
                        mediaAction("resume",playbackSpeed);
                        downloadFragment.onPlayClick();
                        setPauseIcon();


                    } else if (isAudioPlaying) {
                        isAudioPlaying = false;
                        mediaAction("pause",playbackSpeed);
                        setPlayIcon();
                        downloadFragment.onPauseClick();

                    }
                } else {
                    if (!isAudioPlaying) {
                        isAudioPlaying = true;
                        mediaAction("resume",playbackSpeed);
                        if (streamFragment!=null) {
                            streamFragment.onPlayClick();
                        }

                        setPauseIcon();

                    } else if (isAudioPlaying) {
                        isAudioPlaying = false;
                        mediaAction("pause",playbackSpeed);
                        setPlayIcon();
                        if (streamFragment!=null) {
                            streamFragment.onPauseClick();
                        }

                        // Shown on a stream pause only if it has finished loading; a new ad then
                        // starts loading so a later pause can have one ready.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                        setupInterstital();
                    }



                }
                break;

            case R.id.stop_control:
                isAudioPlaying = false;
                // The next progress broadcast re-reads the duration, since playback starts over
                // after a stop.
                isFirstRun = true;
                if (isDownloadSelected) {
                    mediaAction("stop",playbackSpeed);
                    seekBar.setProgress(0);
                    mTimeRemaining.setText("00:00");
                    mTotalTime.setText("00:00");
                    setPlayIcon();
                    downloadFragment.onStopClick();
                } else {
                    mediaAction("stop",playbackSpeed);
                    seekBar.setProgress(0);
                    mTimeRemaining.setText("00:00");
                    mTotalTime.setText("00:00");
                    setPlayIcon();
                    if (streamFragment!=null) {
                        streamFragment.onStopClick();
                    }
                }

                break;

            case R.id.next_control:
                isFirstRun = true;
                // Example: with 5 items at position 4, nextPosition is 5, which is not below the
                // size, so nothing happens.
                int nextPosition = listItemPosition + 1;
                if (audioFiles.size() > nextPosition) {
                    // An isOffline value of 0 marks an item that needs the network, so it is
                    // refused while offline.
                    if (!isOnline() && audioFiles.get(nextPosition).getIsOffline() == 0) {
                            Toast.makeText(this, "You are not connected to internet", Toast.LENGTH_SHORT).show();
                    } else {
                        // With no url yet, the speech details are fetched first and the move
                        // happens in the response; an item that already has a url moves right
                        // away.
                        if (audioFiles.get(nextPosition).getUrl() == null || audioFiles.get(nextPosition).getUrl().equals("")) {
                            fetchNext(nextPosition);

                        } else if (audioFiles.get(nextPosition).getUrl() != null) {
                            nextClick();
                        }
                    }
                }
                break;

            case R.id.previous_control:
                isFirstRun = true;
                // At position 0 this gives -1, so the press is ignored.
                int position = listItemPosition - 1;
                if (position >= 0) {
                    if (!isOnline() && audioFiles.get(position).getIsOffline() == 0) {
                        Toast.makeText(this, "You are not connected to internet", Toast.LENGTH_SHORT).show();
                    } else {
                        // Same choice as for next: fetch the url first when it is empty, otherwise
                        // move at once.
                        if (audioFiles.get(position).getUrl() == null || audioFiles.get(position).getUrl().equals("")) {

                            fetchPrevious(position);

                        } else if (audioFiles.get(position).getUrl() != null) {
                            previousClick();
                        }
                    }
                }

                break;

            case R.id.ivMore:
                if (!isMenuOpen) {
                    openMenu();
                    isMenuOpen = true;
                } else {
                    closeMenu();
                    isMenuOpen = false;
                }
                break;

            case R.id.shuffle_control:
                break;

            case R.id.repeat_control:
                break;

        }
    }

    /**
     * The position is moved before mediaAction, so the "play" broadcast carries the new item; the
     * icons end on pause. The fragment's progress bar is shown until the first progress broadcast
     * hides it.
     */
    private void previousClick() {
        if (isDownloadSelected) {
            setPlayIcon();
            listItemPosition -= 1;
            setPauseIcon();
            mediaAction("play", playbackSpeed);

            downloadFragment.onPreviousClick();
            downloadFragment.hideProgressBar(false);

        } else {

            setPlayIcon();
            listItemPosition -= 1;
            setPauseIcon();
            mediaAction("play", playbackSpeed);

            streamFragment.onPreviousClick();
            streamFragment.hideProgressBar(false);
        }
    }

    /**
     * Mirrors previousClick with +1; the callers have already checked that the new index exists.
     */
    private void nextClick() {
        if (isDownloadSelected) {
            setPlayIcon();
            listItemPosition += 1;
            setPauseIcon();
            mediaAction("play", playbackSpeed);

            downloadFragment.onNextClick();
            downloadFragment.hideProgressBar(false);

        } else {

            setPlayIcon();
            listItemPosition += 1;
            setPauseIcon();
            mediaAction("play", playbackSpeed);
            streamFragment.onNextClick();
            streamFragment.hideProgressBar(false);
        }
    }

    /**
     * Gets the speech details for the item's user and file ids and stores data.url on that item,
     * so later moves to it skip this request, then steps forward. A JSON error only prints the
     * trace, and the position stays where it was.
     */
    private void fetchNext(final int position) {
        String url = "http://api.lectures.example/api/v1/users/speaker/" + audioFiles.get(position).getUserId() + "/speeches/" + audioFiles.get(position).getFilesId() + "?api_token=YOUR_API_TOKEN";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    audioFiles.get(position).setUrl(jsonObject.getString("url"));
                    nextClick();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AudioPlayerActivity.this, "Failed to load data", Toast.LENGTH_SHORT).show();
                // The stream fragment's progress bar is hidden here whichever mode is active.
                streamFragment.hideProgressBar(true);
            }
        });
        VolleyRequest.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Same request as fetchNext, but a successful response steps backward.
     */
    private void fetchPrevious(final int position) {
        String url = "http://api.lectures.example/api/v1/users/speaker/" + audioFiles.get(position).getUserId() + "/speeches/" + audioFiles.get(position).getFilesId() + "?api_token=YOUR_API_TOKEN";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    audioFiles.get(position).setUrl(jsonObject.getString("url"));
                    previousClick();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AudioPlayerActivity.this, "You are not connected to internet", Toast.LENGTH_SHORT).show();
                streamFragment.hideProgressBar(true);
            }
        });
        VolleyRequest.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Bus and receiver are registered here and unregistered in onPause, so updates reach the
        // screen only while it is in the foreground.
        BusProvider.getInstance().register(this);
        spinner = findViewById(R.id.playbackSpeed);

        // The speed spinner is shown only on API 23 and up and is hidden otherwise.
        if (Build.VERSION.SDK_INT >= 23) {
            playbackSpeedValues = new String[]{"0.75","1.0", "1.50", "1.75", "2.0"};
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Example: choosing entry 2 parses "1.50" to 1.5f and sends it as a
                    // "playbackSpeed" action.
                    playbackSpeed = Float.parseFloat(playbackSpeedValues[position]);
                    mediaAction("playbackSpeed",playbackSpeed);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The selection is read before the adapter is replaced so a resume keeps the chosen
            // speed; with no adapter yet it is -1, which falls back to index 1 ("1.0").
            int selected = spinner.getSelectedItemPosition();
            spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, playbackSpeedValues));
            spinner.setSelection(selected < 0 ? 1 : selected);
        } else {
            spinner.setVisibility(View.GONE);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(seekBarProgressReceiver, new IntentFilter("seekBarProgress"));
    }

    /**
     * Creates a new ad object each time and starts loading it; this runs in onCreate and after
     * each stream pause.
     */
    public void setupInterstital() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.category_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(seekBarProgressReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }

    public boolean checkPermission() {
        int readResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returns true when either storage permission is granted, and in that case onCreate asks
        // for nothing.
        return readResult == PackageManager.PERMISSION_GRANTED || writeResult == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() {
        // Both permissions are requested only when no rationale is due; otherwise no request is
        // made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST:
                // Only the first result, the read permission, is checked; a denial shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "You do not have permission to download audio", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If the drawer or the controls panel is open, one press closes both and goes no further.
        if (drawer.isDrawerOpen(GravityCompat.START) || isMenuOpen) {
            drawer.closeDrawer(GravityCompat.START);
            closeMenu();
            isMenuOpen = false;

        } else {
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleTap = false;
                }
            }, 2000);
            // Example: the first press shows the toast and sets doubleTap; a second press within
            // 2000 ms stops the service and finishes. Each press posts its own reset.
            if (doubleTap) {
                stopService(new Intent(this, AudioPlayerService.class));
                finish();
                super.onBackPressed();
            }
            doubleTap = true;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sent once when the drag ends, not on every change, with the progress in milliseconds for
        // the service to seek to.
        Intent seekBarIntent = new Intent("progressChanged");
        seekBarIntent.putExtra("progress", seekBar.getProgress());
        LocalBroadcastManager.getInstance(this).sendBroadcast(seekBarIntent);
    }

    public void mediaAction(String action, float playbackSpeed) {
        try {
            // The index must be inside the list, so with an empty list no broadcast goes out; the
            // broadcast carries the item itself, the speed and the action name.
            if (audioFiles.size() > listItemPosition)  {
                Intent intent = new Intent("mediaAction");
                intent.putExtra("itemDetails", audioFiles.get(listItemPosition));
                intent.putExtra("playbackSpeed", playbackSpeed);
                intent.putExtra("mediaAction", action);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts only mobile and Wi-Fi networks, and "connecting" counts as online.
     */
    private boolean isOnline() {
        boolean status=false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting())) {
                status=true;
            }
        }
        return status;
    }

    /**
     * Forwards each "seekBarProgress" broadcast to updateSeekBar on the main thread.
     */
    private BroadcastReceiver seekBarProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSeekBar(intent);
        }
    };

    @SuppressLint("DefaultLocale")
    public void updateSeekBar(Intent intent) {

        if (isFirstRun) {
            isFirstRun = false;
            // A missing duration extra gives 0, which makes the seek bar max 0.
            finalTime = intent.getIntExtra("duration", 0);
            seekBar.setMax(finalTime);

            // Example: 125000 ms gives 2 minutes, and 125 - 120 = 5 seconds, so "02:05"; 100
            // minutes or more prints three digits.
            mTotalTime.setText(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(finalTime),
                    TimeUnit.MILLISECONDS.toSeconds(finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime))));
            if (isDownloadSelected) {
                downloadFragment.hideProgressBar(true);
            } else if (streamFragment!=null){
                streamFragment.hideProgressBar(true);
            }
        }
        // Runs on every broadcast and moves the bar and the elapsed label to the reported
        // position.
        startTime = intent.getIntExtra("currentPosition", 0);
        seekBar.setProgress(startTime);

        mTimeRemaining.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(startTime),
                TimeUnit.MILLISECONDS.toSeconds(startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime))));
    }

    /**
     * The large and small play buttons are always swapped together so they agree.
     */
    public void setPauseIcon() {
        playButton.setImageResource(R.drawable.ic_pause_circle_48dp);
        mPlayControl.setImageResource(R.drawable.ic_pause_36dp);
    }

    public void setPlayIcon() {
        playButton.setImageResource(R.drawable.ic_play_circle_48dp);
        mPlayControl.setImageResource(R.drawable.ic_play_arrow_36dp);
    }

    public void openMenu() {
        LinearLayout mediaControls = findViewById(R.id.media_controls);
        // Made visible before the slide-up animation starts, so the animation can be seen.
        mediaControls.setVisibility(View.VISIBLE);
        Animation slideUpAnimation;
        slideUpAnimation = new AnimationUtils().loadAnimation(this, R.anim.translate_controls);
        mediaControls.startAnimation(slideUpAnimation);
    }

    public void closeMenu() {
        LinearLayout mediaControls = findViewById(R.id.media_controls);
        Animation slideDownAnimation;
        // The slide-down animation starts, then the panel is set to GONE in the same call.
        slideDownAnimation = new AnimationUtils().loadAnimation(this, R.anim.hide_controls);
        mediaControls.startAnimation(slideDownAnimation);
        mediaControls.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        // Share and Exit consume the event; feedback and rate fall through to the superclass.
        if (menuId == R.id.nav_share) {
            shareApp();
            return true;
        } else if (menuId == R.id.nav_exit) {
            // Exit stops the service just as a double back press does.
            stopService(new Intent(this, AudioPlayerService.class));
            finish();
            return true;
        }else if (menuId == R.id.nav_feedback){
            showFeedbackDialog();
        } else if (menuId == R.id.nav_rate_us) {
            showRateDialog();
        }

        return super.onOptionsItemSelected(item);
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_stream) {
            // Each stream query ends at LIMIT with no number, so StreamFragment must supply the
            // row limit; the second query counts the same rows and userId is null.
            showStreamFragment("SELECT files.* , users.name , users.image FROM files LEFT JOIN users ON users.id = files.user_id WHERE hidden = 0 ORDER BY updated_at DESC LIMIT ", "Islamic Speeches", "SELECT COUNT() FROM files where hidden = 0",null,false);
        } else if (id == R.id.nav_download) {
           showDownloadFragment();
        } else if (id == R.id.nav_category) {
            showCategoryFragment();

        } else if (id == R.id.nav_user) {
            showSpeakersCategory();
       }else if (id == R.id.nav_favourite ) {
            // Favourites sort by is_fav and hidden items by hidden, both descending, while the
            // other lists sort by updated_at.
            showStreamFragment("SELECT files.* , users.name , users.image FROM files LEFT JOIN users ON users.id = files.user_id WHERE is_fav > 0 AND hidden = 0 ORDER BY is_fav DESC LIMIT ", "Favourite", "SELECT COUNT() FROM files WHERE is_fav > 0 and hidden = 0", null, false);

        } else if (id == R.id.nav_hidden ) {
            showStreamFragment("SELECT files.* , users.name , users.image FROM files LEFT JOIN users ON users.id = files.user_id WHERE hidden > 0 ORDER BY hidden DESC LIMIT ", "Hidden", "SELECT COUNT() FROM files WHERE hidden > 0",null,false);

        } else if (id == R.id.nav_english) {
            showStreamFragment("SELECT files.* , users.name , users.image FROM files LEFT JOIN users ON users.id = files.user_id WHERE language_code = 'EN' AND hidden = 0 ORDER BY updated_at DESC LIMIT ", "English", "SELECT COUNT() FROM files WHERE hidden = 0 and language_code = 'EN'",null, false);
        } else if (id == R.id.nav_urdu ) {
            showStreamFragment("SELECT files.* , users.name , users.image FROM files LEFT JOIN users ON users.id = files.user_id WHERE language_code = 'UR' AND hidden = 0 ORDER BY updated_at DESC LIMIT ", "Urdu/Hindi", "SELECT COUNT() FROM files WHERE hidden = 0 and language_code = 'UR'", null, false);

        } else if (id == R.id.nav_pushto ){
            showStreamFragment("SELECT files.* , users.name , users.image FROM files LEFT JOIN users ON users.id = files.user_id WHERE language_code = 'PS' AND hidden = 0 ORDER BY updated_at DESC LIMIT ", "Pushto", "SELECT COUNT() FROM files WHERE hidden = 0 and language_code = 'PS'", null, false);
        }


        // The drawer closes after every selection, including one that matches no branch.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void showDownloadFragment() {
        // A new fragment is made each time, with its listener set before the commit; unlike the
        // stream list, this one is added to the back stack.
        downloadFragment = new DownloadFragment();
        downloadFragment.setOnDownloadFragmentClickListener(this);
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.flContainer, downloadFragment).commit();
    }

    public void showStreamFragment(String query,String title, String count,String userId,
                                      boolean shouldUpdate) {
        // Replaces the streamFragment field, so control callbacks go to the newest stream list;
        // this transaction is not put on the back stack.
        streamFragment= new StreamFragment();
        Bundle bundle = new Bundle();
        bundle.putString("query",query);
        bundle.putString("title",title);
        bundle.putString("count",count);
        bundle.putString("userId",userId);
        bundle.putBoolean("shouldUpdate",shouldUpdate);
        streamFragment.setArguments(bundle);
        streamFragment.setOnFragmentPlayClickListener(AudioPlayerActivity.this);
        fragmentManager.beginTransaction().replace(R.id.flContainer,streamFragment).commit();
    }

    private void showCategoryFragment() {
        FragmentCategory fragmentCategory = new FragmentCategory();
        fragmentManager.beginTransaction().addToBackStack("").replace(R.id.flContainer, fragmentCategory).commit();
    }

    private void showSpeakersCategory() {
        FragmentSpeakers fragmentSpeakers = new FragmentSpeakers();
        fragmentManager.beginTransaction().addToBackStack("").replace(R.id.flContainer, fragmentSpeakers).commit();
    }

    @Override
    public void onFragmentPlayClick(ArrayList<Files> liveAudioFiles, String mediaAction, int listItemPosition) {
        // Switches to stream mode and takes on the fragment's list and position before the action
        // is broadcast, so the service gets the clicked item.
        isDownloadSelected = false;
        this.audioFiles = liveAudioFiles;
        this.listItemPosition = listItemPosition;
        isFirstRun = true;
        mediaAction(mediaAction, playbackSpeed);
        isAudioPlaying = true;

        // play or resume shows the pause icon and pause or stop shows the play icon; any other
        // action leaves isAudioPlaying true.
        if (mediaAction.equals("play") || mediaAction.equals("resume")) {
            setPauseIcon();
            isAudioPlaying = true;
        } else if (mediaAction.equals("pause") || mediaAction.equals("stop")) {
            setPlayIcon();
            isAudioPlaying = false;
        }
    }

    @Override
    public void onDownloadFragmentClick(ArrayList<Files> audioFiles, String action, int listItemPosition) {
        // Same flow as onFragmentPlayClick in download mode, except that other actions leave
        // isAudioPlaying as it was.
        isDownloadSelected = true;
        this.audioFiles = audioFiles;
        this.listItemPosition = listItemPosition;
        isFirstRun = true;
        mediaAction(action, playbackSpeed);

        if (action.equals("play")|| action.equals("resume")) {
            setPauseIcon();
            isAudioPlaying = true;
        } else if (action.equals("pause") || action.equals("stop")) {
            setPlayIcon();
            isAudioPlaying = false;
        }
    }

    public void shareApp() {
        String shareText = "https://play.google.com/store/apps/details?id=com.sellerex.lectures_bayanat";
        Intent sendIntent = new Intent();
        // Sends the store link as plain text through ACTION_SEND with no chooser.
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void showRateDialog() {
        // Builds the rating dialog with threshold 3, the launcher icon and the store page for this
        // package.
        new RatingDialog.Builder(this)
                .threshold(3)
                .icon(getResources().getDrawable(R.drawable.ic_launcher))
                .playstoreUrl("https://play.google.com/store/apps/details?id=" + getPackageName())
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        // submitted feedback is ignored
                    }
                }).build().show();
    }

    public void showFeedbackDialog() {
        // create an instance of the dialog fragment and show it
        DialogFragment dialog = new FeedbackDialog();
        // Shown through the support fragment manager under the tag "Feedback".
        dialog.show(getSupportFragmentManager(), "Feedback");
    }

    private List<String> getLanguageList() {
        List<String> languageList = new ArrayList<>();
        // DISTINCT is applied before trim and lowercase, so "EN" and "en " both end up as "en" in
        // the list.
        Cursor query = database.rawQuery("select distinct language_code from files", null);
        String language;
        while (query.moveToNext()) {
            language = query.getString(0).trim().toLowerCase();
            languageList.add(language);
        }
        query.close();
        return languageList;
    }

    public void hideNavigationItems() {
        List<String> languageList = getLanguageList();
        Menu menu = navigationView.getMenu();
        MenuItem navLanguage = menu.findItem(R.id.nav_language);
        MenuItem navUrdu = menu.findItem(R.id.nav_urdu);
        MenuItem navPushto = menu.findItem(R.id.nav_pushto);
        MenuItem navEnglish = menu.findItem(R.id.nav_english);
        // Language items are shown only when more than one entry exists; otherwise they keep the
        // visibility set in the menu resource.
        if (languageList.size() > 1) {
            navLanguage.setVisible(true);
            if (languageList.contains("ur")) {
                navUrdu.setVisible(true);
            }
            if (languageList.contains("en")) {
                navEnglish.setVisible(true);
            }
            if (languageList.contains("ps")) {
                navPushto.setVisible(true);
            }
        }
    }

    void getDatabase() {
        try {
            // Copies the app's audio_db.db into the app's external files directory under the same
            // name, replacing any earlier copy.
            File sd = getExternalFilesDir(null);

            if (sd.canWrite()) {
                String  currentDBPath= "/data/data/" + getPackageName() + "/databases/audio_db.db";
                String backupDBPath  = "audio_db.db";
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // Moves the whole file in one channel transfer, from offset 0 to the source
                    // size; any exception is caught and ignored.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {

        }
    }
}
