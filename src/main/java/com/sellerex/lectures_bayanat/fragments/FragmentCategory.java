/*
 * Shows the top-level categories that have files as an expandable list under a banner ad, and
 * sends each click either to a category's file stream or to a deeper category list. onCreateView
 * reads the groups from the readable database into the categories list, attaching each group's
 * children through getChild. It then hands that list and the database to MultiTypeCategoryAdapter
 * and registers this fragment as both the group and the child click listener. A group click opens
 * the stream through AudioPlayerActivity when the row shows a child count of zero; a child click
 * goes to FragmentSelectedCategory.openSelectedCategory. The database is opened in onCreateView
 * and closed in onDestroy, so every query here runs only while a view exists.
 */
package com.sellerex.lectures_bayanat.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class FragmentCategory extends Fragment implements OnCategoryChildClickListener, OnGroupClickListener {
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.rvCategory)
    RecyclerView rvCategory;

    AdView mAdview;

    /**
     * Counts ad retries after failed loads; it is not reset when the view is recreated, so the
     * three-retry limit covers the whole life of this fragment instance.
     */
    private int loadCount = 0;
    private int reloadCount;

    /**
     * Readable database from the DbHelper instance, opened in onCreateView and closed in
     * onDestroy; the adapter and the click handlers use the same handle.
     */
    SQLiteDatabase db;


    ArrayList<SubCategories> subCategories;
    List<Categories> categories;

    RecyclerView.LayoutManager linearLayoutManager;
    MultiTypeCategoryAdapter multiTypeCategoryAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Initializes the ads SDK with the string resource before any view of this fragment
        // requests an ad.
        MobileAds.initialize(getActivity(), getString(R.string.ad_unit_id));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // Binding must come before rvCategory is used below, because the field is null until then.
        unbinder = ButterKnife.bind(this, view);
        ((AudioPlayerActivity) getActivity()).getSupportActionBar().setTitle("Categories");

        // The ad view is looked up directly rather than through a ButterKnife binding.
        mAdview = view.findViewById(R.id.adViewCategory);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);
        // The ad view becomes visible only once a load succeeds; a failed load triggers another
        // request.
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
                    // The increment comes after the request, so checks at 0, 1 and 2 allow three
                    // retries, which makes four requests in all with the first.
                    loadCount++;
                }
            }

        });


        db = DbHelper.getInstance(getActivity()).getReadableDatabase();
        subCategories = new ArrayList<>();
        categories = new ArrayList<>();

        // Fills categories before the adapter is built, because the adapter receives this same
        // list object.
        getCategories();


        linearLayoutManager = new LinearLayoutManager(getActivity());

        rvCategory.setLayoutManager(linearLayoutManager);

        multiTypeCategoryAdapter = new MultiTypeCategoryAdapter(db, categories);
        rvCategory.setAdapter(multiTypeCategoryAdapter);
        multiTypeCategoryAdapter.setOnCategoryChildClickListener(this);
        multiTypeCategoryAdapter.setOnGroupClickListener(this);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears rvCategory through the binding; calling unbind a second time on the same binding
        // throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database is closed only when the fragment itself is destroyed, so click handlers
        // that query db keep working for as long as a view exists.
        db.close();
    }

    // Loads the top-level categories that have files, with their number of child categories
    private void getCategories() {
        // Takes the distinct category ids that occur in category_files and joins their titles. It
        // keeps only rows whose parent_id is SQL null or the text 'null'. child_count counts every
        // category with that parent, including those without files. The column order id, title,
        // parent_id is read by index below.
        String query = "select distinct category_files.category_id as id,categories.title,categories.parent_id,(select count() from categories as child_categories where child_categories.parent_id = categories.id) as child_count from category_files left join  categories on category_id = categories.id WHERE parent_id = 'null' or parent_id  is null ";

        Cursor c = db.rawQuery(query, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run and the list stays empty.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Each group runs one extra query through getChild; its arguments are title, children,
            // id and child_count.
            categories.add(new Categories(c.getString(1), getChild(c.getInt(0)), c.getInt(0), c.getInt(c.getColumnIndex("child_count"))));
            c.moveToNext();
        }
        c.close();
    }


    /**
     * Returns the direct children of id that have at least one row in category_files, each as
     * SubCategories(id, parent id, title), or an empty list. Children without files are skipped,
     * so a group with three children of which one has files gets child_count 3 but a single child
     * entry.
     */
    private ArrayList<SubCategories> getChild(int id) {
        ArrayList<SubCategories> children = new ArrayList<>();
        String query = "select distinct category_files.category_id as id,categories.title,categories.parent_id from category_files left join  categories on category_id = categories.id where parent_id = "
                + id;
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            children.add(new SubCategories(c.getInt(0), c.getInt(2), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return children;
    }

    /**
     * count() without grouping always yields one row, so moveToFirst succeeds and the count is 0
     * when id has no children.
     */
    private int getCategoryItemCount(String id) {

        String query = "select count() as cat_count from categories  where parent_id =" + id;
        Cursor c = db.rawQuery(query, null);
        int count;
        c.moveToFirst();
        count = c.getInt(c.getColumnIndex("cat_count"));

        c.close();

        return count;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the adapter's expand state with the fragment state.
        // A fragment kept on the back stack and recreated without its view has no adapter.
        if (multiTypeCategoryAdapter != null) {
            multiTypeCategoryAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView has created the adapter, and restores its expand state from the
        // saved bundle.
        multiTypeCategoryAdapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCategoryChildClick(View v, int position) {
        // Reads the category id from the clicked row's tvSubCategoryId text rather than from the
        // model list, so the row at that position must be laid out.
        String catId = ((TextView) linearLayoutManager.findViewByPosition(position).findViewById(R.id.tvSubCategoryId)).getText().toString();
        // A child whose own children have files opens the next level, a leaf opens its files.
        FragmentSelectedCategory.openSelectedCategory(this, db, catId);
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        // Id and name are read from the on-screen group row's text views.
        String catId = ((TextView) linearLayoutManager.findViewByPosition(flatPos).findViewById(R.id.tvCategoryId)).getText().toString();
        String catName = ((TextView) linearLayoutManager.findViewByPosition(flatPos).findViewById(R.id.tvCategoryName)).getText().toString();
        boolean empty = false;

        // a category without children opens its files directly
        if (Integer.parseInt(((TextView) linearLayoutManager.findViewByPosition(flatPos).findViewById(R.id.tvCategoryCount)).getText().toString()) == 0) {
            empty = true;
            // The file query is passed without a limit value, together with a count query over the
            // same category's file rows, to showStreamFragment.
            String query = "SELECT files.* , users.name , users.image FROM category_files LEFT JOIN files ON files.id = category_files.file_id LEFT JOIN users ON users.id = files.user_id WHERE hidden = 0 and category_id = "
                    + catId + " ORDER BY updated_at DESC LIMIT ";
            String countQuery = "select count() from category_files where category_id = " + catId;
            ((AudioPlayerActivity) getActivity()).showStreamFragment(query, catName, countQuery, catId, false);

        }
        // Returns true only when the group had no children and the stream was opened, and false
        // otherwise.
        return empty;
    }
}
