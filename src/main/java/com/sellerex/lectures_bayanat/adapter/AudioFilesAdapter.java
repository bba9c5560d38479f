/*
 * Shows a list of audio Files as striped rows, each with a title, id, a speaker and language line,
 * and either a download control or a copy icon depending on the file's offline flag. The caller
 * supplies the list and an OnItemClickListeners. Taps on play, download, copy and the row itself
 * are turned into adapter positions and handed to that listener. Rows are read only from
 * audioFiles, so any method that swaps or grows that list changes what is drawn, but only
 * setFilter tells the RecyclerView to redraw.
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

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.listeners.OnItemClickListeners;
import com.sellerex.lectures_bayanat.model.Files;

import java.util.ArrayList;
import java.util.List;

public class AudioFilesAdapter extends RecyclerView.Adapter<AudioFilesAdapter.ViewHolder>{

    private OnItemClickListeners onItemClickListeners;

    private Context context;
    /**
     * The list that rows are read from; setAudioFiles, initAudioFiles and setFilter all act on it.
     */
    private List<Files> audioFiles;
    /**
     * Set to the same list as audioFiles by the constructor and by setAudioFiles; setFilter moves
     * the previously shown list here.
     */
    private List<Files> filteredAudioFiles;
    private int oldItemId;

    public void setOnItemClickListeners(OnItemClickListeners onItemClickListeners) {
        this.onItemClickListeners = onItemClickListeners;
    }

    public AudioFilesAdapter(Context context, List<Files> audioFiles) {
        this.context = context;
        this.audioFiles = audioFiles;
        this.filteredAudioFiles = audioFiles;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller must trigger a
     * refresh.
     */
    public void setAudioFiles(List<Files> files)
    {
        this.audioFiles = files;
        this.filteredAudioFiles = files;
    }

    /**
     * Appends each file not already present, judged by Files.equals through contains. For example,
     * with [A, B] held and [B, C] given, the list becomes [A, B, C]. Nothing is notified, and the
     * list held must be mutable.
     */
    public void initAudioFiles(List<Files> audio)
    {
        for (int i = 0; i < audio.size(); i++) {
            if (!this.audioFiles.contains(audio.get(i)))
                this.audioFiles.add(audio.get(i));
        }
    }

    @NonNull
    @Override
    public AudioFilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.audio_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioFilesAdapter.ViewHolder holder, int position) {
        Files files = audioFiles.get(position);
        // Parity gives alternating stripes: position 3 gives 3 % 2 == 1 and #FFF2F2F2, while
        // position 4 gives #FFFFFFFF.
        if(position%2==1)
        {
            holder.parentLayout.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        }else if(position%2==0)
        {
            holder.parentLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }

        // An offline value of 0 shows the download control and the size; 1 shows the copy icon
        // instead and leaves the size text as it was. Any other value leaves the row's text
        // unbound.
        if(files.getIsOffline() == 0){

            holder.mDownload.setVisibility(View.VISIBLE);
            holder.ivCopy.setVisibility(View.GONE);
            holder.mTitle.setText(files.getTitle());
            holder.mID.setText("" + files.getFilesId());
            holder.mAuthor.setText("Speaker: " + files.getUserName() + "\nLanguage: " + files.getLanguage());
            holder.mSize.setText("" + files.getSize());
        }else if(files.getIsOffline() == 1){
            holder.mDownload.setVisibility(View.GONE);
            holder.ivCopy.setVisibility(View.VISIBLE);
            holder.mTitle.setText(files.getTitle());
            holder.mID.setText("" + files.getFilesId());
            holder.mAuthor.setText("Speaker: " + files.getUserName() + "\nLanguage: " + files.getLanguage());
        }
    }

    @Override
    public int getItemCount() {
        return audioFiles.size();
    }

    /**
     * Keeps the current list in filteredAudioFiles, then shows a fresh copy of the given files, so
     * later edits to the argument do not reach the adapter.
     */
    public void setFilter(List<Files> files)
    {
        filteredAudioFiles = audioFiles;
        audioFiles = new ArrayList<>();
        audioFiles.addAll(files);
        notifyDataSetChanged();
    }

    // Each position gets its own view type, so rows are never recycled across positions
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView mTitle, mAuthor, mSize, mID;
        ImageView mPlay, ivCopy;
        LinearLayout mDownload;
        ProgressBar mPlayProgress;
        RoundCornerProgressBar mDownloadProgressBar;
        ConstraintLayout parentLayout;

        ViewHolder(View itemView){
            super(itemView);

            mTitle = itemView.findViewById(R.id.tvTitle);
            mAuthor = itemView.findViewById(R.id.tvAuthor);
            mID = itemView.findViewById(R.id.tvId);
            mSize = itemView.findViewById(R.id.tvFileSize);
            mPlay = itemView.findViewById(R.id.rvPlayButton);
            mDownload = itemView.findViewById(R.id.lvDownload);
            ivCopy = itemView.findViewById(R.id.ivCopy);
            mPlayProgress = itemView.findViewById(R.id.progressBar);
            mDownloadProgressBar = itemView.findViewById(R.id.roundedProgress);
            parentLayout = itemView.findViewById(R.id.layout_parent);

            // Only the play handler checks for a missing listener. The position passed may be
            // RecyclerView.NO_POSITION while the row is being removed or a layout is pending.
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

            // The download, row and copy taps call the listener directly, so
            // setOnItemClickListeners must be called before any of them can be tapped.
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

            ivCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListeners.onCopyClick(v, getAdapterPosition());
                }
            });
        }

    }
}
