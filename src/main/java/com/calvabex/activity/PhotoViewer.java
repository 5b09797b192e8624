/*
 * A full-screen photo gallery: a swipeable pager of PhotoDetailFragment pages with a horizontal
 * strip of thumbnails under it. The page count comes from PhotosWorker's adapter
 * (Photos.imageWorkerUrlsAdapter). Thumbnails, captions and share data come from the static
 * mPhotoList, which must be filled before launch and match the pager position for position.
 * Swipes, thumbnail taps and next/prev all change the page, and each change reaches
 * updatePhotoText through onPageSelected. updatePhotoText refreshes the share button, caption,
 * analytics and the highlighted thumbnail. A single tap, seen by a gesture detector on both the
 * pager and the activity, slides the header and footer out or back in.
 */
package com.calvabex.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calvabex.ads.AdUtils;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.ComScoreAnalytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.Parsely;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.imagepager.PhotoDetailFragment;
import com.calvabex.imagepager.Photos;
import com.calvabex.imagepager.PhotosWorker;
import com.calvabex.mflib_common.R;
import com.calvabex.shareintentutils.SharingHelper;
import com.calvabex.ui.UIUtils;
import com.calvabex.ui.ViewPagerForImageZoom;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Utils;

import java.util.List;

public class PhotoViewer extends MFFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener
{
	/**
	 * Filled outside this class; index i must describe pager page i, because onClick and
	 * updatePhotoText index it with the pager position.
	 */
	public static List<ContentTable.ContentItem>	mPhotoList;
	/**
	 * Display options used for every thumbnail load.
	 */
	private final DisplayImageOptions				imgOptions	= Utils.getImageOptions();
	private ViewPagerForImageZoom					mPager;
	private PhotosWorker							mImageWorker;
	private ImagePagerAdapter						mAdapter;

	/**
	 * Tag (list index) of the thumbnail currently highlighted; starts at the first one.
	 */
	private int										mOldPhotoId	= 0;
	/**
	 * Static and recreated in each onCreate. Each instance handles touches on its pager and
	 * activity with its own detector.
	 */
	public static GestureDetector					mGestureScanner;
	/**
	 * Gets touches from the pager's touch listener and from onTouchEvent; this activity is its
	 * gesture callback.
	 */
	private GestureDetector							mGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPortraitOnlyOnPhone();
		setContentView(R.layout.photo_viewer);

		adjustHeaderHeight(getResources().getConfiguration());

		// Created before setPhotoPager attaches the pager touch listener that forwards to it.
		mGestureDetector = new GestureDetector(getApplicationContext(), this);
		mGestureScanner = mGestureDetector;

		String title = getIntent().getStringExtra("AlbumTitle");
		TextView titleView = (TextView) findViewById(R.id.sectionName);
		// The album title becomes the header label, and updatePhotoText later reads it back as the
		// section name for analytics.
		titleView.setText(Utils.stripHTMLTags(title));

		UIUtils.setAppColor((TextView) findViewById(R.id.share));
		UIUtils.setAppColor((ProgressBar) findViewById(R.id.progress));

		setPhotoPager();
		setupThumbnails();

		WhizGoogleAnalytics.logScreenView(title, title, null, null);
		WhizGoogleAnalytics.logEvent("Photo Interactions", "Thumbnails Viewed", title, title, null, null);
		ComScoreAnalytics.onLogEvent("Photo Interactions", "Thumbnails Viewed" + ": " + title);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Turning to landscape with the header showing hides the header and footer.
		if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && findViewById(R.id.header).getVisibility() == View.VISIBLE )
			toggleFullScreen();

		adjustHeaderHeight(newConfig);
		// Rebuilding the strip highlights the first thumbnail, so the current page's highlight is
		// restored right after.
		setupThumbnails();
		if( mPager != null )
		{
			setSelectedThumbnail(mPager.getCurrentItem());
		}
	}

	/**
	 * Phones only: the header is 40 scaled pixels tall in landscape and 50 in portrait; tablets
	 * keep the layout's height.
	 */
	private void adjustHeaderHeight(Configuration pConfig)
	{
		if( MFApp.isPhone() )
		{
			RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
			if( pConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
			{
				params.height = Utils.scalePixels(this, 40.0f);
			}
			else
			{
				params.height = Utils.scalePixels(this, 50.0f);
			}
			headerLayout.setLayoutParams(params);
		}
	}

	private void setupThumbnails()
	{
		try
		{
			LinearLayout ll_thumb = (LinearLayout) findViewById(R.id.thumbnails);
			// Cleared first, so calling this again on a configuration change does not add a second
			// strip.
			ll_thumb.removeAllViews();

			final int size = mPhotoList.size();

			for( int i = 0; i < size; i++ )
			{
				View imgView = View.inflate(this, R.layout.photo_thumbnail, null);
				// The Integer index tag is how onClick recognises a thumbnail and how
				// setSelectedThumbnail finds it.
				imgView.setTag(i);
				imgView.setOnClickListener(this);

				ContentTable.ContentItem item = mPhotoList.get(i);

				String path = item.getIconPath();
				ImageView thumb = (ImageView) imgView.findViewById(R.id.thumb);
				View busyicon = imgView.findViewById(R.id.busyIcon);

				UIUtils.setAppColor((ProgressBar)busyicon);
				// The thumbnail's progress view is kept as the image view's tag.
				thumb.setTag(busyicon);

				SimpleImageLoadingListener listener = Utils.getImageListener();
				ImageLoader.getInstance().displayImage(path, thumb, imgOptions, listener);

				ll_thumb.addView(imgView);

				// A 10-pixel untagged gap after each thumbnail; with no tag and no listener it is
				// never treated as a thumbnail.
				View spacer = new View(this);
				spacer.setLayoutParams(new LinearLayout.LayoutParams(10, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
				ll_thumb.addView(spacer);
			}

			setSelectedThumbnail(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * findViewWithTag compares with equals, so the boxed int matches the Integer tag set in
	 * setupThumbnails. If either view is missing, the exception is logged and mOldPhotoId keeps
	 * its old value.
	 */
	private void setSelectedThumbnail(int pPos)
	{
		try
		{
			View ll_thumb = findViewById(R.id.thumbnails);
			View oldView = ll_thumb.findViewWithTag(mOldPhotoId);
			oldView.setBackgroundResource(R.drawable.bg_photo_thumbnail);
			// Padding is set again after each background change, since a new background drawable
			// can replace the view's padding.
			oldView.setPadding(3, 3, 3, 3);

			View newView = ll_thumb.findViewWithTag(pPos);
			newView.setBackgroundResource(R.drawable.bg_photo_thumbnail_selected);
			newView.setPadding(3, 3, 3, 3);

			mOldPhotoId = pPos;

			HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.thumbsLayout);
			// The scroll target is position times one thumbnail's width: position 4 with 100-pixel
			// thumbnails scrolls to x = 400.
			sv.smoothScrollTo((pPos * oldView.getWidth()), 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	private void setPhotoPager()
	{
		try
		{
			findViewById(R.id.back).setOnClickListener(this);
			findViewById(R.id.sectionName).setOnClickListener(this);
			findViewById(R.id.next).setOnClickListener(this);
			findViewById(R.id.prev).setOnClickListener(this);
			findViewById(R.id.share).setOnClickListener(this);
			mImageWorker = new PhotosWorker(this);
			mImageWorker.setAdapter(Photos.imageWorkerUrlsAdapter);

			// The page count is fixed here from the worker adapter's size, not from mPhotoList.
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageWorker.getAdapter().getSize());
			mPager = (ViewPagerForImageZoom) findViewById(R.id.imagepager);

			// The gesture callbacks here all return false, so the detector reports nothing handled
			// and the pager still gets every event for swiping.
			mPager.setOnTouchListener(new View.OnTouchListener(){

				@Override
                public boolean onTouch(View v, MotionEvent event)
				{
					return mGestureDetector.onTouchEvent(event);
                }
			});
			mPager.setAdapter(mAdapter);
			mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
			mPager.setOnPageChangeListener(this);

			// Called directly because setting the pager to the page it is already on fires no
			// page-selected callback, so the first photo would get no caption or analytics
			// otherwise.
			updatePhotoText();

			// Hides the status bar for the whole time the gallery is open.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mPager.setCurrentItem(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/** The section-front section's label; "" when the gallery was opened with none. */
	private static String sectionLabel()
	{
		return SectionFront.mSection != null ? SectionFront.mSection.mLabel : "";
	}

	/**
	 * The worker created in setPhotoPager; null before that runs.
	 */
	public PhotosWorker getImageWorker()
	{
		return mImageWorker;
	}

	/**
	 * Makes a fresh PhotoDetailFragment per position; as a FragmentStatePagerAdapter it saves the
	 * state of far-off pages and drops them.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter
	{
		private final int	mSize;

		public ImagePagerAdapter(FragmentManager fm, int size)
		{
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount()
		{
			return mSize;
		}

		@Override
		public Fragment getItem(int position)
		{
			return PhotoDetailFragment.newInstance(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((PhotoDetailFragment) object).cancelWork();
			super.destroyItem(container, position, object);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		// Any view with a tag is taken as a thumbnail index; the header and footer buttons are
		// expected to carry none.
		Object thumbTag = v.getTag();

		if( thumbTag != null )
		{
			int index = (Integer) thumbTag;
			mPager.setCurrentItem(index);
		}
		else
		{
			int id = v.getId();
			if( id == R.id.next )
			{
				if( mPager.getCurrentItem() < mPhotoList.size() )
				{
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}
			}
			else if( id == R.id.prev )
			{
				// Only moves back when above the first page.
				if( mPager.getCurrentItem() > 0 )
				{
					mPager.setCurrentItem(mPager.getCurrentItem() - 1);
				}
			}
			else if( id == R.id.share )
			{
				// Shares the item on the current page; updatePhotoText hides this button when that
				// item has no share URL.
				ContentTable.ContentItem item = mPhotoList.get(mPager.getCurrentItem());
				new SharingHelper(this, item.getTitle(), item.getShareUrl(), item.getUri(), sectionLabel(), "Photo").getSharingChoice();
			}
			else if( id == R.id.back || id == R.id.sectionName )
			{
				finish();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int pos)
	{
		// Runs on every page change, so each photo viewed logs its own analytics events.
		updatePhotoText();
	}

	private void toggleFullScreen()
	{
		View header = findViewById(R.id.header);
		View footer = findViewById(R.id.footer);

		int visibility;

		// The header's visibility decides the new state and the footer follows it. A visible
		// header gives GONE for both, with slide_up_hide on the header and slide_down_hide on the
		// footer.
		if( header.getVisibility() == View.VISIBLE )
			visibility = View.GONE;
		else
			visibility = View.VISIBLE;

		Animation inanim;
		Animation outanim;
		if( visibility == View.VISIBLE )
		{
			inanim = AnimationUtils.loadAnimation(this, R.anim.slide_down_show);
			outanim = AnimationUtils.loadAnimation(this, R.anim.slide_up_show);
		}
		else
		{
			inanim = AnimationUtils.loadAnimation(this, R.anim.slide_up_hide);
			outanim = AnimationUtils.loadAnimation(this, R.anim.slide_down_hide);
		}

		// Each animation starts before the visibility change, so the view animates as it shows or
		// hides.
		header.startAnimation(inanim);
		header.setVisibility(visibility);

		footer.startAnimation(outanim);
		footer.setVisibility(visibility);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches outside the pager reach the same detector, so a tap there also toggles the
		// header and footer.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only while it still holds this instance's detector, so a newer viewer's detector
		// is kept.
		if( mGestureScanner == mGestureDetector )
			mGestureScanner = null;
		super.onDestroy();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		toggleFullScreen();
		// Returns false so the tap that toggles the header and footer is not consumed.
		return false;
	}

	public void updatePhotoText()
	{
		try
		{
			// Checked on every page change, before the page's own views are updated.
			AdUtils.showFullPageAdIfRequired(this, SectionFront.mSection);
			View header = findViewById(R.id.header);
			// Brought to the front so the header draws above the pager's pages.
			header.bringToFront();

			// INVISIBLE rather than GONE keeps the share button's space in the header.
			if( TextUtils.isEmpty(mPhotoList.get(mPager.getCurrentItem()).getShareUrl()) )
				findViewById(R.id.share).setVisibility(View.INVISIBLE);
			else
				findViewById(R.id.share).setVisibility(View.VISIBLE);

			String photoDesc = mPhotoList.get(mPager.getCurrentItem()).getDescription();

			// The caption is trimmed, so a whitespace-only description counts as empty and hides
			// the view.
			if( photoDesc != null )
				photoDesc = photoDesc.trim();

			TextView tv = (TextView) findViewById(R.id.imageDesc);
			// Lets a long caption scroll inside its view.
			tv.setMovementMethod(ScrollingMovementMethod.getInstance());

			if( photoDesc == null || photoDesc.length() == 0 )
			{
				tv.setVisibility(View.GONE);
			}
			else
			{
				tv.setVisibility(View.VISIBLE);
				tv.setText(Utils.stripHTMLTags(photoDesc));
			}

			String photoUri = mPhotoList.get(mPager.getCurrentItem()).getUri();
			String photoTitle = Utils.stripHTMLTags(mPhotoList.get(mPager.getCurrentItem()).getTitle());
			// This is the album title set in onCreate, used as the section for analytics.
			String photoSection = ((TextView) findViewById(R.id.sectionName)).getText().toString();

			Analytics.logMediaEvent("Photo", sectionLabel(), photoUri, photoTitle, "Photo", "View");
			Parsely.trackPageView(this, photoUri);

			WhizGoogleAnalytics.logScreenView(photoUri, photoSection, null, null);
			ComScoreAnalytics.onLogEvent(photoUri, photoSection);
			FBAnalytics.logEvent( new FBAnalytics.EventBuilder("PhotoMediaViewed")
			.add(FBAnalytics.Param.CONTENT_URL, photoUri)
			.add(FBAnalytics.Param.SECTION_NAME, photoSection)
			.add("method", "Gallery")
			.add(FBAnalytics.Param.SOURCE_ARTICLE_URL, "DIRECT")
			.build() );

			Utils.log("Photo: " + photoUri);

			// Done last, so if an earlier step throws, the exception is logged and the highlight
			// stays on the old thumbnail.
			setSelectedThumbnail(mPager.getCurrentItem());

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * This and the other gesture stubs below do nothing and return false, leaving every gesture
	 * but the single tap to the pager.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}
}
