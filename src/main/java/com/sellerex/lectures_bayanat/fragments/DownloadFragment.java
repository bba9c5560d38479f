/*
 * Lists the audio files marked offline in the local database, lets the user play, pause and switch
 * between them, and offers copy to Downloads and delete through a bottom sheet. onCreateView binds
 * the views, loads a banner and an interstitial ad, then fills the list from getAudioFiles. Row
 * clicks arrive through OnItemClickListeners. play updates the shared fields isAudioPlaying,
 * listItemPosition, resume and mediaAction, restyles visible rows and forwards the list, action
 * and position to the registered OnDownloadFragmentClickListener. getAudioFiles opens the database
 * handle that deleteFile uses and onDestroy closes.
 */
package com.sellerex.lectures_bayanat.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.adapter.AudioFilesAdapter;
import com.sellerex.lectures_bayanat.database.DbHelper;
import com.sellerex.lectures_bayanat.database.DbTables;
import com.sellerex.lectures_bayanat.listeners.OnDownloadFragmentClickListener;
import com.sellerex.lectures_bayanat.listeners.OnItemClickListeners;
import com.sellerex.lectures_bayanat.model.Files;
import com.sellerex.lectures_bayanat.player.AudioPlayerActivity;
import com.sellerex.lectures_bayanat.ui.DetailsDialog;
import com.sellerex.lectures_bayanat.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Download Audio Files
 */
public class DownloadFragment extends Fragment implements OnItemClickListeners {
    @BindView(R.id.rvDownload)
    RecyclerView recyclerView;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    /**
     * Shared by the adapter and every click handler; the positions passed to the handlers index
     * into this list.
     */
    private ArrayList<Files> audioFiles;
    AudioFilesAdapter audioFilesAdapter;
    RecyclerView.LayoutManager downloadLayoutManager;
    SQLiteDatabase database;
    /**
     * Last action chosen (play, resume, pause or stop); only play sends it to the listener.
     */
    private String mediaAction;
    /**
     * True while the row at listItemPosition counts as playing; play uses it to choose between
     * starting, pausing and switching.
     */
    private boolean isAudioPlaying = false;
    /**
     * Row currently styled as active; the icon helpers touch only this row, and only while it is
     * on screen.
     */
    private int listItemPosition = 0;
    /**
     * Set by a pause so that tapping the same row again sends resume instead of play.
     */
    private boolean resume = false;
    AdView mAdview;
    /**
     * Counts banner reload attempts after failures; it is never reset, so the cap holds for the
     * life of this fragment instance.
     */
    private int loadCount = 0;
    OnDownloadFragmentClickListener onDownloadFragmentClickListener;
    InterstitialAd mInterstitialAd;
    Unbinder unbinder;

    public void setOnDownloadFragmentClickListener(OnDownloadFragmentClickListener onDownloadFragmentClickListener) {
        this.onDownloadFragmentClickListener = onDownloadFragmentClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        MobileAds.initialize(getActivity(), getString(R.string.ad_unit_id));


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_fragment, container, false);

        unbinder= ButterKnife.bind(this, view);
        ((AudioPlayerActivity)getActivity()).getSupportActionBar().setTitle("Downloaded");
        mAdview = view.findViewById(R.id.adViewDownload);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);
        mAdview.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Allows three reloads: loadCount goes 0, 1, 2 with a reload each time, and at 3
                // further failures are ignored.
                if (loadCount <3) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdview.loadAd(adRequest);
                    loadCount +=1;

                }
            }
        });

        mInterstitialAd = new InterstitialAd(getActivity());

        mInterstitialAd.setAdUnitId(getString(R.string.sub_category_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        //Initialize list
        audioFiles = new ArrayList<>();

        // getAudioFiles appends into the audioFiles field and returns that same list, so the field
        // must already hold a list here.
        audioFiles = getAudioFiles();
        // The empty view is only shown here, never hidden, because the list is filled once per
        // view.
        if (audioFiles.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        }
        audioFilesAdapter = new AudioFilesAdapter(getActivity(), audioFiles);
        downloadLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(downloadLayoutManager);
        recyclerView.setAdapter(audioFilesAdapter);
        audioFilesAdapter.setOnItemClickListeners(this);

        return view;

    }

    /**
     * Selects every files row with offline = 1, left-joined to users so that a file without a
     * matching user still appears, with a null name and image.
     */
    public ArrayList<Files> getAudioFiles() {
        // Also keeps the writable handle in database, which deleteFile and onDestroy depend on.
        database = DbHelper.getInstance(getActivity()).getWritableDatabase();
        Cursor cursor = database.rawQuery("select files.* , users.name , users.image from " + DbTables.Files.TABLE_NAME + " left join " + DbTables.Users.TABLE_NAME + " on " + DbTables.Users.TABLE_NAME + "." + DbTables.Users.USER_ID + " = " + DbTables.Files.TABLE_NAME + "." + DbTables.Files.USER_ID + " where " + DbTables.Files.TABLE_NAME + "." + DbTables.Files.OFFLINE + " = 1", null);
        while (cursor.moveToNext()) {
            Files files = new Files();
            // files.* columns come first in the result, so the Files position constants address
            // them directly; name and image are looked up by column name instead.
            files.setFilesId(cursor.getInt(DbTables.Files.filesId));
            files.setUserId(cursor.getInt(DbTables.Files.userId));
            files.setUserName(cursor.getString(cursor.getColumnIndex(DbTables.Users.USER_NAME)));
            files.setTitle(cursor.getString(DbTables.Files.title));
            files.setUrl(cursor.getString(DbTables.Files.url));
            files.setSize(cursor.getString(DbTables.Files.size));
            files.setIsFavourite(cursor.getInt(DbTables.Files.isFavourite));
            files.setType(cursor.getString(DbTables.Files.type));
            files.setLength(cursor.getString(DbTables.Files.length));
            files.setLanguage(cursor.getString(DbTables.Files.language));
            files.setIsOffline(cursor.getInt(DbTables.Files.isOffline));
            files.setImage(cursor.getString(cursor.getColumnIndex(DbTables.Users.USER_IMAGE)));
            files.setViews(cursor.getInt(DbTables.Files.views));
            files.setDateCreated(cursor.getString(DbTables.Files.dateCreated));
            files.setDateUpdated(cursor.getString(DbTables.Files.updatedAt));
            audioFiles.add(files);

        }

        cursor.close();

        return audioFiles;
    }

    /**
     * Check if the connection is active
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager;
        boolean connected;
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Online means mobile or Wi-Fi is connected or connecting; each network type is
            // null-checked before isConnectedOrConnecting is called.
            connected = (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) || (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting());
            return connected;
        }

        return false;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onDownloadClick(View view, int position) {

    }

    @Override
    public void onDetailsClick(View view, int position) {
        DetailsDialog detailsDialog = new DetailsDialog();
        Bundle args = new Bundle();
        // The Files object travels as a Serializable argument under the key audioFile.
        args.putSerializable("audioFile", audioFiles.get(position));
        detailsDialog.setArguments(args);
        detailsDialog.show(getFragmentManager(), "DETAILS");
    }

    @Override
    public void onPlayClick(View view, int position) {
        play(position);
    }

    @Override
    public void onCopyClick(View view, int position) {
        showBottomSheetDialog(position);
    }

    /**
     * Picks one of three cases: not playing starts or resumes, playing the same row pauses,
     * playing another row switches. Example: tap row 2 sends play, tap row 2 sends pause and sets
     * resume, tap row 2 sends resume, tap row 5 restores row 2's play icon and sends play for row
     * 5.
     */
    public void play (int position) {
        if (!isAudioPlaying) {
            isAudioPlaying = true;



            // findViewByPosition returns null for rows scrolled off screen, so the spinner is only
            // shown on a visible row.
            if (downloadLayoutManager.findViewByPosition(position) != null) {
                downloadLayoutManager.findViewByPosition(position).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

            }

            // resume applies only to the row that was paused; any other row in this branch starts
            // fresh with play.
            if (resume && listItemPosition == position) {


                mediaAction = "resume";


            } else {
                listItemPosition = position;


                mediaAction = "play";
            }

            setPauseIcon();




        } else if (isAudioPlaying && listItemPosition == position) {

            // listItemPosition is kept and resume is set so that the next tap on this row resumes
            // rather than restarts.
            mediaAction = "pause";
            resume = true;
            isAudioPlaying = false;
            listItemPosition = position;

            if (downloadLayoutManager.findViewByPosition(listItemPosition) != null) {
                downloadLayoutManager.findViewByPosition(position).findViewById(R.id.progressBar).setVisibility(View.GONE);

            }
            setPlayIcon();


        } else if (listItemPosition != position) {

            // The old row must be restyled before listItemPosition moves, because both icon
            // helpers act on the current listItemPosition.
            setPlayIcon();
            listItemPosition = position;
            mediaAction = "play";

            if (downloadLayoutManager.findViewByPosition(listItemPosition) != null) {
                downloadLayoutManager.findViewByPosition(position).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

            }

            setPauseIcon();


            isAudioPlaying = true;

        }

        // Sends the whole list plus the position so the receiver can pick the file; nothing is
        // sent if no listener is registered.
        if (onDownloadFragmentClickListener != null) {
            onDownloadFragmentClickListener.onDownloadFragmentClick(audioFiles, mediaAction, position);
        }
    }

    /**
     * Bold title and pause icon mark the active row; an off-screen row is left unchanged.
     */
    public void setPauseIcon() {
        if (downloadLayoutManager.findViewByPosition(listItemPosition) != null) {
            ((TextView) downloadLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.tvTitle)).setTypeface(null, Typeface.BOLD);
            ((ImageView) downloadLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.rvPlayButton)).setImageResource(R.drawable.pause_circle_36dp);
        }
    }

    /**
     * Unlike setPauseIcon, this also hides the row's spinner.
     */
    public void setPlayIcon() {
        if (downloadLayoutManager.findViewByPosition(listItemPosition) != null) {
            ((TextView) downloadLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.tvTitle)).setTypeface(null, Typeface.NORMAL);
            downloadLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.progressBar).setVisibility(View.GONE);
            ((ImageView) downloadLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.rvPlayButton)).setImageResource(R.drawable.play_circle_36dp);


        }
    }

    /**
     * prepared true hides the spinner on the active row and false shows it, again only if that row
     * is visible.
     */
    @Override
    public void hideProgressBar (boolean prepared) {

        if (downloadLayoutManager.findViewByPosition(listItemPosition) != null) {
            if (prepared) {
                downloadLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.progressBar).setVisibility(View.GONE);
            } else {
                downloadLayoutManager.findViewByPosition(listItemPosition).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * These parameterless handlers only change mediaAction and row styling; they do not call the
     * listener, and apart from onStopClick they leave isAudioPlaying unchanged.
     */
    public void onPlayClick() {
        mediaAction = "resume";

        setPauseIcon();
    }

    public void onPauseClick() {
        mediaAction = "pause";
        setPlayIcon();
    }

    public void onStopClick() {
        mediaAction = "stop";
        isAudioPlaying = false;
        setPlayIcon();
    }
    /**
     *
     * Play the next file
     */
    public void onNextClick() {
        // The old row goes back to the play icon first, then the highlight moves down one; from
        // row 3 the pause icon moves to row 4.
        setPlayIcon();
        listItemPosition +=1;

        setPauseIcon();

        mediaAction = "play";



    }
    /**
     *
     * Play the previous file
     */
    public void onPreviousClick() {
        // Acts only when the list holds at least two files; from row 1 the pause icon moves to row
        // 0.
        if (audioFiles.size() > 1) {
            setPlayIcon();
            listItemPosition -=1;

            setPauseIcon();

            mediaAction = "play";

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets recyclerView and tvEmpty to null, so code that touches them must not run
        // after this.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in getAudioFiles; it outlives the view and is released only
        // when the fragment is destroyed.
        database.close();
    }

    public void showBottomSheetDialog(final int position) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null, false);
        bottomSheetDialog.setContentView(view);
        // The content view gets its parent only after setContentView, so the behavior lookup must
        // come after that call.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        // Converts 200 dp to pixels for the screen density; at density 2.0 this gives 400 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        bottomSheetBehavior.setPeekHeight(height);

        bottomSheetDialog.show();

        view.findViewById(R.id.cvCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns true even when the target already existed and nothing was copied, so the
                // toast then still says Copied.
                boolean copied = copyFileToDownloads(position);
                bottomSheetDialog.dismiss();
                Toast.makeText(getActivity(), copied ? "Copied" : "Copy failed", Toast.LENGTH_SHORT).show();

            }
        });

        view.findViewById(R.id.cvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFile(position);
                bottomSheetDialog.dismiss();
                // Shows Deleted whatever happened, because deleteFile catches its own exceptions.
                Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Target is Download/<title>.mp3 under external storage, with the stored url used as the
     * source path. An existing target is not overwritten, and false comes back only when an
     * exception is thrown.
     */
    public boolean copyFileToDownloads(int position) {
        try {
            File file = new File(audioFiles.get(position).getUrl());
            File downloads = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + audioFiles.get(position).getTitle() + ".mp3");
            if (!downloads.exists()) {
                FileUtils.copyFile(file.getAbsolutePath(), downloads.getAbsolutePath());
            }
            // The interstitial is loaded once in onCreateView and shown only if that load has
            // finished.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deleteFile(int position) {
        try {

            // Removes a file named by the title from app-internal storage, then keeps the database
            // row but marks it hidden and no longer offline.
            File file = new File(getActivity().getFilesDir(), audioFiles.get(position).getTitle());
            if (file.exists()) {
                file.delete();
            }
            ContentValues contentValues = new ContentValues();

            contentValues.put(DbTables.Files.IS_HIDDEN, 1);
            contentValues.put(DbTables.Files.OFFLINE, 0);
            // Matches the row by id, passed as a string selection argument.
            database.update(DbTables.Files.TABLE_NAME, contentValues, DbTables.Files.FILES_ID + "=?", new String[] {"" + audioFiles.get(position).getFilesId()});
            // Removes the object, then notifies the adapter at the same position, so later rows
            // shift up by one.
            audioFiles.remove(audioFiles.get(position));
            audioFilesAdapter.notifyItemRemoved(position);
            if (audioFiles.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            }
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }


}
