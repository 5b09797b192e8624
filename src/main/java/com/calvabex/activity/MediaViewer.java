/*
 * Shows the static media list in a ViewPager, one PhotoDetailFragment per index, so setMediaList
 * has to be called before the screen starts. On start and on every page change, showCaption copies
 * the current item's caption and shows the play button only for a video or audio item with a url.
 * Pressing it starts PlayerActivity with the story url, the item and the section from the intent.
 * The back button finishes the screen.
 */
package com.calvabex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvabex.exoplayer.PlayerActivity;
import com.calvabex.imagepager.PhotoDetailFragment;
import com.calvabex.imagepager.PhotosWorker;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.SectionHandler.NewsSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A story's media, one page each, opened at the extra mediaIndex: images and the stills of its
 * videos, with their captions. A video's play button plays it in the player. A tap on a page
 * shows or hides the bars.
 */
public class MediaViewer extends MFFragmentActivity implements View.OnClickListener {

    /** One media item of a story: type "image", "video" or "audio". */
    public static class Media implements Serializable {
        /**
         * Defaults to empty, so an item with no type counts as neither video nor audio and gets no
         * play button.
         */
        public String type = "";
        public String url;
        public String thumbnail;
        public String caption;
        public String share_url;
    }

    /**
     * Shared by every instance and read live by the adapter's count; a null handed to setMediaList
     * becomes an empty list, so this is never null.
     */
    private static List<Media> mediaList = new ArrayList<>();

    private ViewPager pager;
    private PhotosWorker imageWorker;

    public static void setMediaList(List<Media> list) {
        mediaList = list != null ? list : new ArrayList<Media>();
    }

    public static List<Media> getMediaList() {
        return mediaList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_viewer);
        imageWorker = new PhotosWorker(this);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("storyTitle"));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.play).setOnClickListener(this);
        pager = findViewById(R.id.media_pager);
        // Each page fragment gets only its position; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        // only the shown page is resumed.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return mediaList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return PhotoDetailFragment.newInstance(position);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCaption();
            }
        });
        // ViewPager keeps the index within its pages, e.g. mediaIndex 7 with 3 items opens the
        // third; the jump is not animated.
        pager.setCurrentItem(getIntent().getIntExtra("mediaIndex", 0), false);
        // Called directly so the starting page's caption and play button are set without waiting
        // for a page change.
        showCaption();
    }

    public PhotosWorker getImageWorker() {
        return imageWorker;
    }

    /**
     * Indexes the shared list by the pager's page, so the list must not change while the screen
     * shows it.
     */
    private Media current() {
        return mediaList.get(pager.getCurrentItem());
    }

    private void showCaption() {
        if (mediaList.isEmpty()) {
            return;
        }
        ((TextView) findViewById(R.id.caption)).setText(current().caption);
        boolean playable = "video".equalsIgnoreCase(current().type) || "audio".equalsIgnoreCase(current().type);
        findViewById(R.id.play).setVisibility(playable && !TextUtils.isEmpty(current().url) ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the title and caption bars. */
    public void toggleFullScreen() {
        // The header's state decides both bars, so the footer always ends up matching the header.
        int visibility = findViewById(R.id.header).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        findViewById(R.id.header).setVisibility(visibility);
        findViewById(R.id.footer).setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.play) {
            PlayerActivity.startActivity(this, getIntent().getStringExtra("storyUrl"), current(),
                    (NewsSection) getIntent().getSerializableExtra("section"));
        }
    }
}
