package com.sellerex.lectures_bayanat.listeners;

import com.sellerex.lectures_bayanat.model.Files;

import java.util.ArrayList;

/**
 * Hands a media action ("play", "resume", "pause") on a row of the Downloads list to the player.
 */
public interface OnDownloadFragmentClickListener {
    void onDownloadFragmentClick(ArrayList<Files> audioFiles, String action, int listItemPosition);
}
