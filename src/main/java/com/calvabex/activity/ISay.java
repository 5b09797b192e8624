/*
 * Shows a form prefilled with the name, phone and email stored in UserPrefs. On send it stores
 * them again, builds a JSON submission and posts it on a worker thread through
 * NetworkHelper.sendISay. The send button stays disabled while the request runs. The result comes
 * back to the UI thread by posting to the message field, which shows a toast and then either
 * closes the dialog or enables the button again.
 */
package com.calvabex.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.ConfigPrefs;

import org.json.JSONObject;

/**
 * The ISay dialog: the reader sends a tip, story or comment to the newsroom with their name, phone
 * and email, which are kept for the next time (each field's clear button forgets it).
 */
public class ISay extends DialogFragment implements View.OnClickListener {

    private EditText name, phone, email, message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.isay, container, false);
        ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(getActivity());
        name = view.findViewById(R.id.isay_name);
        phone = view.findViewById(R.id.isay_phone);
        email = view.findViewById(R.id.isay_email);
        message = view.findViewById(R.id.isay_message);
        name.setText(userPrefs.getUserName());
        phone.setText(userPrefs.getUserPhone());
        email.setText(userPrefs.getUserEmail());
        // The message field gets no clear button, so only the three kept fields are covered.
        for (EditText field : new EditText[] {name, phone, email}) {
            UIUtils.setEditTextClearButtonListener(field);
        }
        Button send = view.findViewById(R.id.isay_send);
        UIUtils.setAppColor(send);
        send.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Whitespace alone counts as empty, so nothing is stored or sent until there is a real
        // message.
        if (TextUtils.isEmpty(message.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.isay_no_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // The application context outlives the dialog, so the toast in the worker's callback still
        // has a context after the dialog is gone.
        final Context context = getActivity().getApplicationContext();
        ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(context);
        userPrefs.setUserName(name.getText().toString());
        userPrefs.setUserPhone(phone.getText().toString());
        userPrefs.setUserEmail(email.getText().toString());
        final JSONObject submission = new JSONObject();
        try {
            // The values are read back from UserPrefs right after being set, so the server gets
            // what was stored; only the message is trimmed.
            submission.put("name", userPrefs.getUserName()).put("phone", userPrefs.getUserPhone())
                    .put("email", userPrefs.getUserEmail()).put("message", message.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        v.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean sent = NetworkHelper.sendISay(context, submission);
                message.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, sent ? R.string.isay_sent : R.string.isay_not_sent, Toast.LENGTH_LONG).show();
                        // Both branches check isAdded, since the dialog may have closed while the
                        // request ran; the toast shows either way.
                        if (sent && isAdded()) {
                            dismissAllowingStateLoss();
                        } else if (isAdded()) {
                            getView().findViewById(R.id.isay_send).setEnabled(true);
                        }
                    }
                });
            }
        }).start();
    }
}
