/*
 * Downloads the speaker list over HTTP and reads the whole response body into memory. It parses
 * the body's "data" array and turns each element into a Users object. The JSON keys come from the
 * column-name constants in DbTables.Users, so the server fields and the local table share one set
 * of names.
 */
package com.sellerex.lectures_bayanat.apicalls;

import android.content.Context;

import com.sellerex.lectures_bayanat.database.DbTables;
import com.sellerex.lectures_bayanat.model.Users;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the speakers from the server and returns them in a new list, empty when the request
 * fails. It blocks, so callers run it off the main thread; context is not read.
 */
public class SpeakersAPICalls {
    public List<Users> getUpdates(Context context) {
        List<Users> usersList = new ArrayList<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://speeches.example/api/v1/users/speakers?api_token=YOUR_API_TOKEN").openConnection();
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte data[] = new byte[1024];
            int count;
            // Reads in 1024-byte chunks until read returns -1, writing only count bytes each time
            // so a short final read adds no stale buffer bytes.
            while ((count = input.read(data)) != -1) {
                body.write(data, 0, count);
            }
            input.close();
            // The body is decoded as UTF-8 and must be a JSON object holding a "data" array;
            // anything else throws JSONException and skips the loop.
            JSONArray jsonArray = new JSONObject(body.toString("UTF-8")).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject speaker = jsonArray.getJSONObject(i);
                // A missing key or wrong type in any element throws and stops the loop, but the
                // speakers added before it stay in the list, so a partial list can be returned.
                usersList.add(new Users(speaker.getString(DbTables.Users.USER_ID), speaker.getString(DbTables.Users.USER_NAME),
                        speaker.getString(DbTables.Users.USER_IMAGE), speaker.getString(DbTables.Users.CREATED_AT),
                        speaker.getString(DbTables.Users.UPDATED_AT), speaker.getInt(DbTables.Users.SPEECHES_COUNT)));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return usersList;
    }
}
