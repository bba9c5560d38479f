/*
 * Draws an expandable two-level list with the thoughtbot expandable RecyclerView library.
 * Categories groups show a title, an id and a child count, and expanding one reveals its
 * SubCategories rows with their title and id. The library flattens the groups and their visible
 * children into adapter positions and calls onBindGroupViewHolder or onBindChildViewHolder for
 * each one. Group headers rotate an arrow when expanded or collapsed. A tap on a child row reports
 * its flat adapter position to an OnCategoryChildClickListener. The SQLiteDatabase given at
 * construction is used only to count child categories.
 */
package com.sellerex.lectures_bayanat.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.listeners.OnCategoryChildClickListener;
import com.sellerex.lectures_bayanat.model.Categories;
import com.sellerex.lectures_bayanat.model.SubCategories;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public class MultiTypeCategoryAdapter extends MultiTypeExpandableRecyclerViewAdapter<MultiTypeCategoryAdapter.CategoryViewHolder, MultiTypeCategoryAdapter.SubCategoryViewHolder> {

    private SQLiteDatabase db;
    private OnCategoryChildClickListener onCategoryChildClickListener;

    public void setOnCategoryChildClickListener(OnCategoryChildClickListener onCategoryChildClickListener) {
        this.onCategoryChildClickListener = onCategoryChildClickListener;
    }

    public MultiTypeCategoryAdapter(SQLiteDatabase db , List<? extends ExpandableGroup> groups) {
        super(groups);
        this.db = db;
    }

    /**
     * Swaps in a new ExpandableList built from the given groups and redraws everything; the
     * expansion state kept by the old list is not carried over.
     */
    public void setFilter(List<? extends ExpandableGroup> categories){
        this.expandableList = new ExpandableList(categories);
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_child, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public SubCategoryViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_category_item, parent, false);
        return new SubCategoryViewHolder(view);
    }

    /**
     * Counts rows of the categories table whose parent_id equals category_id; for example, 12
     * builds "where parent_id =12". Returns 0 when the cursor has no row, and closes the cursor
     * before returning.
     */
    private int getCategoryItemCount(int category_id)
    {
        String query = "select count() as cat_count from categories " +
                " where parent_id =" + category_id;

        Cursor c = db.rawQuery(query , null);

        int count = 0;
        if (c.moveToFirst())
            count = c.getInt(c.getColumnIndex("cat_count"));

        c.close();
        return count;
    }
    @Override
    public void onBindChildViewHolder(SubCategoryViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {

        // Every item in a group must be a SubCategories, or this cast throws ClassCastException.
        SubCategories sub = (SubCategories) group.getItems().get(childIndex);
        holder.mSubCategoryTitle.setText(sub.getCatrgoryTitle());
        holder.mSubCategoryId.setText(sub.getCategoryId() + "");
    }

    @Override
    public void onBindGroupViewHolder(CategoryViewHolder holder, int flatPosition, ExpandableGroup group) {

        holder.setCategoryTitle(group, flatPosition);
    }

    @Override
    public boolean isGroup(int viewType) {
        // Relies on the library's default view types, where group rows carry
        // ExpandableListPosition.GROUP.
        return viewType == ExpandableListPosition.GROUP;
    }

    public class CategoryViewHolder extends GroupViewHolder{

        TextView mCategoryTitle, mCategoryId, mCategoryCount;
        ImageView mArrowIcon;

        CategoryViewHolder(View itemView){
            super(itemView);

            mCategoryTitle = itemView.findViewById(R.id.tvCategoryName);
            mArrowIcon = itemView.findViewById(R.id.ivArrowIcon);
            mCategoryId = itemView.findViewById(R.id.tvCategoryId);
            mCategoryCount = itemView.findViewById(R.id.tvCategoryCount);
        }

        void setCategoryTitle(ExpandableGroup categories, int position){

            // Groups that are not Categories keep whatever text the holder last showed.
            if(categories instanceof Categories)
            {
                mCategoryTitle.setText(categories.getTitle());
                mCategoryId.setText(((Categories) categories).getCategoryId() + "");
                mCategoryCount.setText(((Categories) categories).getChildCount() + "");
            }
        }

        @Override
        public void expand() {

            animateExpand();
        }

        @Override
        public void collapse() {
            animateCollapse();
        }

        private void animateExpand() {
            // Turns the arrow half a turn around its centre (a pivot at 0.5 of its own width and
            // height) over 300 ms, and setFillAfter keeps it at the final angle. Collapse runs the
            // reverse turn, from 180 back to 360.
            RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            mArrowIcon.setAnimation(rotate);
        }

        private void animateCollapse() {
            RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            mArrowIcon.setAnimation(rotate);
        }
    }

    public class SubCategoryViewHolder extends ChildViewHolder {


        TextView mSubCategoryTitle;
        TextView mSubCategoryId;
        ImageView mSubCategoryIcon;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);

            mSubCategoryTitle = itemView.findViewById(R.id.tvSubCategoryTitle);
            mSubCategoryIcon = itemView.findViewById(R.id.ivSubCategoryIcon);
            mSubCategoryId = itemView.findViewById(R.id.tvSubCategoryId);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is the flat position among all visible groups and
                    // children, not the child index, so the listener has to map it back. The
                    // listener must be set before a child can be tapped.
                    onCategoryChildClickListener.onCategoryChildClick(v, getAdapterPosition());
                }
            });
        }
    }
}
