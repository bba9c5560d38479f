/*
 * Shows the speakers stored in the users table as soon as the screen is built, then fetches them
 * from the server on a background task. The task writes each fetched speaker into the same table
 * and the list is rebuilt from the table, so the screen always shows stored rows rather than the
 * raw response. One database handle is taken when the view is created and released in onDestroy.
 */
package com.sellerex.lectures_bayanat.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.adapter.SpeakersAdapter;
import com.sellerex.lectures_bayanat.apicalls.SpeakersAPICalls;
import com.sellerex.lectures_bayanat.database.DbHelper;
import com.sellerex.lectures_bayanat.database.DbTables;
import com.sellerex.lectures_bayanat.model.Users;
import com.sellerex.lectures_bayanat.player.AudioPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the speakers of the users table at once, then refreshes them from the server. Tapping one
 * opens that speaker's lectures.
 */
public class FragmentSpeakers extends Fragment {
    @BindView(R.id.rvCategory)
    RecyclerView rvSpeakers;

    Unbinder unbinder;
    SQLiteDatabase db;
    SpeakersAdapter speakersAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The category layout is reused here, which is why the list is bound through
        // R.id.rvCategory.
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        unbinder = ButterKnife.bind(this, view);
        ((AudioPlayerActivity) getActivity()).getSupportActionBar().setTitle("Speakers");

        // Adds a reference of its own (see DbHelper); it is held across view recreation and
        // released only in onDestroy.
        db = DbHelper.getInstance(getActivity()).getWritableDatabase();
        // Filled from the table first, so stored speakers appear before the network answers; an
        // empty table gives an empty list.
        speakersAdapter = new SpeakersAdapter(getActivity(), getSpeakers());
        rvSpeakers.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSpeakers.setAdapter(speakersAdapter);

        new GrabSpeakers().execute();
        return view;
    }

    private List<Users> getSpeakers() {
        List<Users> speakers = new ArrayList<>();
        // select * returns columns in table order, and each getter below picks its column by the
        // position constants of DbTables.Users.
        Cursor c = db.rawQuery("select * from " + DbTables.Users.TABLE_NAME, null);
        while (c.moveToNext()) {
            speakers.add(new Users(c.getString(DbTables.Users.userId), c.getString(DbTables.Users.userName),
                    c.getString(DbTables.Users.userImage), c.getString(DbTables.Users.created_at),
                    c.getString(DbTables.Users.updated_at), c.getInt(DbTables.Users.speeches_count)));
        }
        c.close();
        return speakers;
    }

    /**
     * Fetches the speakers off the main thread, then stores them and shows the new list.
     */
    private class GrabSpeakers extends AsyncTask<Void, Void, List<Users>> {
        @Override
        protected List<Users> doInBackground(Void... voids) {
            // Runs on a worker thread; only the network fetch happens here, while every database
            // write waits for onPostExecute on the main thread.
            return new SpeakersAPICalls().getUpdates(getActivity());
        }

        @Override
        protected void onPostExecute(List<Users> speakers) {
            for (Users user : speakers) {
                // INSERT OR REPLACE overwrites a row that clashes on the primary key instead of
                // failing, so repeating the refresh does not stop at a speaker already stored.
                db.execSQL("INSERT OR REPLACE INTO users(id, name, image, created_at, updated_at, speeches_count) VALUES(?,?,?,?,?,?)",
                        new Object[]{user.getUserId(), user.getUserName(), user.getImage(), user.getCreatedAt(),
                                user.getUpdatedAt(), user.getSpeechesCount()});
            }
            // The adapter is given a fresh read of the table, which also keeps stored speakers the
            // server did not return.
            speakersAdapter.setSpeakers(getSpeakers());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the adapter and database handle are kept until onDestroy.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }
}
