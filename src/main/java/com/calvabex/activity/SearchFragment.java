/*
 * Runs a search when the go button or the keyboard's search action is pressed. The typed words go
 * to NetworkHelper.searchStories on a new thread, and the results are posted back to the list's UI
 * thread. A tap on a result opens StoryView at that position of the same list the adapter shows.
 */
package com.calvabex.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The search tab of the menu page: the stories the news server's search finds for the typed
 * words; a tap opens the story. Blank words find nothing.
 */
public class SearchFragment extends Fragment {

    private EditText searchText;
    private ListView resultList;
    private TextView emptyText;
    /**
     * Replaced by each search's results; the click handler indexes it, so it has to be the list
     * the adapter was built from.
     */
    private List<ContentItem> results = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search, container, false);
        searchText = view.findViewById(R.id.search_text);
        resultList = view.findViewById(R.id.search_list);
        emptyText = view.findViewById(R.id.search_empty);
        resultList.setEmptyView(emptyText);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                StoryView.open(getActivity(), results, null, position);
            }
        });
        view.findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false and are left to the keyboard's default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    private void search() {
        // Read on the UI thread before the thread starts; the text is sent as typed, not trimmed.
        final String words = searchText.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ContentItem> found = NetworkHelper.searchStories(searchText.getContext(), words);
                resultList.post(new Runnable() {
                    @Override
                    public void run() {
                        results = found;
                        // The no_stories_found text is set only once a search has returned, so it
                        // refers to a finished search.
                        emptyText.setText(R.string.no_stories_found);
                        resultList.setAdapter(SectionFront.storyAdapter(resultList.getContext(), results));
                    }
                });
            }
        }).start();
    }
}
