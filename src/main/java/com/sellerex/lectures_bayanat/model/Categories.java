package com.sellerex.lectures_bayanat.model;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * A category shown as an expandable group, its items being the child categories that have files.
 */
public class Categories extends ExpandableGroup<SubCategories> {

    private int categoryId;
    private int childCount;

    public Categories(String title, List<SubCategories> items, int categoryId, int childCount) {
        super(title, items);
        this.categoryId = categoryId;
        this.childCount = childCount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getChildCount() {
        return childCount;
    }
}
