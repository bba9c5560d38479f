package com.sellerex.lectures_bayanat.listeners;

import android.view.View;

/**
 * Clicks on a lecture row of AudioFilesAdapter, and the playing row's progress spinner.
 */
public interface OnItemClickListeners {
    void onPlayClick(View view, int position);

    void onDownloadClick(View view, int position);

    void onDetailsClick(View view, int position);

    void onCopyClick(View view, int position);

    void hideProgressBar(boolean hideProgress);
}
