/*
 * Collects a name, an email and feedback text in an alert dialog, and posts them as JSON through a
 * Volley request queue when the send icon is tapped. onCreateDialog binds the views and stores the
 * hosting activity in context. The response and error callbacks use that context for toasts,
 * because the dialog is dismissed right after the request is queued. An empty field blocks sending
 * and shows a toast. A successful reply's data.message is shown to the user; a reply that doesn't
 * parse is only logged.
 */
package com.sellerex.lectures_bayanat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.download.VolleyRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDialog extends DialogFragment {

    @BindView(R.id.etName)
    TextInputEditText etName;
    /**
     * The view with the etPassword id fills this email field.
     */
    @BindView(R.id.etPassword)
    TextInputEditText etEmail;
    @BindView(R.id.etFeedback)
    TextInputEditText etFeedback;
    Unbinder unbinder;
    @BindView(R.id.ivSend)
    ImageView ivSend;

    /**
     * Kept from onCreateDialog so the callbacks still have an activity after dismiss, when
     * getActivity() returns null.
     */
    Activity context;
    String URL;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View myView = LayoutInflater.from(getActivity()).inflate(R.layout.feedback_dialog, null, false);

        unbinder = ButterKnife.bind(this, myView);

        builder.setTitle("Feedback");
        builder.setMessage("Please tell us what do you think about our application. We will try to improve your user experience through your valuable suggestion.");

        context = getActivity();
        builder.setView(myView);
        return builder.create();
    }

    @OnClick(R.id.ivSend)
    public void onClick(View view) {
        if (view.getId() == R.id.ivSend) {
            String name = etName.getText().toString();
            String email = etEmail.getText().toString();
            String feedback = etFeedback.getText().toString();

            // Only exactly empty strings are rejected; a field holding only spaces is still sent.
            if (name.equals("") || email.equals("") || feedback.equals("")) {
                Toast.makeText(getActivity(), "Please fill all the fields", Toast.LENGTH_SHORT).show();
            } else {
                sendFeedBack(name, email, feedback);
                // Dismissing right after queuing doesn't cancel the request; its result arrives
                // later through context.
                dismiss();
            }
        }
    }

    public void sendFeedBack(final String name, String email, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("email", email);
            jsonObject.put("message", message);
            // The app value is a fixed package string, not read from the context.
            jsonObject.put("app", "com.sellerex.lectures_bayanat");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://feedback.example/api/v1/feedback?api_token=YOUR_API_TOKEN", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Expects a reply shaped like {"data": {"message": ...}}; any other shape
                    // lands in the catch and nothing is shown.
                    JSONObject dataObject = response.getJSONObject("data");
                    final String message = dataObject.getString("message");
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is gone by now, so a failure is told in a toast.
                error.printStackTrace();
                Toast.makeText(context, "Feedback not sent", Toast.LENGTH_SHORT).show();
            }
        });

        // Nothing goes out until the request is added to the queue here.
        VolleyRequest.getInstance(getActivity()).addToRequestQueue(objectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super clears the view fields and the send listener; onClick must not run
        // after this.
        unbinder.unbind();
    }
}
