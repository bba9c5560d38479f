package com.sellerex.lectures_bayanat.listeners;

import com.sellerex.lectures_bayanat.model.Files;

import java.util.ArrayList;

/**
 * Hands a media action ("play", "resume", "pause") on a row of a lecture list to the player.
 */
public interface OnFragmentPlayClickListener {
    void onFragmentPlayClick(ArrayList<Files> liveAudioFiles, String mediaAction, int listItemPosition);
}
