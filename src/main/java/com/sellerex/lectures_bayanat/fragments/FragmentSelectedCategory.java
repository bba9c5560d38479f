/*
 * Shows one level of child categories as an expandable list built from a query passed in its
 * arguments, and opens either the next level or a category's file stream on click.
 * openSelectedCategory is the shared entry point. It counts the file rows under the category's
 * children: when there are none, it hands a file query and a count query to
 * AudioPlayerActivity.showStreamFragment. Otherwise it stores the child-category query under
 * "query" in a new instance and puts that instance into flContainer on the back stack.
 * onCreateView runs the stored query through getCategories, attaches children with getChild and
 * registers this fragment as the adapter's listener, so each click passes through the same routine
 * again.
 */
package com.sellerex.lectures_bayanat.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.adapter.MultiTypeCategoryAdapter;
import com.sellerex.lectures_bayanat.database.DbHelper;
import com.sellerex.lectures_bayanat.listeners.OnCategoryChildClickListener;
import com.sellerex.lectures_bayanat.model.Categories;
import com.sellerex.lectures_bayanat.model.SubCategories;
import com.sellerex.lectures_bayanat.player.AudioPlayerActivity;
import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectedCategory extends Fragment implements OnCategoryChildClickListener, OnGroupClickListener {
    Unbinder unbinder;
    @BindView(R.id.rvCategory)
    RecyclerView rvCategory;

    AdView mAdview;

    /**
     * Counts ad retries across the fragment's life; the failure handler allows three of them.
     */
    private int loadCount = 0;

    SQLiteDatabase db;


    ArrayList<SubCategories> subCategories;
    List<Categories> categories;

    RecyclerView.LayoutManager linearLayoutManager;
    MultiTypeCategoryAdapter multiTypeCategoryAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        MobileAds.initialize(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        unbinder = ButterKnife.bind(this, view);

        mAdview = view.findViewById(R.id.adViewCategory);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);
        mAdview.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                mAdview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // retry a limited number of times
                if (loadCount < 3) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdview.loadAd(adRequest);
                    loadCount++;
                }
            }

        });


        db = DbHelper.getInstance(getActivity()).getReadableDatabase();
        // The query comes from the arguments written by openSelectedCategory. Its columns must be
        // id, title, parent_id and child_count in that order, because getCategories reads indexes
        // 0 and 1 and the child_count column.
        String query = getArguments().getString("query");
        subCategories = new ArrayList<>();
        categories = new ArrayList<>();

        // Fills categories before the adapter below receives the list.
        getCategories(query);

        linearLayoutManager = new LinearLayoutManager(getActivity());

        rvCategory.setLayoutManager(linearLayoutManager);

        multiTypeCategoryAdapter = new MultiTypeCategoryAdapter(db, categories);
        rvCategory.setAdapter(multiTypeCategoryAdapter);
        multiTypeCategoryAdapter.setOnCategoryChildClickListener(this);
        multiTypeCategoryAdapter.setOnGroupClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The action bar title is cleared once the view exists, whereas FragmentCategory sets its
     * title inside onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AudioPlayerActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void getCategories(String query) {

        // moveToNext starts from before the first row, so it visits each row once and an empty
        // result adds nothing.
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext()) {
            // Each group issues one more query through getChild for its children that have files.
            categories.add(new Categories(c.getString(1), getChild(c.getInt(0)), c.getInt(0), c.getInt(c.getColumnIndex("child_count"))));

        }
        c.close();

    }


    /**
     * Returns the direct children of id that have at least one row in category_files, as
     * SubCategories(id, parent id, title); children without files are left out.
     */
    private ArrayList<SubCategories> getChild(int id) {
        ArrayList<SubCategories> children = new ArrayList<>();

        String query = "select distinct category_files.category_id as id,categories.title,categories.parent_id from category_files left join  categories on category_id = categories.id where parent_id = "
                + id;

        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext()) {
            children.add(new SubCategories(c.getInt(0), c.getInt(2), c.getString(1)));
        }
        c.close();
        return children;
    }

    // Shows the files of a leaf category, otherwise opens a new list with its sub categories
    static void openSelectedCategory(Fragment fragment, SQLiteDatabase db, String id) {
        FragmentManager fm;

        // Same column shape as the top-level query in FragmentCategory, limited to the children of
        // id, so a new instance can pass it straight to getCategories.
        String query = "select distinct category_files.category_id as id,categories.title,categories.parent_id,(select count() from categories as child_categories where child_categories.parent_id = categories.id) as child_count from category_files left join  categories on category_id = categories.id where parent_id ="
                + id;
        // Zero file rows under the children means a leaf, which shows its files; any other count
        // opens a new list level.
        if (getCategoryItemCount(db, id) == 0) {
            // Unlike FragmentCategory's file query, this one does not select users.image, and the
            // stream is opened with an empty title.
            String queryFiles = "SELECT files.* , users.name FROM category_files LEFT JOIN files ON files.id = category_files.file_id LEFT JOIN users ON users.id = files.user_id WHERE hidden = 0 and category_id = "
                    + id + " ORDER BY updated_at DESC LIMIT ";
            String countQuery = "select count() from category_files where category_id = " + id;
            ((AudioPlayerActivity) fragment.getActivity()).showStreamFragment(queryFiles, "", countQuery, id, false);
        } else {
            // Uses the calling fragment's manager. The new level replaces whatever is in
            // flContainer, and the back-stack entry lets Back return to the previous level.
            fm = fragment.getFragmentManager();
            FragmentSelectedCategory selectedCategory = new FragmentSelectedCategory();
            Bundle bundle = new Bundle();
            bundle.putString("query", query);
            selectedCategory.setArguments(bundle);
            fm.beginTransaction()
                    .addToBackStack("")
                    .replace(R.id.flContainer, selectedCategory, "SELECTED CATEGORY").commit();
        }


    }

    /**
     * Counts rows in category_files whose category has parent id, which means file rows rather
     * than distinct children. Example: children with 3 files and with 0 files give 3. The single
     * aggregate row is read under moveToNext, and the count stays 0 if no row comes back.
     */
    private static int getCategoryItemCount(SQLiteDatabase db, String id) {

        String query = "select count( category_files.category_id) as cat_count from category_files left join  categories on category_id = categories.id where parent_id ="
                + id;
        Cursor c = db.rawQuery(query, null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(c.getColumnIndex("cat_count"));
        }
        c.close();
        return count;

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fragment kept on the back stack and recreated without its view has no adapter.
        if (multiTypeCategoryAdapter != null) {
            multiTypeCategoryAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, so the adapter exists when its expand state is restored.
        multiTypeCategoryAdapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCategoryChildClick(View v, int position) {
        // The id comes from the clicked row's text, and openSelectedCategory then either streams
        // that category's files or pushes another level.
        String catId = ((TextView) linearLayoutManager.findViewByPosition(position).findViewById(R.id.tvSubCategoryId)).getText().toString();
        openSelectedCategory(this, db, catId);
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        String catId = ((TextView) linearLayoutManager.findViewByPosition(flatPos).findViewById(R.id.tvCategoryId)).getText().toString();
        String catName = ((TextView) linearLayoutManager.findViewByPosition(flatPos).findViewById(R.id.tvCategoryName)).getText().toString();
        boolean empty = false;

        // Decides by the database count of file rows under the category's children, whereas
        // FragmentCategory uses the child count shown in the row.
        if (getCategoryItemCount(db, catId) == 0) {
            empty = true;
            String query = "SELECT files.* , users.name FROM category_files LEFT JOIN files ON files.id = category_files.file_id LEFT JOIN users ON users.id = files.user_id WHERE hidden = 0 and category_id = "
                    + catId + " ORDER BY updated_at DESC LIMIT ";
            String countQuery = "select count() from category_files where category_id = " + catId;
            ((AudioPlayerActivity) getActivity()).showStreamFragment(query, catName, countQuery, catId, false);

        }
        // True only when the stream was opened for a category with no child file rows.
        return empty;
    }
}
