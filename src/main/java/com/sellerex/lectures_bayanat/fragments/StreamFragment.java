/*
 * Shows a paged list of audio records read from the local SQLite files table and refreshes it from
 * a remote JSON endpoint. From each row the user can stream, download, copy or delete the record.
 * The arguments bundle supplies a title, a base SQL query, a count query, an update flag and a
 * user id. onCreateView reads the first 50 rows, which sets lastUpdated, and onViewCreated then
 * uses lastUpdated to ask the server for changes. Playback state (listItemPosition,
 * isAudioPlaying, resume, mediaAction) is changed by play() and by the player controls, and play()
 * passes it on to the play listener. Downloads run in DownloadFile and write to app-private
 * storage, after which postDownloadOperations marks the row offline with its local path.
 */
package com.sellerex.lectures_bayanat.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.adapter.AudioFilesAdapter;
import com.sellerex.lectures_bayanat.database.DbHelper;
import com.sellerex.lectures_bayanat.database.DbTables;
import com.sellerex.lectures_bayanat.download.VolleyRequest;
import com.sellerex.lectures_bayanat.listeners.OnFragmentPlayClickListener;
import com.sellerex.lectures_bayanat.listeners.OnItemClickListeners;
import com.sellerex.lectures_bayanat.model.Files;
import com.sellerex.lectures_bayanat.player.AudioPlayerActivity;
import com.sellerex.lectures_bayanat.ui.DetailsDialog;
import com.sellerex.lectures_bayanat.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamFragment extends Fragment implements OnItemClickListeners {

    /**
     * Hosting activity, taken in onCreateView; used for toasts, the database helper, private file
     * paths and the bottom sheet inflater.
     */
    private Activity context;
    /**
     * Backing list whose indexes are the adapter positions used by every click handler; later
     * pages and server rows are appended to it.
     */
    private ArrayList<Files> audioFiles;
    private AudioFilesAdapter audioFilesAdapter;
    @BindView(R.id.rvStreamAudio)
    RecyclerView recyclerView;
    /**
     * Read from the arguments; when true, onViewCreated requests server updates and shows the
     * spinner until the response or error arrives.
     */
    private boolean shouldUpdate;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Optional receiver of play events; when null, play() still changes icons and state but nobody
     * starts audio.
     */
    private OnFragmentPlayClickListener onFragmentPlayClickListener;
    /**
     * updated_at of the first row of the most recently read page, sent to the server as the change
     * filter.
     */
    private String lastUpdated;
    private SQLiteDatabase database;
    /**
     * Total row count from the count query; the scroll listener stops loading pages once
     * audioFiles reaches it.
     */
    private int itemsCount;
    /**
     * Base SQL that getQuery completes by appending the page offset and ",50".
     */
    private String query;
    /**
     * Percentage bar of the row whose download started last, captured in download() and driven by
     * DownloadFile.
     */
    private RoundCornerProgressBar roundCornerProgressBar;
    private LinearLayoutManager streamLayoutManager;
    /**
     * One of "play", "pause", "resume" or "stop", set before the listener is notified.
     */
    private String mediaAction;
    private String userName;
    private Unbinder unbinder;
    private InterstitialAd mInterstitialAd;
    private String userId = "";
    /**
     * Adapter position of the current track; setPlayIcon and setPauseIcon act only on this row.
     */
    private int listItemPosition = 0;
    /**
     * Row offset of the last requested page, raised by 50 for each new page.
     */
    private int pageOffset = 0;
    /**
     * Set in download() and cleared on completion or failure; while set, onDownloadClick refuses
     * new downloads.
     */
    private boolean isFileDownloading = false;
    /**
     * True between a play or resume and the next pause or stop; play() uses it to decide which
     * branch a tap takes.
     */
    private boolean isAudioPlaying = false;
    /**
     * True after a pause, so that a later tap on the same row sends "resume" instead of "play".
     */
    private boolean resume = false;
    AdView mAdView;
    /**
     * Blocks a second page request until loadMoreData's posted runnable has appended the current
     * one.
     */
    private boolean isScrolling = false;
    ProgressBar downloadProgress;
    String link;
    /**
     * Banner reload attempts after failures; never reset, so at most three retries for the
     * fragment's lifetime.
     */
    int loadCount = 0;

    /**
     * Must be set by the host before taps can start audio.
     */
    public void setOnFragmentPlayClickListener(OnFragmentPlayClickListener onFragmentPlayClickListener) {
        this.onFragmentPlayClickListener = onFragmentPlayClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment contribute to the options menu; onCreateOptionsMenu adds nothing of
        // its own.
        setHasOptionsMenu(true);
        // Initializes the mobile ads library before the banner and interstitial requests made
        // later.
        MobileAds.initialize(getActivity(), getString(R.string.ad_unit_id));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.stream_fragment, container, false);
        unbinder = ButterKnife.bind(this, root);
        // The activity must be an AudioPlayerActivity, because its action bar title is set from
        // the "title" argument.
        context = getActivity();
        Bundle bundle = getArguments();
        // getArguments must not be null, and the bundle must carry the title, query, count,
        // shouldUpdate and userId keys used below.
        userName = bundle.getString("title");
        ((AudioPlayerActivity) context).getSupportActionBar().setTitle(userName);
        // Writable handle shared by queries, updates and the update inserts; onDestroy closes it.
        database = DbHelper.getInstance(context).getWritableDatabase();
        mAdView = root.findViewById(R.id.adViewStream);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner stays hidden until an ad loads; on failure it is requested again while
        // loadCount is below three.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if(loadCount<3){
                    mAdView.loadAd(new AdRequest.Builder().build());
                    loadCount++;
                }
            }
        });
        query = bundle.getString("query");
        // The "count" argument is itself a SQL query, and its first column is the total row count.
        itemsCount = selectCount(bundle.getString("count"));
        shouldUpdate = bundle.getBoolean("shouldUpdate");
        userId = bundle.getString("userId");

        // This empty list is replaced at once by the first page read below.
        audioFiles = new ArrayList<>();
        // The first page uses offset 0, and this call also sets lastUpdated from the first row.
        audioFiles = getAudioFiles(getQuery(query, pageOffset));
        audioFilesAdapter = new AudioFilesAdapter(context, audioFiles);
        streamLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(streamLayoutManager);
        recyclerView.setAdapter(audioFilesAdapter);
        audioFilesAdapter.setOnItemClickListeners(this);

        // Load the next page when scrolled to the end of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Page trigger: downward scroll only, no load pending, the last loaded item
                // visible, and rows left to read. Example: 50 loaded, first visible 44, 6 visible
                // gives 44+6 == 50; with itemsCount 120 the offset becomes 50 and rows 50 to 99
                // are read.
                int totalItems = streamLayoutManager.getItemCount();
                int visibleViews = streamLayoutManager.getChildCount();
                int firstVisibleItem = streamLayoutManager.findFirstVisibleItemPosition();
                if (dy > 0) {
                    if (!isScrolling && (visibleViews + firstVisibleItem) == totalItems
                            && (audioFiles.size() < itemsCount)) {
                        pageOffset += 50;
                        isScrolling = true;
                        loadMoreData(getQuery(query, pageOffset));
                    }
                }
            }

        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so lastUpdated already holds the first row's updated_at, or
        // stays null when the table gave no rows.
        if (shouldUpdate) {
            progressBar.setVisibility(View.VISIBLE);
            if (lastUpdated != null) {
                // Spaces are replaced with %20 so the timestamp can sit inside the query string;
                // the field itself keeps the encoded value.
                lastUpdated = lastUpdated.replace(" ", "%20");
                // Passes lastUpdated as updated_at, together with the date format the server
                // should use to parse it.
                String UPDATE = "http://speeches.example/api/v1/users/speaker/" + userId + "/speeches" +
                        "?api_token=YOUR_API_TOKEN&updated_at=" +
                        lastUpdated + "&date_format=Y-m-d%20H:i:s&with=categories";
                new GrabUpdates().execute(UPDATE);
            } else {
                // Without a stored timestamp, the request has no updated_at filter.
                String UPDATE = "http://speeches.example/api/v1/users/speaker/" + userId + "/speeches" +
                        "?api_token=YOUR_API_TOKEN" +
                        "&date_format=Y-m-d%20H:i:s&with=categories";
                new GrabUpdates().execute(UPDATE);
            }
        }
        // Creates the interstitial that pause, download, copy and delete later show when it is
        // loaded.
        setupInterstitial();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings, after which recyclerView and progressBar are null;
        // this is why the Volley callbacks check progressBar for null.
        unbinder.unbind();
    }

    /**
     * Builds a fresh InterstitialAd each call and starts loading it; play() calls this again after
     * showing one, so a new ad is ready for the next show.
     */
    public void setupInterstitial() {
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(context);
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getString(R.string.stream_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * doInBackground only enqueues a Volley request and returns at once. Volley delivers its
     * callbacks on the main thread, so the listeners below write the database, change audioFiles
     * and touch views there.
     */
    private class GrabUpdates extends AsyncTask<String, Integer, Void> {
        Files files;

        @Override
        protected Void doInBackground(String... strings) {
            // For each server row: upsert the file, upsert its categories, link them, then append
            // a Files object to the visible list.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, strings[0], null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONObject jsonObjectLanguage = jsonObject.getJSONObject("language");
                            JSONArray jsonArrayCategories = jsonObject.getJSONArray("categories");

                            // rawQuery runs the statement only when the cursor is stepped, so
                            // moveToNext is what performs the insert. The url is stored empty, so
                            // play and download fetch it later. A replaced row gives columns not
                            // listed here their defaults.
                            Cursor cursor = database.rawQuery("INSERT OR REPLACE INTO files(id , title ,url ,type , length ,language ,language_code, created_at , updated_at , size , user_id) VALUES(?,?,?,?,?,?,?,?,?,?,?)",
                                    new String[]{jsonObject.getString("id"), jsonObject.getString("title"), "",
                                            jsonObject.getString("type"), jsonObject.getString("length"), jsonObjectLanguage.getString("name"), jsonObjectLanguage.getString("code"),
                                            jsonObject.getString("created_at"), jsonObject.getString("updated_at"), jsonObject.getString("size"), userId});
                            if (cursor.moveToNext()) {
                                Log.d("UPDATES", "REcord Inserted");
                            }
                            cursor.close();

                            // Each category is upserted by id, then a category_files row links it
                            // to this file id.
                            for (int k = 0; k < jsonArrayCategories.length(); k++) {
                                JSONObject jsonObjectCategory = jsonArrayCategories.getJSONObject(k);
                                Cursor categoryCursor = database.rawQuery("INSERT OR REPLACE INTO categories(id , title , parent_id) VALUES(?,?,?)",
                                        new String[]{jsonObjectCategory.getString("id"), jsonObjectCategory.getString("title"), jsonObjectCategory.getString("parent_id")});
                                categoryCursor.moveToFirst();
                                categoryCursor.close();

                                Cursor categoryFileCursor = database.rawQuery("insert into category_files(file_id , category_id) values(?,?)", new String[]{jsonObject.getString("id"), jsonObjectCategory.getString("id")});
                                categoryFileCursor.moveToFirst();
                                categoryFileCursor.close();
                            }
                            files = new Files();
                            files.setFilesId(jsonObject.getInt("id"));
                            // userId must be numeric; otherwise NumberFormatException ends the
                            // loop in the generic catch, keeping the rows already written.
                            files.setUserId(Integer.parseInt(userId));
                            files.setUserName(userName);
                            files.setTitle(jsonObject.getString("title"));
                            files.setSize(jsonObject.getString("size"));
                            files.setType(jsonObject.getString("type"));
                            files.setLength(jsonObject.getString("length"));
                            files.setLanguage(jsonObjectLanguage.getString("name"));
                            files.setLanguageCode(jsonObjectLanguage.getString("code"));
                            files.setDateCreated(jsonObject.getString("created_at"));
                            files.setDateUpdated(jsonObject.getString("updated_at"));
                            // Server rows go after the rows already read from the database.
                            audioFiles.add(files);
                        }
                        // The adapter gets the whole list again and redraws every row.
                        audioFilesAdapter.initAudioFiles(audioFiles);
                        audioFilesAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the try and either catch, so the spinner hides whether or not
                    // parsing finished.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                // On a network or HTTP error nothing is written; only the spinner is hidden.
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            // The shared VolleyRequest queue owns the request from here.
            VolleyRequest.getInstance(context).addToRequestQueue(jsonObjectRequest);
            // The task's result is unused; completion is seen only through the listeners above.
            return null;
        }
    }

    /**
     * Opens DetailsDialog with the chosen Files object as a serializable argument; an out-of-range
     * position is caught and only logged.
     */
    @Override
    public void onDetailsClick(View view, int position) {
        try {
            DetailsDialog detailsDialog = new DetailsDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("audioFile", audioFiles.get(position));
            detailsDialog.setArguments(bundle);
            detailsDialog.show(getFragmentManager(), "DETAILS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayClick(View view, final int position) {
        // A row is playable offline only if it was downloaded (offline is 1), because its url then
        // holds the local path.
        if (!isOnline() && audioFiles.get(position).getIsOffline() == 0) {
            Toast.makeText(context, "You are not connected to internet", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The row spinner is shown only if that row is currently laid out; play() or the
                // fetch error handler clears it.
                if (streamLayoutManager.findViewByPosition(position) != null) {
                    streamLayoutManager.findViewByPosition(position).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                }

                // Rows from the update request have an empty url, so fetchData fetches it, stores
                // it, and then calls play itself.
                if ((audioFiles.get(position).getUrl() == null || audioFiles.get(position).getUrl().equals(""))) {
                    fetchData(position);
                } else {
                    play(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCopyClick(View view, int position) {
        showBottomSheetDialog(position);
    }

    /**
     * Decides the action from state. Example: nothing playing, tap row 3 gives "play". Tap 3 again
     * gives "pause" and sets resume. Tap 3 again gives "resume". Tap row 5 while 3 plays resets
     * row 3's icon and gives "play" for 5. The first branch takes any position whenever nothing is
     * playing.
     */
    public void play(int position) {
        if (!isAudioPlaying) {
            // Resume only applies to the paused row; a different row starts fresh and moves
            // listItemPosition.
            if (resume && listItemPosition == position) {
                mediaAction = "resume";
                setPauseIcon();
                resume = false;
            } else {
                listItemPosition = position;
                mediaAction = "play";
                setPauseIcon();
            }
            isAudioPlaying = true;
        } else if (isAudioPlaying && listItemPosition == position) {
            mediaAction = "pause";
            resume = true;
            isAudioPlaying = false;
            listItemPosition = position;
            setPlayIcon();

            // Shows the interstitial only if it finished loading, then replaces it with a new one
            // that starts loading.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            setupInterstitial();

        } else if (listItemPosition != position) {
            // The old row's icon is reset before listItemPosition moves, since setPlayIcon acts on
            // listItemPosition.
            setPlayIcon();
            listItemPosition = position;
            mediaAction = "play";
            if (streamLayoutManager.findViewByPosition(listItemPosition) != null) {
                streamLayoutManager.findViewByPosition(position).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
            setPauseIcon();
            isAudioPlaying = true;
        }

        // The listener receives the whole list so the player can move to neighbouring items.
        if (onFragmentPlayClickListener != null) {
            onFragmentPlayClickListener.onFragmentPlayClick(audioFiles, mediaAction, position);
        }
    }

    /**
     * Starts a download for one row; the row must be laid out, otherwise findViewByPosition
     * returns null and the exception is caught and logged.
     */
    @Override
    public void onDownloadClick(View view, int position) {
        try {
            // The "in progress" toast also appears when the device is offline, because both
            // conditions share this branch.
            if (!isFileDownloading && isOnline()) {
                streamLayoutManager.findViewByPosition(position).findViewById(R.id.downloadProgress).setVisibility(View.VISIBLE);
                // Without a stored url, getUrl fetches it and then calls download itself.
                if (audioFiles.get(position).getUrl() == null || audioFiles.get(position).getUrl().equals("")) {
                    getUrl(audioFiles.get(position), position);
                } else {
                    download(audioFiles.get(position), position);
                }
                streamLayoutManager.findViewByPosition(position).setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(context, "Download is in progress", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the spinner on the current track's row, if that row is on screen.
     */
    @Override
    public void hideProgressBar(boolean hideProgress) {
        if (streamLayoutManager.findViewByPosition(listItemPosition) != null) {
            if (hideProgress) {
                streamLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.progressBar).setVisibility(View.GONE);
            } else {
                streamLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Online means the mobile or Wi-Fi network reports connected or connecting; a missing
     * ConnectivityManager counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting())
                || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()));
    }

    /**
     * Reads one page into a new list. The query must return every named column below, starting with
     * files.*, and the first row's updated_at is taken as lastUpdated. Each call, later pages
     * included, overwrites lastUpdated. On an error, the rows read so far are returned.
     */
    public ArrayList<Files> getAudioFiles(String query) {
        ArrayList<Files> audioFiles = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery(query, null);
            // On an empty result moveToPosition(0) fails, so lastUpdated keeps its previous value
            // and the loop below runs zero times.
            if (cursor.moveToPosition(0)) {
                lastUpdated = cursor.getString(DbTables.Files.updatedAt);
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Files audioFile = new Files();
                audioFile.setFilesId(cursor.getInt(cursor.getColumnIndex("id")));
                audioFile.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                audioFile.setUserName(cursor.getString(cursor.getColumnIndex("name")));
                audioFile.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                audioFile.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                audioFile.setSize(cursor.getString(cursor.getColumnIndex("size")));
                audioFile.setIsFavourite(cursor.getInt(cursor.getColumnIndex("is_fav")));
                audioFile.setIsHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
                audioFile.setType(cursor.getString(cursor.getColumnIndex("type")));
                audioFile.setLength(cursor.getString(cursor.getColumnIndex("length")));
                audioFile.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
                audioFile.setLanguageCode(cursor.getString(cursor.getColumnIndex("language_code")));
                audioFile.setIsOffline(cursor.getInt(cursor.getColumnIndex("offline")));
                audioFile.setImage(cursor.getString(cursor.getColumnIndex("image")));
                audioFile.setViews(cursor.getInt(cursor.getColumnIndex("views")));
                audioFile.setDateCreated(cursor.getString(cursor.getColumnIndex("created_at")));
                audioFile.setDateUpdated(cursor.getString(cursor.getColumnIndex("updated_at")));
                audioFiles.add(audioFile);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioFiles;
    }

    /**
     * Bolds the current row's title and shows the pause icon; rows that are off screen are left
     * unchanged.
     */
    public void setPauseIcon() {
        if (streamLayoutManager.findViewByPosition(listItemPosition) != null) {
            if (streamLayoutManager.findViewByPosition(listItemPosition) != null) {
                TextView textView = streamLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.tvTitle);
                textView.setTypeface(null, Typeface.BOLD);
                ImageView imageView = streamLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.rvPlayButton);
                imageView.setImageResource(R.drawable.pause_circle_36dp);
            }
        }
    }

    /**
     * Ends with the row spinner hidden, the title normal and the play icon shown, for the current
     * row only.
     */
    public void setPlayIcon() {
        if (streamLayoutManager.findViewByPosition(listItemPosition) != null) {
            streamLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            if (streamLayoutManager.findViewByPosition(listItemPosition) != null) {
                TextView textView = streamLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.tvTitle);
                textView.setTypeface(null, Typeface.NORMAL);
                streamLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.progressBar).setVisibility(View.GONE);
                ImageView imageView = streamLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.rvPlayButton);
                imageView.setImageResource(R.drawable.play_circle_36dp);
            }
        }
    }

    /**
     * Runs on the main thread after each download that completed. It clears the download flag,
     * marks the row offline, and stores the local path as its url.
     */
    public void postDownloadOperations(Files audioFile, int position) {
        try {
            if (streamLayoutManager.findViewByPosition(position) != null && streamLayoutManager.findViewByPosition(position).findViewById(R.id.lvDownload) != null) {
                streamLayoutManager.findViewByPosition(position).findViewById(R.id.lvDownload).setVisibility(View.GONE);
            }
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            Toast.makeText(context, "Download Complete", Toast.LENGTH_LONG).show();
            isFileDownloading = false;
            // Re-acquires the writable database from the helper before updating.
            database = DbHelper.getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("offline", 1);
            // getDownloadedFiles also updates the in-memory row and redraws it; if the file is not
            // found, url is stored as null.
            values.put("url", getDownloadedFiles(audioFile, position));
            // The row is matched by its numeric id concatenated into the where clause.
            database.update("files", values, " id = " + audioFile.getFilesId(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The download is saved under the title in getFilesDir, which is the folder openFileOutput
     * writes to. The path is accepted only if it exists and resolves inside that folder, so a
     * title such as "../x" gives null.
     */
    @Nullable
    private String getDownloadedFiles(Files audioFile, int position) {
        try {
            File directory = new File(context.getFilesDir(), audioFile.getTitle());
            if (directory.exists() && isInsideDirectory(context.getFilesDir(), directory)) {
                audioFile.setUrl(directory.getPath());
                audioFile.setIsOffline(1);
                audioFilesAdapter.notifyItemChanged(position);
                return directory.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called by the player's controls, not by a list tap; it changes only the action and icon and
     * does not notify the listener.
     */
    public void onPlayClick() {
        mediaAction = "resume";
        setPauseIcon();
    }

    public void onPauseClick() {
        mediaAction = "pause";
        setPlayIcon();
    }

    /**
     * Clearing isAudioPlaying makes the next tap start through play()'s first branch.
     */
    public void onStopClick() {
        mediaAction = "stop";
        isAudioPlaying = false;
        setPlayIcon();
    }

    /**
     * Resets the old row, then moves on; past the end nothing is highlighted. Example: with 10
     * items at position 9, the index becomes 10 and no row is bolded.
     */
    public void onNextClick() {
        setPlayIcon();
        listItemPosition++;
        if (listItemPosition < audioFiles.size()) {
            setPauseIcon();
        }
    }

    /**
     * Requires at least two items; moves the highlight one position back.
     */
    public void onPreviousClick() {
        if (audioFiles.size() > 1) {
            setPlayIcon();
            listItemPosition--;
            setPauseIcon();
        }
    }

    /**
     * Fetches one file's details, refreshes the in-memory fields, stores the url so the next play
     * skips this fetch, and then plays.
     */
    private void fetchData(final int position) {
        String UPDATE = "http://speeches.example/api/v1/users/speaker/" + audioFiles.get(position).getUserId() + "/speeches/" + audioFiles.get(position).getFilesId() +
                "?api_token=YOUR_API_TOKEN";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, UPDATE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    audioFiles.get(position).setTitle(jsonObject.getString("title"));
                    audioFiles.get(position).setType(jsonObject.getString("type"));
                    audioFiles.get(position).setLength(jsonObject.getString("length"));
                    audioFiles.get(position).setUrl(jsonObject.getString("url"));
                    audioFiles.get(position).setSize(jsonObject.getString("size"));
                    audioFiles.get(position).setDateCreated(jsonObject.getString("created_at"));
                    audioFiles.get(position).setDateUpdated(jsonObject.getString("updated_at"));
                    JSONObject jsonObjectLanguage = jsonObject.getJSONObject("language");
                    audioFiles.get(position).setLanguage(jsonObjectLanguage.getString("name"));
                    audioFiles.get(position).setLanguageCode(jsonObjectLanguage.getString("code"));
                    ContentValues values = new ContentValues();
                    values.put("url", jsonObject.getString("url"));
                    // Only the url is written back to the database; the other refreshed fields
                    // live in memory only.
                    database.update("files", values, " id = ? ", new String[]{"" + audioFiles.get(position).getFilesId()});
                    // The url is now set, so play proceeds with the stream address.
                    play(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("Cannot update data");
                if (streamLayoutManager.findViewByPosition(position) != null) {
                    streamLayoutManager.findViewByPosition(position).findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
            }
        });
        // Each attempt has a 10000 ms timeout and up to two retries, so at most three attempts,
        // with the timeout scaled by the default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyRequest.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Like fetchData, but the url is kept in memory only and leads to a download instead of
     * playback; it uses Volley's default retry policy.
     */
    private void getUrl(final Files audioFile, final int position) {
        String UPDATE = "http://speeches.example/api/v1/users/speaker/" + audioFile.getUserId() + "/speeches/" + audioFile.getFilesId() +
                "?api_token=YOUR_API_TOKEN";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, UPDATE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    // The fetched url is set on the Files object passed in, which is the list
                    // element.
                    audioFile.setUrl(jsonObject.getString("url"));
                    download(audioFile, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("Cannot Play File");
                if (streamLayoutManager.findViewByPosition(position) != null) {
                    streamLayoutManager.findViewByPosition(position).findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
            }
        });
        VolleyRequest.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Captures the row's bars if the row is visible; otherwise the task runs with whatever bars
     * the last visible download left.
     */
    private void download(Files audioFile, int position) {
        if (streamLayoutManager.findViewByPosition(position) != null) {
            roundCornerProgressBar = streamLayoutManager.findViewByPosition(position).findViewById(R.id.roundedProgress);
            downloadProgress = streamLayoutManager.findViewByPosition(position).findViewById(R.id.downloadProgress);
        }
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.position = position;
        downloadFile.execute(audioFile);
        // Set on the main thread right after execute; onPostExecute also runs on the main thread
        // later, so the flag cannot be cleared before it is set.
        isFileDownloading = true;
    }

    /**
     * Appends offset and page size; for pageStart 100 the query ends with "100,50".
     */
    public String getQuery(String query, int pageStart) {
        return query + pageStart + ",50";
    }

    /**
     * Defers the database read and adapter refresh out of the scroll callback, so the adapter does
     * not change while RecyclerView is still dispatching the scroll; isScrolling is cleared
     * afterwards to allow the next page.
     */
    public void loadMoreData(final String query) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                audioFiles.addAll(getAudioFiles(query));
                audioFilesAdapter.setAudioFiles(audioFiles);
                audioFilesAdapter.notifyDataSetChanged();
                isScrolling = false;
            }
        });
    }


    /**
     * Returns the integer in the first column of the first row; on an empty result getInt throws.
     */
    public int selectCount(String query) {
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public void showBottomSheetDialog(final int position) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        final View view = context.getLayoutInflater().inflate(R.layout.bottom_sheet, null, false);
        bottomSheetDialog.setContentView(view);

        // The sheet's parent exists only after setContentView, so the behavior lookup must follow
        // it.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        // Peek height is 200 dp converted to pixels; at density 2.0 that is 400 px.
        bottomSheetBehavior.setPeekHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));

        bottomSheetDialog.show();

        CardView cardViewCopyFile = view.findViewById(R.id.cvCopy);
        cardViewCopyFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean copied = copyFileToDownloads(position);
                bottomSheetDialog.dismiss();
                Toast.makeText(context, copied ? "Copied" : "Copy failed", Toast.LENGTH_SHORT).show();
            }
        });

        CardView cardViewDeleteFile = view.findViewById(R.id.cvDelete);
        cardViewDeleteFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFile(position);
                bottomSheetDialog.dismiss();
                Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the file at the row's url, which is the local path for downloaded rows, to
     * Download/<title>.mp3 on external storage. The copy is skipped when the target exists or
     * resolves outside Download, yet true is still returned. Any exception, such as a null url,
     * gives false.
     */
    public boolean copyFileToDownloads(int position) {
        try {
            File file = new File(audioFiles.get(position).getUrl());
            File downloads = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Download");
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + audioFiles.get(position).getTitle() +".mp3");
            if(!directory.exists() && isInsideDirectory(downloads, directory)){
                FileUtils.copyFile(file.getAbsolutePath(), directory.getAbsolutePath());
            }
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the private file named by the title, then marks the row hidden and not offline both
     * in the database and in memory, and redraws it. Only IllegalStateException is caught.
     */
    public void deleteFile(int position) {
        try {
            File directory = new File(context.getFilesDir(), audioFiles.get(position).getTitle());
            if (directory.exists() && isInsideDirectory(context.getFilesDir(), directory)) {
                directory.delete();
            }
            ContentValues values = new ContentValues();
            values.put("hidden", 1);
            values.put("offline", 0);
            database.update("files", values, "id=?", new String[]{"" + audioFiles.get(position).getFilesId()});
            audioFiles.get(position).setIsHidden(1);
            audioFiles.get(position).setIsOffline(0);
            audioFilesAdapter.notifyItemChanged(position);
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops a sibling prefix from matching: base /a/files does not contain /a/files2/x. The base
     * itself also returns false. IOException gives false.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public void showToast(final String message) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the handle opened in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }

    /**
     * Downloads one file: doInBackground streams it to private storage, onProgressUpdate moves the
     * percentage bar, and onPostExecute finishes or reports failure. position must be set before
     * execute.
     */
    public class DownloadFile extends AsyncTask<Files, Float, String> {

        /**
         * Set in doInBackground and read in onPostExecute to identify the finished file.
         */
        Files audioFile;
        int position;

        @Override
        protected String doInBackground(Files... files) {
            try {
                audioFile = files[0];
                // connect() is used only to read the content length; url.openStream opens a second
                // connection for the data itself.
                URL url = new URL(audioFile.getUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // used to report download progress as a percentage
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // MODE_PRIVATE replaces any existing file with the same title in the app's files
                // folder.
                OutputStream output = context.openFileOutput(audioFile.getTitle(), Context.MODE_PRIVATE);
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                // Progress uses long division before the float conversion, so it moves in whole
                // percents: 512000 of 1024000 bytes gives 50. An unknown length of -1 makes it
                // negative.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    float percentage = (100 * total / fileLength);
                    // writing data to file
                    output.write(data, 0, count);
                    publishProgress(percentage);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // The title is returned as the non-null success marker for onPostExecute.
                return audioFile.getTitle();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // openFileOutput refuses a title holding a path separator.
                e.printStackTrace();
            }
            // Reached after any caught error, which onPostExecute treats as a failed download.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // doInBackground catches its errors and returns null, so a failed download only
            // clears the download flag and says so.
            if (s != null) {
                postDownloadOperations(audioFile, position);
            } else {
                isFileDownloading = false;
                Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
            }
            // The bar is hidden whether the download succeeded or failed.
            if (roundCornerProgressBar != null) {
                roundCornerProgressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Runs on the main thread before doInBackground; swaps the row's spinner for the
         * percentage bar, with a maximum of 100.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, "Download Started", Toast.LENGTH_SHORT).show();
            if (downloadProgress != null) {
                downloadProgress.setVisibility(View.GONE);
            }
            if (roundCornerProgressBar != null) {
                roundCornerProgressBar.setVisibility(View.VISIBLE);
                roundCornerProgressBar.setMax(100);
            }
        }

        /**
         * Runs on the main thread with the latest published percentage.
         */
        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            if (roundCornerProgressBar != null) {
                roundCornerProgressBar.setProgress(values[0]);
            }
        }
    }
}
