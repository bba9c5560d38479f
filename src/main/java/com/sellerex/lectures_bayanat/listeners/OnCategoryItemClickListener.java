/*
 * Callback receiving the clicked view and its adapter position.
 */
package com.sellerex.lectures_bayanat.listeners;

import android.view.View;

public interface OnCategoryItemClickListener {
    void onCategoryItemClick(View view, int position);
}
