/*
 * Shows one audio file's details in an alert dialog and lets the user toggle whether it is a
 * favourite or hidden, writing each change to the files table and swapping the matching icon.
 * onCreateDialog opens the database, binds the views, reads the Files object from the "audioFile"
 * argument and fills the views from it. Icon taps then go through onClick to the toggle or share
 * methods. Each database write also updates the in-memory audioFile flags, so the next tap takes
 * the opposite branch. onDestroyView unbinds the views and closes the database opened in
 * onCreateDialog.
 */
package com.sellerex.lectures_bayanat.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.database.DbHelper;
import com.sellerex.lectures_bayanat.model.Files;
import com.squareup.picasso.Picasso;

public class DetailsDialog extends DialogFragment {

    @BindView(R.id.ivSpeakerImage)
    ImageView ivSpeakerImage;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvSpeakerName)
    TextView tvSpeakerName;
    @BindView(R.id.ivReport)
    ImageView ivReport;
    @BindView(R.id.ivFavourite)
    ImageView ivFavourite;
    @BindView(R.id.ivHide)
    ImageView ivHide;
    @BindView(R.id.tvLangugae)
    TextView tvLanguage;
    @BindView(R.id.tvLength)
    TextView tvLength;
    @BindView(R.id.tvSize)
    TextView tvSize;
    @BindView(R.id.tvHide)
    TextView tvHide;

    /**
     * Read from the arguments in onCreateDialog; its zero or non-zero flags decide which branch
     * each toggle takes.
     */
    Files audioFile;
    Unbinder unbinder;
    /**
     * Opened in onCreateDialog and closed in onDestroyView, so the toggle and count methods work
     * only between those two calls.
     */
    private SQLiteDatabase database;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        database = DbHelper.getInstance(getActivity()).getWritableDatabase();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View myView = LayoutInflater.from(getActivity()).inflate(R.layout.details_dialog, null, false);

        // Binding must come before any view field is read below; it also attaches the click
        // handler to the three icons.
        unbinder = ButterKnife.bind(this, myView);

        // The caller must supply arguments holding a Files under "audioFile"; with no arguments
        // getArguments() is null and this line throws.
        audioFile = (Files) getArguments().getSerializable("audioFile");
        Picasso.get().load(audioFile.getImage()).into(ivSpeakerImage);

        // A zero flag means not a favourite and shows the outlined heart; any other value shows
        // the filled one.
        if (audioFile.getIsFavourite() == 0)
            Picasso.get().load(R.drawable.ic_favorite_border_black_48dp).into(ivFavourite);
        else Picasso.get().load(R.drawable.ic_favorite_black_48dp).into(ivFavourite);

        // The label names the action a tap would perform: "Hide" for a visible file, "Show" for a
        // hidden one.
        if (audioFile.getIsHidden() == 0) {
            Picasso.get().load(R.drawable.ic_visibility_off_black_48dp).into(ivHide);
            tvHide.setText("Hide");
        } else {
            Picasso.get().load(R.drawable.ic_visibility_black_48dp).into(ivHide);
            tvHide.setText("Show");
        }

        tvSpeakerName.setText(audioFile.getUserName());
        tvTitle.setText(audioFile.getTitle());
        // Appending "" passes a CharSequence; if a getter returns an int, setText(int) would
        // instead look it up as a string resource id.
        tvSize.setText(audioFile.getSize() + "");
        tvLength.setText(audioFile.getLength() + "");
        tvLanguage.setText(audioFile.getLanguage() + "");
        builder.setView(myView);
        return builder.create();
    }

    /**
     * Dispatches on the clicked view's id; a tap on the report icon goes to shareApp.
     */
    @OnClick({R.id.ivHide, R.id.ivFavourite, R.id.ivReport})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivReport:
                shareApp();
                break;
            case R.id.ivFavourite:
                makeFavourite();
                break;
            case R.id.ivHide:
                hideAudioFile();
                break;

        }
    }

    public void reportAudioFile() {
        Toast.makeText(getActivity(), "Report Submitted", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    public void makeFavourite() {
        if (audioFile.getIsFavourite() == 0) {
            // Marking a favourite stores the count plus one, not 1, which numbers it after every
            // current favourite. The count is taken before this row changes, so with two
            // favourites already stored, this row gets 3.
            Cursor cursor = database.rawQuery("UPDATE files SET is_fav = ? WHERE id = ? ", new String[]{"" + getFavouriteCount(), "" + audioFile.getFilesId()});
            // rawQuery runs its statement lazily, so moving the cursor is what actually executes
            // the UPDATE; closing it without moving would skip the write.
            cursor.moveToFirst();
            audioFile.setIsFavourite(1);
            cursor.close();
            Picasso.get().load(R.drawable.ic_favorite_black_48dp).into(ivFavourite);

        } else {
            // Resetting to 0 takes the row out of the is_fav > 0 count.
            Cursor cursor = database.rawQuery("UPDATE files SET is_fav = 0 WHERE id = ? ", new String[]{"" + audioFile.getFilesId()});
            cursor.moveToFirst();
            audioFile.setIsFavourite(0);
            cursor.close();
            Picasso.get().load(R.drawable.ic_favorite_border_black_48dp).into(ivFavourite);
        }
    }

    /**
     * Counts rows with a positive is_fav and adds one, so with no favourites it returns 1.
     */
    public int getFavouriteCount() {
        Cursor countCursor = database.rawQuery("SELECT COUNT() FROM files WHERE is_fav > 0", null);
        countCursor.moveToFirst();
        int result = countCursor.getInt(0);
        countCursor.close();
        return result + 1;
    }

    public void hideAudioFile() {
        if (audioFile.getIsHidden() == 0) {
            // Same numbering as favourites: the hidden value is the next number after the current
            // hidden count, for example 1 when nothing is hidden yet.
            Cursor cursor = database.rawQuery("UPDATE files SET hidden = ? WHERE id = ?", new String[]{"" + getHiddenCount(), "" + audioFile.getFilesId()});
            cursor.moveToFirst();
            audioFile.setIsHidden(1);
            cursor.close();
            Picasso.get().load(R.drawable.ic_visibility_black_48dp).into(ivHide);
            tvHide.setText("Show");
        } else {
            Cursor cursor = database.rawQuery("UPDATE files SET hidden = 0 WHERE id = ?", new String[]{"" + audioFile.getFilesId()});
            cursor.moveToFirst();
            audioFile.setIsHidden(0);
            cursor.close();
            Picasso.get().load(R.drawable.ic_visibility_off_black_48dp).into(ivHide);
            tvHide.setText("Hide");
        }
    }

    /**
     * Same as getFavouriteCount, but counts the hidden column.
     */
    public int getHiddenCount() {
        Cursor countCursor = database.rawQuery("SELECT COUNT() FROM files WHERE hidden > 0", null);
        countCursor.moveToFirst();
        int result = countCursor.getInt(0);
        countCursor.close();
        return result + 1;
    }

    /**
     * Sends a plain-text ACTION_SEND intent with a store page address built from this app's
     * package name, and the system lets the user pick the receiving app.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Closes the database opened in onCreateDialog, so no toggle can run after this.
        database.close();
    }
}
