/*
 * Lists speakers (Users) with a name and an image loaded by Picasso. Tapping a speaker builds two
 * SQL strings: one selects that speaker's visible files, newest first, and the other counts them.
 * It then asks the hosting AudioPlayerActivity to show its stream fragment with both strings and
 * the speaker's name and id.
 */
package com.sellerex.lectures_bayanat.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.listeners.OnCategoryItemClickListener;
import com.sellerex.lectures_bayanat.model.Users;
import com.sellerex.lectures_bayanat.player.AudioPlayerActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SpeakersAdapter extends RecyclerView.Adapter<SpeakersAdapter.ViewHolder> {

    private Context context;
    private List<Users> users;
    private OnCategoryItemClickListener onCategoryItemClickListener;

    public void setOnCategoryItemClickListener(OnCategoryItemClickListener listener) {
        this.onCategoryItemClickListener = listener;
    }

    public SpeakersAdapter(Context context, List<Users> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * Keeps the given list by reference and redraws.
     */
    public void setSpeakers(List<Users> speakers){

        this.users = speakers;
        notifyDataSetChanged();
    }

    /**
     * Copies the given speakers into a new list, so later changes to the argument do not reach the
     * adapter.
     */
    public void setFilter(List<Users> speakers)
    {
        users = new ArrayList<>();
        users.addAll(speakers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.speakers_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.mSpeakerName.setText(users.get(position).getUserName());
        // Picasso shows place_holder until the image at the user's image location has loaded, then
        // sets it into the row's ImageView.
        Picasso.get()
                .load(users.get(position).getImage())
                .placeholder(R.drawable.place_holder)
                .into(holder.mSpeakerIcon);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mSpeakerName;
        ImageView mSpeakerIcon;

        ViewHolder(View itemView){
            super(itemView);

            mSpeakerName = itemView.findViewById(R.id.tvSpeakerName);
            mSpeakerIcon = itemView.findViewById(R.id.ivSpeakerImage);

            // The adapter's Context must be an AudioPlayerActivity, or the cast in this handler
            // throws ClassCastException.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The files query ends with an open LIMIT clause. The count query applies the
                    // same join and filter (hidden = 0 and the user's id) without any ordering.
                    // The user id is concatenated straight into the SQL text.
                    String query =  "SELECT files.* , users.name , users.image FROM files LEFT JOIN users ON users.id = files.user_id WHERE hidden = 0 and files.user_id = "
                            + users.get(getAdapterPosition()).getUserId() + " ORDER BY updated_at DESC LIMIT ";
                    String countQuery = "SELECT  COUNT() FROM files LEFT JOIN users ON users.id = files.user_id WHERE hidden = 0 and files.user_id = "
                            + users.get(getAdapterPosition()).getUserId();

                    ((AudioPlayerActivity)context).showStreamFragment(query, users.get(getAdapterPosition()).getUserName()
                    , countQuery, users.get(getAdapterPosition()).getUserId(), true);
                }
            });
        }
    }

}
