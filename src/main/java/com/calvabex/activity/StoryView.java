package com.calvabex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.exoplayer.InlineVideoPlayer;
import com.calvabex.mflib_common.R;
import com.calvabex.pager.StoryDetailFragment;
import com.calvabex.pager.StoryMediaFragment;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;

import java.util.List;
import java.util.Vector;

/**
 * The story screen: one page per story of the list it was given, swiped sideways, opened at the
 * story of the extra ContentIdPosition. The bar saves or unsaves the shown story and opens its web
 * page.
 */
public class StoryView extends MFFragmentActivity implements View.OnClickListener {

    private static Vector<ContentItem> mContentList = new Vector<>();
    private static NewsSection mSection;

    private ViewPager mPager;
    private Button btnSave;
    private StoryMediaFragment activeVideoFragment;
    private InlineVideoPlayer inlineVideoPlayer;

    public static void setContentList(Vector<ContentItem> contentList) {
        mContentList = contentList != null ? contentList : new Vector<ContentItem>();
    }

    public static void setSection(NewsSection section) {
        mSection = section;
    }

    /** Opens the story screen on the stories, at the given one. */
    public static void open(Context context, List<ContentItem> stories, NewsSection section, int position) {
        setContentList(new Vector<>(stories));
        setSection(section);
        context.startActivity(new Intent(context, StoryView.class).putExtra("ContentIdPosition", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_view);
        btnSave = findViewById(R.id.save);
        btnSave.setOnClickListener(this);
        findViewById(R.id.web).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        mPager = findViewById(R.id.story_pager);
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return mContentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return StoryDetailFragment.newInstance(position);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStoryBar();
            }
        });
        mPager.setCurrentItem(getIntent().getIntExtra("ContentIdPosition", 0), false);
        showStoryBar();
    }

    public int getCurrentStoryIndex() {
        return mPager.getCurrentItem();
    }

    public ContentItem getStory(int storyIndex) {
        return mContentList.get(storyIndex);
    }

    /** The section the story belongs to, or the one the list came from when it names none known. */
    public NewsSection getSection(int storyIndex) {
        NewsSection section = SectionHandler.getSection(getStory(storyIndex).getSectionID());
        return section != null ? section : mSection;
    }

    private void showStoryBar() {
        if (mContentList.isEmpty()) {
            return;
        }
        NewsSection section = getSection(getCurrentStoryIndex());
        ((TextView) findViewById(R.id.section_label)).setText(section != null ? section.mLabel : "");
        ContentItem story = getStory(getCurrentStoryIndex());
        boolean saved = new ContentTable().isSaved(story.getAssetId(), story.getSectionID());
        btnSave.setText(saved ? R.string.unsave : R.string.save);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (!mContentList.isEmpty() && v.getId() == R.id.save) {
            ContentItem story = getStory(getCurrentStoryIndex());
            ContentTable table = new ContentTable();
            if (table.isSaved(story.getAssetId(), story.getSectionID())) {
                table.removeSavedStory(story.getAssetId(), story.getSectionID());
            } else if (!table.saveStory(story.getAssetId(), (int) story.getSectionID())) {
                Toast.makeText(this, R.string.story_not_saved, Toast.LENGTH_SHORT).show();
            }
            showStoryBar();
        } else if (!mContentList.isEmpty() && v.getId() == R.id.web) {
            NewsSection section = getSection(getCurrentStoryIndex());
            Intent intent = new Intent(this, Webkit.class);
            intent.putExtra("WebKitUrl", getStory(getCurrentStoryIndex()).getUri());
            intent.putExtra("Title", section != null ? section.mLabel : "");
            startActivity(intent);
        }
    }

    /** The page's media fragment whose video may play, or null. */
    public void setActiveVideoFragment(StoryMediaFragment fragment) {
        activeVideoFragment = fragment;
    }

    /** The inline player now playing, or null. */
    public void setInlineVideoPlayer(InlineVideoPlayer player) {
        inlineVideoPlayer = player;
    }

    /** Builds the story's media pages again, at the media page. */
    public void reloadMediaFragments(int storyIndex, int mediaIndex) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StoryDetailFragment && ((StoryDetailFragment) fragment).getStoryIndex() == storyIndex) {
                ((StoryDetailFragment) fragment).reloadMedia(mediaIndex);
            }
        }
    }

    /** The connected cast session, or null. */
    public CastSession getCastSession() {
        CastContext castContext = CastContext.getSharedInstance();
        return castContext == null ? null : castContext.getSessionManager().getCurrentCastSession();
    }

    /** The login a locked story's media offers. */
    public boolean showLoginPage(boolean showSubscribe) {
        new LoginDialogFragment().show(getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
        return true;
    }

    /** The player (and its mute button) fill the screen in place of the bar and the stories. */
    public void enterFullScreen(PlayerView player, ImageButton muteButton) {
        FrameLayout container = findViewById(R.id.full_screen_container);
        container.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(muteButton, muteButton.getLayoutParams() == null ? new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(muteButton.getLayoutParams().width, muteButton.getLayoutParams().height,
                android.view.Gravity.BOTTOM | android.view.Gravity.END));
        showFullScreen(true);
    }

    public void exitFullScreen(PlayerView player, ImageButton muteButton) {
        FrameLayout container = findViewById(R.id.full_screen_container);
        container.removeView(player);
        container.removeView(muteButton);
        showFullScreen(false);
    }

    private void showFullScreen(boolean fullScreen) {
        ((View) btnSave.getParent()).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        mPager.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        findViewById(R.id.full_screen_container).setVisibility(fullScreen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (activeVideoFragment == null || !activeVideoFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
