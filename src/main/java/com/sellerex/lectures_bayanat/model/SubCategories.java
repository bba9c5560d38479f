/*
 * A child category inside an expanded Categories group. It can be written to a Parcel as its id,
 * its parent's id and its title.
 */
package com.sellerex.lectures_bayanat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A child category inside an expanded Categories group.
 */
public class SubCategories implements Parcelable {

    private int categoryId;
    private int parentId;
    private String catrgoryTitle;

    public SubCategories(int categoryId, int parentId, String catrgoryTitle) {
        this.categoryId = categoryId;
        this.parentId = parentId;
        this.catrgoryTitle = catrgoryTitle;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCatrgoryTitle() {
        return catrgoryTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this order, so any reader of the Parcel must read them back in the
        // same order.
        dest.writeInt(categoryId);
        dest.writeInt(parentId);
        dest.writeString(catrgoryTitle);
    }
}
