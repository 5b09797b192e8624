/*
 * Shows a push on/off box and a multiple-choice list of FCMTopicManager's topics by display name.
 * Turning push off disables the topic list. Checking a topic flips its userSelected flag and saves
 * the whole list through FCMTopicManager.
 */
package com.calvabex.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;
import com.calvabex.pushnotification.WhizFCMInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The push-topic settings page: push on or off, and a check for each topic of the push details;
 * each change is saved and the subscriptions follow it.
 */
public class NotificationSettings extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_settings, container, false);
        final ListView topicList = view.findViewById(R.id.topic_list);
        CheckBox pushEnabled = view.findViewById(R.id.push_enabled);
        // The box is set before its listener is attached, so showing the stored state doesn't call
        // enablePush.
        pushEnabled.setChecked(WhizFCMInterface.isPushEnabled(getActivity()));
        pushEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                FCMTopicManager.enablePush(checked);
                topicList.setEnabled(checked);
            }
        });
        final List<FCMTopicManager.Topic> topics = FCMTopicManager.getPushTopicList();
        List<String> names = new ArrayList<>();
        // With no topic list the rows stay empty; names.size() is then 0, so the check loop below
        // never touches the null topics.
        if (topics != null) {
            for (FCMTopicManager.Topic topic : topics) {
                names.add(topic.displayName);
            }
        }
        topicList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        // Row i is topic i, as names was built in the list's order; the click handler relies on
        // the same indexes.
        for (int i = 0; i < names.size(); i++) {
            topicList.setItemChecked(i, topics.get(i).userSelected);
        }
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The list has already toggled the row's checked state when this runs, so that
                // state is copied as the new choice.
                topics.get(position).userSelected = topicList.isItemChecked(position);
                FCMTopicManager.saveUserPushTopicPrefs(topics);
            }
        });
        // Sets the list's enabled state to the stored push setting when the page first shows.
        topicList.setEnabled(pushEnabled.isChecked());
        return view;
    }

    /** Takes a shown notification settings page off the screen. */
    public static void removeFragment(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof NotificationSettings) {
                manager.beginTransaction().remove(fragment).commit();
            }
        }
    }
}
