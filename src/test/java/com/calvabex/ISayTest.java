/*
 * Tests the reader-message dialog opened from the sections menu. Sending with only a name shows a
 * prompt toast, and sending with a message goes to the server, shows a thanks toast and dismisses
 * the dialog. Reopening the dialog keeps the name, and a touch at the name field's right edge
 * clears it both on screen and in UserPrefs. The driver field must be set before openISay is
 * called, because openISay uses it.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.calvabex.activity.SectionFront;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.utils.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ISayTest {

    private AppDriver driver;

    private DialogFragment openISay() {
        // Entry 4 of the sections picker opens the dialog, which is then found on the section
        // front by its fragment tag.
        driver.menu("open_sections").tap("list", 4);
        return (DialogFragment) ((SectionFront) driver.current()).getSupportFragmentManager().findFragmentByTag("ISAY_DIALOG_FRAGMENT");
    }

    private static EditText field(DialogFragment isay, int id) {
        return isay.getView().findViewById(id);
    }

    @Test
    public void aTipGoesToTheNewsroomAndTheClearButtonForgetsTheName() throws Exception {
        NewsServer server = AppDriver.startNewsServer(new File("stubs/news-data"));
        try {
            driver = AppDriver.startApp();
            DialogFragment isay = openISay();
            field(isay, R.id.isay_name).setText("Ana Ruiz");
            isay.getView().findViewById(R.id.isay_send).performClick();
            // Without a message the send is refused with this toast.
            assertEquals("Please write a message", ShadowToast.getTextOfLatestToast());

            field(isay, R.id.isay_message).setText("A water main broke on Elm St.");
            isay.getView().findViewById(R.id.isay_send).performClick();
            // The wait is up to 10000 ms because the message goes to the news server before the
            // thanks toast appears.
            driver.until(() -> "Thanks! We got your message.".equals(ShadowToast.getTextOfLatestToast()), 10000);
            // After a successful send the dialog is no longer attached to the activity.
            assertTrue(!isay.isAdded());

            EditText name = field(openISay(), R.id.isay_name);
            assertEquals("Ana Ruiz", name.getText().toString());
            long now = SystemClock.uptimeMillis();
            // A lone ACTION_UP at x = width - 1 and y = 1 lands on the field's right edge; the
            // checks that follow require both the text and the saved user name to be empty
            // afterwards.
            name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, name.getWidth() - 1, 1, 0));
            assertEquals("", name.getText().toString());
            assertEquals("", new ConfigPrefs.UserPrefs(AppDriver.app()).getUserName());
        } finally {
            server.stop();
        }
    }
}
