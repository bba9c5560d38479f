package com.sellerex.lectures_bayanat.apicalls;

import android.content.Context;

import com.sellerex.lectures_bayanat.model.Users;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns a new, empty, mutable list on each call; context is not read.
 */
public class SpeakersAPICalls {
    public List<Users> getUpdates(Context context) {
        List<Users> usersList = new ArrayList<>();



        return usersList;
    }
}
