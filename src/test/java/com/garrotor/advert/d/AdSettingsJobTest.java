/*
 * Runs the settings path end to end. Values written through the support and splash editors land in
 * their shared-preference files as something other than their plain text. A second
 * SettingsProvider on the same context then reads the original values back. The base Application
 * class is configured in place of the app's own.
 */
package com.garrotor.advert.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The job: settings written through an editor are stored encrypted, and a new SettingsProvider
 * reads them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSettingsJobTest {

    @Test
    public void settingsAreStoredEncryptedAndReadBackByANewProvider() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsProvider provider = new SettingsProvider(context);
        provider.getSupportSettings(context).edit(context).setPartnerKeyword("partner-kw").setSdkMode(1).commit();
        provider.getSplashSettings(context).edit(context).setLastSplashAd(1700000000000L).commit();

        // Reads the raw stored string from the file and key that the support settings write the
        // partner keyword to.
        String raw = context.getSharedPreferences("VerveSupportSettings.SupportSettings", Context.MODE_PRIVATE)
                .getString("verve_sdk_partner_keyword", null);
        assertNotNull(raw);
        assertNotEquals("partner-kw", raw);
        // The splash timestamp is not stored as its plain decimal text either.
        assertNotEquals("1700000000000", context.getSharedPreferences("SplashAd", Context.MODE_PRIVATE)
                .getString("splashad_last", null));

        // A separate provider shows that the values survive in the files rather than only in the
        // first provider's objects.
        SettingsProvider fresh = new SettingsProvider(context);
        assertEquals("partner-kw", fresh.getSupportSettings(context).getPartnerKeyword());
        assertEquals(1, fresh.getSupportSettings(context).getSdkMode());
        assertEquals(1700000000000L, fresh.getSplashSettings(context).getLastSplashAd());
    }
}
