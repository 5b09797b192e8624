/*
 * Builds one page of the story screen. It finds its story in the hosting StoryView activity by the
 * index stored in its arguments, then fills the title and the HTML text, scaling the text by the
 * user's font-size percent. When the story's media JSON gives at least one item, it shows the
 * items in a ViewPager of StoryMediaFragment pages. The adapter records each live page in
 * mediaPages, so page changes, onResume and onPause can tell the current page it is visible or
 * hidden, passing the reader's subscription status. A scroll listener moves the pager along with
 * the scroll while the sticky flag is set.
 */
package com.calvabex.pager;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvabex.activity.MediaViewer;
import com.calvabex.activity.StoryView;
import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.SectionHandler.NewsSection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One page of the story screen: the story's media, swiped sideways, over its title and text. */
public class StoryDetailFragment extends Fragment {

    /**
     * Base size in sp before the font-size percent is applied: at 125 percent the text is 16 * 125
     * / 100 = 20sp, and at the default 100 it stays 16sp.
     */
    private static final float TEXT_SP = 16;

    /** The story page's parts built from the story: its media list. */
    public static class HtmlBuilder {
        public final List<MediaViewer.Media> mediaList = new ArrayList<>();

        /**
         * A null or empty string parses as an empty array, and missing keys in an item read as ""
         * through optString. If the JSON is malformed or an element is not an object, parsing
         * stops at that point and the items read so far are kept.
         */
        HtmlBuilder(String mediaJson) {
            try {
                JSONArray media = new JSONArray(TextUtils.isEmpty(mediaJson) ? "[]" : mediaJson);
                for (int i = 0; i < media.length(); i++) {
                    JSONObject json = media.getJSONObject(i);
                    MediaViewer.Media item = new MediaViewer.Media();
                    item.type = json.optString("type");
                    item.url = json.optString("media");
                    item.thumbnail = json.optString("thumbnail");
                    item.caption = json.optString("caption");
                    item.share_url = json.optString("share_url");
                    mediaList.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set in onCreateView, so reloadMedia, whose adapter reads mediaList for its count and items,
     * only works after the view has been created.
     */
    public HtmlBuilder htmlBuilder;
    private ViewPager mediaPager;
    /**
     * Pages the adapter currently holds, keyed by position; destroyItem removes them, so a missing
     * key means that position has no live page.
     */
    private final SparseArray<StoryMediaFragment> mediaPages = new SparseArray<>();
    /**
     * Read by the scroll listener on every scroll and switched by showStickyVideoPlayer and
     * removeStickyVideoPlayer.
     */
    private boolean stickyPlayer;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * The index lives in the arguments Bundle, which the framework restores when it recreates the
     * fragment; getStoryIndex reads it back from there.
     */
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
        // Assumes the host activity is a StoryView, and so does every later cast in this class.
        ContentItem story = ((StoryView) getActivity()).getStory(getStoryIndex());

        ((TextView) view.findViewById(R.id.story_title)).setText(story.getTitle());
        TextView text = view.findViewById(R.id.story_text);
        text.setText(Html.fromHtml(getText(story)));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SP * new ConfigPrefs.UserPrefs(getActivity()).getFontSize() / 100);

        htmlBuilder = new HtmlBuilder(story.getMediaList());
        mediaPager = view.findViewById(R.id.media_pager);
        // With no media the pager stays hidden and gets no adapter or listeners. mediaPages then
        // stays empty, so showCurrentMedia and onPause do nothing.
        if (!htmlBuilder.mediaList.isEmpty()) {
            mediaPager.setVisibility(View.VISIBLE);
            reloadMedia(0);
            mediaPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                // The previously selected position, starting at 0 to match reloadMedia(0); it lets
                // the old page be told it is hidden before the new one is shown.
                private int shown;

                @Override
                public void onPageSelected(int position) {
                    if (mediaPages.get(shown) != null) {
                        mediaPages.get(shown).onFragmentHidden(isSubscribed());
                    }
                    shown = position;
                    showCurrentMedia();
                }
            });
            // The sticky player stays at the top of the page while the text scrolls under it.
            final View scroll = view;
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Moving the pager down by exactly the scroll offset keeps it at the same spot
                    // on screen; 0 puts it back in place. bringToFront keeps it drawn above the
                    // text that scrolls beneath it.
                    mediaPager.setTranslationY(stickyPlayer ? scroll.getScrollY() : 0);
                    mediaPager.bringToFront();
                }
            };
            scroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPager != null) {
            // Posting defers the call until after pending layout, so the current page's view may
            // exist by then; showCurrentMedia skips a page that has no view yet or a fragment that
            // is not resumed.
            mediaPager.post(new Runnable() {
                @Override
                public void run() {
                    showCurrentMedia();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mediaPager is null only before onCreateView has run; with no media, the lookup just
        // finds nothing.
        StoryMediaFragment current = mediaPager == null ? null : mediaPages.get(mediaPager.getCurrentItem());
        if (current != null) {
            current.onFragmentHidden(isSubscribed());
        }
    }

    @Override
    public void onDestroyView() {
        // The view has left the window by now, so the listener is taken off the window's observer.
        ViewTreeObserver observer = requireActivity().getWindow().getDecorView().getViewTreeObserver();
        // A ViewTreeObserver that is no longer alive throws IllegalStateException when used, hence
        // the isAlive check.
        if (scrollListener != null && observer.isAlive()) {
            observer.removeOnScrollChangedListener(scrollListener);
        }
        scrollListener = null;
        super.onDestroyView();
    }

    /**
     * Both the page-change listener and onResume come here. The guard makes an early call a no-op,
     * which is why onResume repeats the call after layout.
     */
    private void showCurrentMedia() {
        StoryMediaFragment current = mediaPages.get(mediaPager.getCurrentItem());
        if (current != null && current.getView() != null && isResumed()) {
            current.onFragmentVisible(isSubscribed());
        }
    }

    /**
     * Looked up again on each call, so a change in subscription takes effect on the next page
     * change.
     */
    private boolean isSubscribed() {
        return Subscription.getStatus(getActivity(), ((StoryView) getActivity()).getStory(getStoryIndex()))
                == Subscription.Status.SL_SUBSCRIBED;
    }

    public int getStoryIndex() {
        return getArguments().getInt("storyNum");
    }

    public int getCurrentMediaIndex() {
        return mediaPager.getCurrentItem();
    }

    /** Builds the story's media pages again, at the media page. */
    public void reloadMedia(int mediaIndex) {
        // A new adapter rebuilds every page. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the
        // selected page reach the resumed state, and passing false to setCurrentItem jumps to
        // mediaIndex without animating.
        mediaPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return htmlBuilder.mediaList.size();
            }

            @Override
            public Fragment getItem(int position) {
                StoryView storyView = (StoryView) getActivity();
                ContentItem story = storyView.getStory(getStoryIndex());
                NewsSection section = storyView.getSection(getStoryIndex());
                MediaViewer.Media media = htmlBuilder.mediaList.get(position);
                // Video and audio are handled the same way: the page shows the thumbnail and gets
                // media.url to play. Any other type shows media.url as its image and gets no play
                // URL.
                boolean isVideo = "video".equalsIgnoreCase(media.type) || "audio".equalsIgnoreCase(media.type);
                return StoryMediaFragment.newInstance(getStoryIndex(), story.getTitle(), media.caption, position,
                        isVideo ? media.thumbnail : media.url, isVideo, isVideo ? media.url : null,
                        section != null ? section.mLabel : "", story.getUri(), isSubscribed());
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super may hand back a page it restored from saved state instead of calling
                // getItem, so the page is recorded here to catch both cases.
                StoryMediaFragment fragment = (StoryMediaFragment) super.instantiateItem(container, position);
                mediaPages.put(position, fragment);
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                mediaPages.remove(position);
                super.destroyItem(container, position, object);
            }
        });
        mediaPager.setCurrentItem(mediaIndex, false);
    }

    /** Keeps the playing video in view while the story scrolls. */
    public void showStickyVideoPlayer() {
        stickyPlayer = true;
    }

    public void removeStickyVideoPlayer() {
        stickyPlayer = false;
        if (mediaPager != null) {
            mediaPager.setTranslationY(0);
        }
    }

    /**
     * The story's text: its own when it came with it (a search result), else the kept copy's, or
     * the saved copy's when the section's kept stories no longer hold it.
     */
    private static String getText(ContentItem story) {
        // Three sources are tried in order: the story's own content, the section's stored copy,
        // then the saved copy. The result is "" when none has content, so Html.fromHtml never
        // receives null.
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
