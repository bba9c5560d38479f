/*
 * Shows a paged list of audio Files, with an optional loading footer at the end while more pages
 * are fetched. Callers grow the list with add or addAll, which notify the RecyclerView one item at
 * a time, and they bracket each fetch with addLoadingFooter and removeLoadingFooter. The footer is
 * an empty Files appended to the same list. The isLoadingAdded flag makes the last position report
 * the LOADING view type, so onBindViewHolder skips it. Taps on play, download and the row are
 * reported by adapter position to an OnItemClickListeners.
 */
package com.sellerex.lectures_bayanat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.listeners.OnItemClickListeners;
import com.sellerex.lectures_bayanat.model.Files;

import java.util.List;

public class PaginationAdapter extends RecyclerView.Adapter<PaginationAdapter.ViewHolder>{

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private Context context;
    private List<Files> audioFiles;
    private OnItemClickListeners onItemClickListeners;
    /**
     * True while the last list element is the footer placed by addLoadingFooter.
     */
    private boolean isLoadingAdded = false;

    public void setOnItemClickListeners(OnItemClickListeners onItemClickListeners) {
        this.onItemClickListeners = onItemClickListeners;
    }

    public PaginationAdapter(Context context, List<Files> audioFiles) {
        this.context = context;
        this.audioFiles = audioFiles;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType){

            case ITEM:
                LayoutInflater mInflater = LayoutInflater.from(context);
                View view = mInflater.inflate(R.layout.audio_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                break;
            case LOADING:
                // The footer reuses the row layout with its spinner shown; it is never bound.
                viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.audio_item, viewGroup, false));
                viewHolder.itemView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                break;
        }
        // Both branches build a ViewHolder, so the cast holds; a view type other than ITEM or
        // LOADING would return null.
        return (ViewHolder) viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        // Fetched before the type check, so the footer's empty Files is read but never shown.
        Files files = audioFiles.get(i);
        if(getItemViewType(i) == ITEM){

            if(i%2==1)
            {
                viewHolder.parentLayout.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
            }else if(i%2==0)
            {
                viewHolder.parentLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            }

            // Size is shown only for rows that are not offline, and cleared on offline ones. An
            // isOffline value other than 0 or 1 leaves the row unbound.
            if(files.getIsOffline() == 0){

                viewHolder.mDownload.setVisibility(View.VISIBLE);
                viewHolder.mTitle.setText(files.getTitle());
                viewHolder.mAuthor.setText(files.getUserName());
                viewHolder.mSize.setText("" + files.getSize());
            }else if(files.getIsOffline() == 1){
                viewHolder.mDownload.setVisibility(View.GONE);
                viewHolder.mTitle.setText(files.getTitle());
                viewHolder.mAuthor.setText(files.getUserName());
                viewHolder.mSize.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return audioFiles == null ? 0 : audioFiles.size();
    }

    @Override
    public int getItemViewType(int position) {

        // With five files plus the footer, the list size is 6, so only position 5 is LOADING; with
        // the flag off, every position is ITEM.
        return (position == audioFiles.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    private List<Files> getAudioFiles() {
        return audioFiles;
    }

    /*
    *
    * Item
    * */

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView mTitle, mAuthor, mSize;
        ImageView mPlay;
        LinearLayout mDownload;
        ProgressBar mPlayProgress, mDownloadProgress;
        ConstraintLayout parentLayout;

        ViewHolder(View itemView){
            super(itemView);

            mTitle = itemView.findViewById(R.id.tvTitle);
            mAuthor = itemView.findViewById(R.id.tvAuthor);
            mSize = itemView.findViewById(R.id.tvFileSize);
            mPlay = itemView.findViewById(R.id.rvPlayButton);
            mDownload = itemView.findViewById(R.id.lvDownload);
            parentLayout = itemView.findViewById(R.id.layout_parent);

            // Only the play handler checks for a missing listener; download and row taps call it
            // directly, so setOnItemClickListeners must come first. The position may be
            // RecyclerView.NO_POSITION while the row is being removed.
            mPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListeners != null)
                    {
                        int position = getAdapterPosition();
                        onItemClickListeners.onPlayClick(v, position);
                    }
                }
            });

            mDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    onItemClickListeners.onDownloadClick(v, position);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListeners.onDetailsClick(v, getAdapterPosition());
                }
            });
        }

    }

    /*
    *
    * Loading Data
    * */
    protected class LoadingVH extends RecyclerView.ViewHolder{

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /*
    *
    * Helper Methods
    * */

    public void add(Files file)
    {
        audioFiles.add(file);
        notifyItemInserted(audioFiles.size() - 1);
    }

    public void addAll(List<Files> audio)
    {
        // Inserts one by one, so each file gets its own notifyItemInserted. removeLoadingFooter
        // must run before the next page is added, because only the last position is treated as the
        // footer.
        for (Files file : audio)
            add(file);

    }

    public void remove(Files file)
    {
        // Found with indexOf, so Files.equals decides the match and only the first equal element
        // is removed; a file that is absent changes nothing.
        int position = audioFiles.indexOf(file);
        if (position > -1)
        {
            audioFiles.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear()
    {
        // Clears the footer flag, then removes rows from the front one at a time, each with its
        // own notifyItemRemoved, until getItemCount reaches 0.
        isLoadingAdded = false;
        while (getItemCount() > 0)
            remove(getItem(0));
    }

    public boolean isEmpty(){
        return getItemCount() == 0;
    }

    /**
     * Must follow the last real item of a page; the new empty Files becomes the LOADING row.
     */
    public void addLoadingFooter(){
        isLoadingAdded = true;
        add(new Files());
    }

    public void removeLoadingFooter(){

        isLoadingAdded = false;
        // Assumes a non-empty list whose last element is the footer; on an empty list, getItem(-1)
        // throws.
        int position = audioFiles.size() - 1;
        Files file = getItem(position);

        if (file != null){

            audioFiles.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Files getItem(int i) {
        return audioFiles.get(i);
    }
}
