/*
 * Lists SubCategories by title, each with the same library-music icon, using the speakers_item
 * layout. A row tap reports its adapter position to the OnCategoryItemClickListener, which must
 * look the item up in its own list.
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
import com.sellerex.lectures_bayanat.model.SubCategories;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference, so changes made by the caller show only after it notifies the adapter.
     */
    List<SubCategories> categories;
    OnCategoryItemClickListener onCategoryItemClickListener;

    public void setOnCategoryItemClickListener(OnCategoryItemClickListener listener) {
        this.onCategoryItemClickListener = listener;
    }

    public CategoryAdapter(Context context, List<SubCategories> categories) {
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.speakers_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.ViewHolder holder, int position) {

        holder.mCategoryName.setText(categories.get(position).getCatrgoryTitle());

        // The icon is a fixed drawable; no per-category image is read.
        holder.categoryIcon.setImageResource(R.drawable.ic_library_music_black_36dp);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView mCategoryName;
        ImageView categoryIcon;
        ViewHolder(View itemView){
            super(itemView);

            mCategoryName = itemView.findViewById(R.id.tvCategoryName);
            categoryIcon = itemView.findViewById(R.id.ivCategoryIcon);

            // Calls the listener without a null check, so it must be set before rows can be
            // tapped. The position may be RecyclerView.NO_POSITION while the row is being removed.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCategoryItemClickListener.onCategoryItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
