package com.calvabex.pager;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvabex.activity.StoryView;
import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.ConfigPrefs;

/** One page of the story screen: the story's title and text. */
public class StoryDetailFragment extends Fragment {

    private static final float TEXT_SP = 16;

    public static StoryDetailFragment newInstance(int storyIndex) {
        StoryDetailFragment fragment = new StoryDetailFragment();
        Bundle args = new Bundle();
        args.putInt("storyNum", storyIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.story_detail, container, false);
        ContentItem story = ((StoryView) getActivity()).getStory(getArguments().getInt("storyNum"));

        ((TextView) view.findViewById(R.id.story_title)).setText(story.getTitle());
        TextView text = view.findViewById(R.id.story_text);
        text.setText(Html.fromHtml(getText(story)));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SP * new ConfigPrefs.UserPrefs(getActivity()).getFontSize() / 100);
        return view;
    }

    /**
     * The story's text: its own when it came with it (a search result), else the kept copy's, or
     * the saved copy's when the section's kept stories no longer hold it.
     */
    private static String getText(ContentItem story) {
        if (!TextUtils.isEmpty(story.getContent())) {
            return story.getContent();
        }
        ContentTable table = new ContentTable();
        ContentItem full = table.getStoryContent(story.getAssetId(), (int) story.getSectionID());
        if (full == null) {
            full = table.getSavedStoryContent(story.getAssetId(), (int) story.getSectionID());
        }
        return full == null || full.getContent() == null ? "" : full.getContent();
    }
}
