package com.calvabex.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.mflib_common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The saved tab of the menu page: the saved stories, newest first; a tap opens the story. */
public class SavedStoryFragment extends Fragment {

    private ListView savedList;
    private List<ContentItem> saved = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saved_stories, container, false);
        savedList = view.findViewById(R.id.saved_list);
        savedList.setEmptyView(view.findViewById(R.id.saved_empty));
        savedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                StoryView.open(getActivity(), saved, null, position);
            }
        });
        return view;
    }

    /** Lists the saved stories again each time, as a story shown meanwhile may have been unsaved. */
    @Override
    public void onResume() {
        super.onResume();
        List<ContentItem> list = new ContentTable().getSavedContentList();
        saved = list == null ? new ArrayList<ContentItem>() : new ArrayList<>(list);
        Collections.sort(saved);
        savedList.setAdapter(SectionFront.storyAdapter(getActivity(), saved));
    }
}
