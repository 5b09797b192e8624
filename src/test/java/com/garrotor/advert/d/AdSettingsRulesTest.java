/*
 * Pins down the rules the settings classes keep: StringCipher round trips, defaults for missing or
 * unreadable values, the demographics mapping, the typed and generic editor puts, the migration of
 * plain files and the clearing of payload files. Each settings type is reached through one
 * SettingsProvider over the Robolectric application, and the prefs helper opens the underlying
 * SharedPreferences directly to see what was actually stored. PayloadSettings is a BaseSettings
 * subclass that reports the payload manager's file name, and the tests expect that name to trigger
 * the clearing of the payload_*_settings files.
 */
package com.garrotor.advert.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.garrotor.advert.demographics.Demographics;
import com.garrotor.advert.demographics.VWAgeRange;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWEthnicity;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWIncomeRange;
import com.garrotor.advert.demographics.VWMaritalStatus;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules the settings job rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSettingsRulesTest {

    /**
     * Each name fills the pattern payload_<item>_settings, giving the ten files the clearing is
     * expected to empty.
     */
    private static final String[] PAYLOAD_ITEMS = {"applicationDetails", "battery", "demographics", "device",
            "heading", "integrationDetails", "location", "processes", "sessions", "settings"};

    private final Context context = RuntimeEnvironment.getApplication();
    private final SettingsProvider provider = new SettingsProvider(context);

    /** A settings file that BaseSettings treats as the payload manager's. */
    static final class PayloadSettings extends BaseSettings<AdminEditor> {
        /**
         * Reuses AdminEditor as its editor class; only the file name and the key differ from the
         * other settings.
         */
        PayloadSettings(@NonNull Context context) {
            super(context, AdminEditor.class);
        }

        @Override
        String getSettingsName() {
            // BaseSettings decides by this returned name whether the file is the payload
            // manager's, which the migration test depends on.
            return "PayloadManager.Settings";
        }

        @Override
        String getEncryptionKey() {
            return "payloadkey";
        }
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void cipherRoundTrips() {
        // Inputs include the empty string, non-ASCII text and a 20-character string; each must
        // encrypt to something different and decrypt back unchanged.
        StringCipher cipher = new StringCipher();
        for (String text : new String[]{"", "a", "partner keyword é ü 天气", "0123456789abcdef0123"}) {
            String encrypted = cipher.encrypt(text);
            assertNotEquals(text, encrypted);
            assertEquals(text, cipher.decrypt(encrypted));
        }
        // decrypt gives null both for null and for text that is neither Base64 nor ciphertext,
        // rather than throwing.
        assertNull(cipher.decrypt(null));
        assertNull(cipher.decrypt("not base64 or ciphertext!"));
    }

    @Test
    public void missingOrUnreadableValuesGiveDefaults() {
        assertNull(provider.getAdminSettings(context).getDiagnosticsEndpoint());
        ApiSettings api = provider.getApiSettings(context);
        assertNull(api.getGaid());
        assertFalse(api.isLimitAdTracking());
        assertEquals("", api.getNotifications());
        // hasNotifications is false here because nothing is stored, yet it turns true after
        // setNotifications(""), so it reports whether a value is present, not whether it is
        // non-empty.
        assertFalse(api.hasNotifications());
        ConfigSettings config = provider.getConfigSettings(context);
        assertFalse(config.hasResultKey());
        assertNull(config.getResultKey());
        assertEquals(0L, config.getLastConfigCall());
        assertEquals(0L, provider.getSessionSettings(context).getSessionStartTimestamp());
        // Defaults differ from getter to getter: the session id falls back to the string "0" and
        // the SDK mode to -1, not 0.
        assertEquals("0", provider.getSessionSettings(context).getSessionId());
        assertEquals(0L, provider.getSplashSettings(context).getLastSplashAd());
        assertEquals(-1, provider.getSupportSettings(context).getSdkMode());
        assertNull(provider.getSupportSettings(context).getPartnerKeyword());

        // Plain text, a value of the wrong type, and a value encrypted under another file's key.
        SupportSettings support = provider.getSupportSettings(context);
        AdminSettings admin = provider.getAdminSettings(context);
        // Writing to both files first gives a support value that is encrypted under the support
        // file's key.
        support.edit(context).setPartnerKeyword("kw").commit();
        admin.edit(context).put("Admin_AdminDiagnosticsEndpoint", "x", true).commit();
        String otherKeysValue = prefs("VerveSupportSettings.SupportSettings").getString("verve_sdk_partner_keyword", null);
        // The support ciphertext copied into the admin file cannot be decrypted with the admin
        // key, so the endpoint reads as null.
        prefs("Admin").edit().putString("Admin_AdminDiagnosticsEndpoint", otherKeysValue).commit();
        // A plain string where ciphertext is expected, and a boolean under the int key, both fall
        // back to their defaults.
        prefs("VerveSupportSettings.SupportSettings").edit()
                .putString("verve_sdk_partner_keyword", "plain").putBoolean("VerveAdSDK.SdkMode", true).commit();
        assertNull(admin.getDiagnosticsEndpoint());
        assertNull(support.getPartnerKeyword());
        assertEquals(-1, support.getSdkMode());
    }

    @Test
    public void demographicsMapToKeysAndBack() {
        // Every field is set, including two extras pairs, so that each one has to survive the
        // round trip.
        Demographics in = new Demographics();
        in.setAge(34);
        in.setIncome(52000);
        in.setAgeRange(VWAgeRange.AGE_25_34);
        in.setIncomeRange(VWIncomeRange.INCOME_50K_100K);
        in.setGender(VWGender.FEMALE);
        in.setEducation(VWEducation.GRADUATE);
        in.setEthnicity(VWEthnicity.HISPANIC);
        in.setMaritalStatus(VWMaritalStatus.MARRIED);
        in.setExtras(new ArrayList<>(Arrays.asList(new Pair<>("pets", "cat"), new Pair<>("car", "none"))));
        DemographicsSettings settings = provider.getDemographicsSettings(context);
        settings.edit(context).setDemographics(in).commit();

        Demographics out = settings.getDemographics();
        assertEquals(34, out.getAge());
        assertEquals(52000, out.getIncome());
        assertEquals(VWAgeRange.AGE_25_34, out.getAgeRange());
        assertEquals(VWIncomeRange.INCOME_50K_100K, out.getIncomeRange());
        assertEquals(VWGender.FEMALE, out.getGender());
        assertEquals(VWEducation.GRADUATE, out.getEducation());
        assertEquals(VWEthnicity.HISPANIC, out.getEthnicity());
        assertEquals(VWMaritalStatus.MARRIED, out.getMaritalStatus());
        assertEquals(in.getExtras(), out.getExtras());
        // Gender is stored under the key VWGender as the lower-case word, encrypted.
        assertEquals("female", settings.get("VWGender", null, true));

        // Unknown values read back as UNKNOWN; ages that are not positive stay -1.
        settings.edit(context).put("VWGender", "martian", true).put("VWEducation", "", true)
                .put("age", "0", true).commit();
        out = settings.getDemographics();
        assertEquals(VWGender.UNKNOWN, out.getGender());
        assertEquals(VWEducation.UNKNOWN, out.getEducation());
        assertEquals(-1, out.getAge());

        // Writing again starts from nothing: unknown fields and null extras are not stored.
        settings.edit(context).setDemographics(new Demographics()).commit();
        out = settings.getDemographics();
        assertEquals(VWAgeRange.UNKNOWN, out.getAgeRange());
        assertEquals(-1, out.getIncome());
        assertNull(out.getExtras());
        assertFalse(settings.contains("VWAgeRange"));
    }

    @Test
    public void valuesPutThroughEachEditorReadBack() {
        AdminSettings admin = provider.getAdminSettings(context);
        // The admin settings have no typed setter for the endpoint here, so the generic put with
        // encryption on is used.
        admin.edit(context).put("Admin_AdminDiagnosticsEndpoint", "https://diag.example", true).commit();
        assertEquals("https://diag.example", admin.getDiagnosticsEndpoint());

        ApiSettings api = provider.getApiSettings(context);
        // Setting notifications to the empty string still counts as having notifications.
        api.edit(context).setGaid("gaid-1").setLimitAdTracking(true).setNotifications("").commit();
        assertEquals("gaid-1", api.getGaid());
        assertTrue(api.isLimitAdTracking());
        assertTrue(api.hasNotifications());
        // The test expects reset to clear gaid to "" and limit tracking to false, while the
        // notifications set in the same edit stay as "n1".
        api.edit(context).setNotifications("n1").reset().commit();
        assertEquals("", api.getGaid());
        assertFalse(api.isLimitAdTracking());
        assertEquals("n1", api.getNotifications());

        ConfigSettings config = provider.getConfigSettings(context);
        config.edit(context).setResultKey("rk").setLastConfigCall(42L).commit();
        assertEquals("rk", config.getResultKey());
        assertEquals(42L, config.getLastConfigCall());
        // nextSequenceId takes the context rather than an editor and counts up by one from 1, with
        // the count kept between calls.
        assertEquals(1, config.nextSequenceId(context));
        assertEquals(2, config.nextSequenceId(context));
        assertEquals(3, config.nextSequenceId(context));

        SessionSettings session = provider.getSessionSettings(context);
        session.edit(context).setSessionId("s-9").setSessionStartTimestamp(99L).commit();
        assertEquals("s-9", session.getSessionId());
        assertEquals(99L, session.getSessionStartTimestamp());

        SplashAdSettings splash = provider.getSplashSettings(context);
        splash.edit(context).setLastSplashAd(7L).setPausedForSplashAd(true).commit();
        assertEquals(7L, splash.getLastSplashAd());
        // The paused flag has no typed getter, so it is read through the generic get with
        // encryption on.
        assertTrue(splash.get("SplashAdActivity.PausedForSplashAd", false, true));

        SupportSettings support = provider.getSupportSettings(context);
        // 0 is an SDK mode that must read back as such, distinct from the -1 default.
        support.edit(context).setSdkMode(0).setPartnerKeyword("kw").commit();
        assertEquals(0, support.getSdkMode());
        assertEquals("kw", support.getPartnerKeyword());

        // The generic puts, encrypted and plain, on the settings without typed setters.
        for (BaseSettings<?> settings : Arrays.<BaseSettings<?>>asList(provider.getAdvertSettings(context),
                provider.getLocationSettings(context), provider.getDeviceSettings(context),
                provider.getConsentSettings(context), provider.getTrackingSettings(context),
                provider.getAnalyticsSettings(context))) {
            for (boolean encrypted : new boolean[]{true, false}) {
                // 1L << 40 is 1099511627776, above the int range, so it checks that longs are kept
                // whole.
                settings.edit(context).put("s", "text", encrypted).put("i", -5, encrypted).put("l", 1L << 40, encrypted)
                        .put("b", true, encrypted).put("gone", "x", encrypted).remove("gone").commit();
                assertEquals("text", settings.get("s", null, encrypted));
                assertEquals(-5, settings.get("i", 0, encrypted));
                assertEquals(1L << 40, settings.get("l", 0L, encrypted));
                assertTrue(settings.get("b", false, encrypted));
                assertFalse(settings.contains("gone"));
            }
            // reset is called without commit, and the check after it still expects "s" to be gone.
            settings.edit(context).reset();
            assertFalse(settings.contains("s"));
        }
    }

    @Test
    public void migrateEncryptsPlainValuesAndClearsPayloadPrefsOnlyForThePayloadFile() {
        for (String item : PAYLOAD_ITEMS) {
            // One entry per payload file makes any clearing visible.
            prefs(String.format("payload_%s_settings", item)).edit().putString("cached", "v").commit();
        }
        // A file written without SettingsBase: plain values, read back once migrated.
        prefs("Admin").edit().putString("Admin_AdminDiagnosticsEndpoint", "https://old.example").commit();
        prefs("SplashAd").edit().putLong("splashad_last", 5L).commit();
        // The first reads through the settings return the plain values, and afterwards the stored
        // admin string differs from its plain text, so reading rewrites the file encrypted.
        assertEquals("https://old.example", provider.getAdminSettings(context).getDiagnosticsEndpoint());
        assertEquals(5L, provider.getSplashSettings(context).getLastSplashAd());
        assertNotEquals("https://old.example", prefs("Admin").getString("Admin_AdminDiagnosticsEndpoint", null));
        // Opening the admin and splash settings left each payload file with its one entry; only
        // the payload manager's file clears them.
        assertEquals(1, prefs("payload_battery_settings").getAll().size());

        // A plain int in the payload manager's file is migrated when the settings are built and is
        // then readable through the encrypted get.
        prefs("PayloadManager.Settings").edit().putInt("count", 3).commit();
        PayloadSettings payload = new PayloadSettings(context);
        assertEquals(3, payload.get("count", 0, true));
        for (String item : PAYLOAD_ITEMS) {
            assertTrue(item, prefs(String.format("payload_%s_settings", item)).getAll().isEmpty());
        }
    }

    @Test
    public void clearPayloadPrefsWipesEveryPayloadFileAndNothingElse() {
        for (String item : PAYLOAD_ITEMS) {
            prefs(String.format("payload_%s_settings", item)).edit().putString("cached", "v").commit();
        }
        provider.getSupportSettings(context).edit(context).setPartnerKeyword("kw").commit();
        // clearPayloadPrefs is reached through any settings instance, and the support value
        // written just before it must survive.
        provider.getSupportSettings(context).clearPayloadPrefs(context);
        for (String item : PAYLOAD_ITEMS) {
            assertTrue(item, prefs(String.format("payload_%s_settings", item)).getAll().isEmpty());
        }
        assertEquals("kw", provider.getSupportSettings(context).getPartnerKeyword());
    }
}
