/*
 * Robolectric tests of the photo gallery viewer. The first test opens the last item of section 3,
 * pages through captions with next, prev and a thumbnail, double-taps the shown photo to zoom,
 * shares, and goes back. The second test launches the viewer with no server and a one-photo list
 * placed in static fields, with no current section. The helpers find the PhotoView of the current
 * pager page, read its matrix scale and synthesise a double tap.
 */
package com.calvabex.imagepager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvabex.AppDriver;
import com.calvabex.activity.PhotoViewer;
import com.calvabex.activity.SectionFront;
import com.calvabex.activity.SplashScreen;
import com.calvabex.database.ContentTable;
import com.calvabex.mflib_common.R;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.ui.ViewPagerForImageZoom;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private AppDriver driver;

    private String caption() {
        // Reads the caption view again on each call, so it reflects the page currently shown.
        return ((TextView) driver.view("imageDesc")).getText().toString();
    }

    private PhotoView shownPhoto() {
        // Matches the pager's current item against each fragment's resId argument. The method
        // fails with the page number when no fragment has been created for that page yet.
        int page = ((ViewPagerForImageZoom) driver.view("imagepager")).getCurrentItem();
        for (Fragment fragment : ((PhotoViewer) driver.current()).getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("resId") == page) {
                return fragment.getView().findViewById(R.id.imageView);
            }
        }
        throw new AssertionError(page);
    }

    private static float scale(ImageView view) {
        // Reads the horizontal scale entry out of the nine values of the view's 3×3 image matrix.
        float[] values = new float[9];
        new Matrix(view.getImageMatrix()).getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void tapTwice(PhotoView photo) {
        // Sends two down/up pairs at the centre of the view, starting 100 ms apart, with each up
        // 30 ms after its down. The gesture detector can read this as a double tap.
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        for (long at : new long[] {t, t + 100}) {
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void aGalleryPagesZoomsShowsCaptionsAndThumbnailsAndShares() throws Exception {
        // The server is started inside the test and stopped in finally, because this class has no
        // @After.
        NewsServer server = AppDriver.startNewsServer(new File("stubs/news-data"));
        try {
            AppDriver.installShareTargets("com.whatsapp", "WhatsApp");
            driver = new AppDriver().launch(new Intent(AppDriver.app(), SplashScreen.class).putExtra("SectionId", 3));
            driver.until(() -> driver.current() instanceof SectionFront && ((ListView) driver.view("story_list")).getAdapter() != null, 10000);
            // The gallery is expected to be the last item in the section's content list.
            int gallery = SectionFront.mContentList.size() - 1;
            assertEquals("Opening night in pictures", SectionFront.mContentList.get(gallery).getTitle());
            driver.tap("story_list", gallery);

            assertTrue(driver.current() instanceof PhotoViewer);
            assertEquals("Opening night in pictures", ((TextView) driver.view("sectionName")).getText().toString());
            assertEquals("The Hawks warm up before the opener.", caption());
            LinearLayout thumbnails = (LinearLayout) driver.view("thumbnails");
            // Thumbnails carry their page index as a tag. Waiting for tag 2's image means all
            // three are loaded before the count is checked.
            driver.until(() -> ((ImageView) thumbnails.findViewWithTag(2).findViewById(R.id.thumb)).getDrawable() != null, 10000);
            // Half the layout's child count is compared with 3, so six children pass.
            assertEquals(3, thumbnails.getChildCount() / 2);

            driver.tap("next", 0);
            assertEquals("The late goal in the third period.", caption());
            // Tags count pages from zero, so tag 2 jumps to the third caption. prev then steps
            // back to the second.
            thumbnails.findViewWithTag(2).performClick();
            driver.settle(300);
            assertEquals("The crowd after the final whistle.", caption());
            driver.tap("prev", 0);
            assertEquals("The late goal in the third period.", caption());

            PhotoView photo = shownPhoto();
            driver.until(() -> photo.getDrawable() != null && photo.getWidth() > 0, 10000);
            // The scale of the fitted image is the baseline, and a double tap must double it
            // within 0.01. A fitted scale of 0.5 should become 1.0.
            float fitted = scale(photo);
            tapTwice(photo);
            driver.settle(300);
            assertEquals(2 * fitted, scale(photo), 0.01);

            driver.tap("share", 0);
            ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.custom_share_list);
            // The dialog's first and only target is clicked, and its share text must hold the
            // gallery story's link.
            targets.performItemClick(targets, 0, 0);
            Intent shared = null;
            for (long end = System.currentTimeMillis() + 5000; shared == null && System.currentTimeMillis() < end; ) {
                shared = shadowOf(AppDriver.app()).peekNextStartedActivity();
            }
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8480/story/sport-1"));

            driver.tap("back", 0);
            assertTrue(driver.current() instanceof SectionFront);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aGalleryOpenedWithNoSectionFrontSectionStillShares() {
        AppDriver.installShareTargets("com.whatsapp", "WhatsApp");
        // Builds a one-photo list by hand and clears SectionFront.mSection. Both are static and
        // are set before the launch, so the viewer starts with no section and no server running.
        ContentTable.ContentItem photo = new ContentTable.ContentItem();
        photo.setUrl("http://127.0.0.1:8480/media/photo3.png");
        photo.setTitle("Fans");
        photo.setShareUrl("http://127.0.0.1:8480/story/sport-1");
        PhotoViewer.mPhotoList = Collections.singletonList(photo);
        SectionFront.mSection = null;
        driver = new AppDriver().launch(new Intent(AppDriver.app(), PhotoViewer.class).putExtra("AlbumTitle", "Fans"));
        driver.tap("share", 0);
        // Sharing must still open the dialog even without a section front section.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
