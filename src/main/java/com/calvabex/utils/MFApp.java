/*
 * Sets up process-wide state when the application starts and exposes it through static accessors.
 * onCreate stores the application as a static context, registers itself as the database change
 * listener, opens the database, image loader and login, creates notification channels, and starts
 * analytics and ad SDKs. The Baron forecast SDK is started on a background thread only when a
 * boolean resource enables it. The static colour and device-type getters read through the stored
 * context, so they need onCreate to have run first. Activity lifecycle and section calls are
 * forwarded to an optional ExternalSDKHandler, and the ExoPlayer factory methods build data
 * sources with the user agent fixed in onCreate.
 */
package com.calvabex.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.garrotor.advert.Category;
import com.garrotor.advert.SplashAdManager;
import com.garrotor.advert.VerveAdSDK;
import com.calvabex.ads.AdUtils;
import com.calvabex.analytics.ComScoreAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.audioplayer.AudioPlayerNotificationReceiver;
import com.calvabex.database.Database;
import com.calvabex.loginmanager.LoginManager;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.utils.ConfigPrefs.UserPrefs;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class MFApp extends MultiDexApplication implements Database.DatabaseChangeListener {

    /**
     * Built once in onCreate and stays null before then; buildHttpDataSourceFactory sends it with
     * every HTTP request.
     */
    protected String userAgent;
    /**
     * Set to the application itself in onCreate; every static getter below dereferences it, so
     * calling them earlier throws a NullPointerException.
     */
    private static Context mContext;
    /**
     * Starts true for each process and only changes through setAppStartAdFlag.
     */
    private static boolean show_app_start_ad = true;
    /**
     * Null until setExternalSDKHandler is called; each forwarding method then does nothing, and
     * createSections returns null.
     */
    private static ExternalSDKHandler xSDKHandler;
    public static boolean loadWSIWithOldValues = false;

    /**
     * Zero, which equals Color.TRANSPARENT, marks the colour as not yet loaded from preferences.
     */
    private static int appColor;

    public static AdUtils.AdCodeProcessor bannerAdProcessor;
    public static AdUtils.AdCodeProcessor interstitialAdProcessor;

    public static void setAppStartAdFlag(boolean state) {
        show_app_start_ad = state;
    }

    public static boolean getAppStartAdFlag() {
        return show_app_start_ad;
    }

    public static int getAppColor() {
        // The stored scheme is re-read on each call while the cached value is still transparent;
        // once a non-zero colour such as 0xFF2196F3 is read, later calls return the cached value
        // without touching preferences.
        if (appColor == Color.TRANSPARENT) {
            appColor = new ConfigPrefs.AppPrefs(mContext).getColorScheme();
        }

        // Until a scheme is stored, the app's default colour is painted.
        return appColor != Color.TRANSPARENT ? appColor : ContextCompat.getColor(mContext, R.color.app_default_color);
    }

    public static void setExternalSDKHandler(ExternalSDKHandler xSDKHandler) {
        MFApp.xSDKHandler = xSDKHandler;
    }

    public static void onCreateDefaultActivity() {
        if (xSDKHandler != null) {
            xSDKHandler.onCreateDefaultActivity();
        }
    }

    public static void onResumeDefaultActivity() {
        if (xSDKHandler != null) {
            xSDKHandler.onResumeDefaultActivity();
        }
    }

    public static void onPauseDefaultActivity() {
        if (xSDKHandler != null) {
            xSDKHandler.onPauseDefaultActivity();
        }
    }

    public static void onDestroyDefaultActivity() {
        if (xSDKHandler != null) {
            xSDKHandler.onDestroyDefaultActivity();
        }
    }

    public static SectionHandler.NewsSection[] createSections() {
        if (xSDKHandler != null) {
            return xSDKHandler.createSections();
        } else {
            return null;
        }
    }

    public static void onSectionSelected(SectionHandler.NewsSection sectionType) {
        if (xSDKHandler != null) {
            xSDKHandler.onSectionSelected(sectionType);
        }
    }

    private static void initImageLoader(Context context) {

        // Disk cache file names are MD5 hashes of the image URIs, and only one size of each image
        // is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .taskExecutor(AsyncTask.SERIAL_EXECUTOR)
                .taskExecutorForCachedImages(AsyncTask.SERIAL_EXECUTOR)
                .writeDebugLogs()
                .build();
        // ImageLoader is a singleton, so this configuration applies to every later ImageLoader
        // call in the process.
        ImageLoader.getInstance().init(config);
    }

    public static int getDeviceType() {
        // The three checks below compare this value with the phone, tab7 and tab10 integer
        // resources.
        return mContext.getResources().getInteger(R.integer.deviceType);
    }

    public static boolean isPhone() {
        return (getDeviceType() == mContext.getResources().getInteger(R.integer.phone));
    }

    public static boolean is7InchTab() {
        return (getDeviceType() == mContext.getResources().getInteger(R.integer.tab7));
    }

    public static boolean is10InchTab() {
        return (getDeviceType() == mContext.getResources().getInteger(R.integer.tab10));
    }

    public static Context getMFAppContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.log(getClass().getSimpleName() + "::onCreate()");
        // The second argument is the application name that Util.getUserAgent puts into the user
        // agent string.
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");

        // Assigned before initApp and the SDK setup so that code reached from them can already use
        // getMFAppContext.
        mContext = this;
        new LocationHelper().buildGoogleApiClient(this);

        // Registered before initApp opens the database.
        Database.setDatabaseChangeListener(this);

        initApp();

        // Firebase
        FCMTopicManager.createDefaultChannel(this);
        FCMTopicManager.createCustomSoundChannel(this);
        FCMTopicManager.createDNDChannel(this);

        AudioPlayerNotificationReceiver.createNotificationChannel(this);

        // ComScore
        ComScoreAnalytics.initComScore(getApplicationContext());

        //Verve Ads
        String my_partner_keyword = getResources().getString(R.string.my_partner_keyword);
        try {
            ConfigPrefs.AppPrefs appPrefs = new ConfigPrefs.AppPrefs(this);
            JSONObject jsonObject = new JSONObject(appPrefs.getBannerAds());
            // A non-empty string resource wins; only when it is empty is the keyword read from the
            // stored banner-ads JSON, and a missing key or bad JSON is printed and leaves the
            // resource value in place.
            my_partner_keyword = TextUtils.isEmpty(my_partner_keyword) ? jsonObject.getString("verve_partner_keyword") : my_partner_keyword;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Verve SDK is initialized only when either source produced a non-empty keyword.
        if (!TextUtils.isEmpty(my_partner_keyword)) {
            initVerveAdSDK(my_partner_keyword);
        }

        try {
            // On API 24 and above the StrictMode method is looked up by name through reflection;
            // if lookup or invocation fails, the error is only printed and startup continues.
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The application context is handed to the SDK's context manager before initBaron starts
        // its thread.
        if (getResources().getBoolean(R.bool.use_baron)) {
            ApplicationContextManager.getInstance().setContext(this);
            initBaron();
        }

        AudienceNetworkAds.initialize(this);
    }

    private void initVerveAdSDK(final String keyword) {
        try {
            // The splash ad manager is configured and started only inside the callback, after the
            // SDK reports it is ready, with the same keyword used to initialize it.
            VerveAdSDK.initialize(this, keyword, new VerveAdSDK.InitializationListener() {
                @Override
                public void onInitialized(VerveAdSDK verveAdSDK) {

                    SplashAdManager splashAdManager = SplashAdManager.instance();
                    splashAdManager.setAdKeyword(keyword);
                    splashAdManager.setCategory(Category.NEWS_AND_INFORMATION);
                    splashAdManager.setShowSplashImageOnAppStart(true);
                    splashAdManager.start();

                    verveAdSDK.setLogPrintLevel(Log.INFO);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initApp() {
        Database.initDatabase(this);
        WhizGoogleAnalytics.initCustomDimensions(this);
        initImageLoader(getApplicationContext());
        LoginManager.reLogin(this);
    }

    @Override
    public void onDatabaseChanged() {
        Utils.log(getClass().getSimpleName() + "::onDatabaseChanged()");
        // Removes these three keys from the named preferences file, then the timeline update time
        // is set to 0.
        UserPrefs.deletePref("WHIZ_USER_PREFS", "LAST_MODIFIED", this);
        UserPrefs.deletePref("WHIZ_USER_PREFS", "IS_CACHE_AVAILABLE", this);
        UserPrefs.deletePref("WHIZ_USER_PREFS", "LAST_OPEN_CATEGORY_ID", this);

        UserPrefs userPrefs = new UserPrefs(this);
        userPrefs.setTimelineLastUpdated(0L);
    }

    public boolean useExtensionRenderers() {
        return "".equals("withExtensions");
    }

    public DataSource.Factory buildDataSourceFactory(TransferListener listener) {
        // Passing the same listener to both factories means transfers are reported for HTTP and
        // non-HTTP URIs alike.
        return new DefaultDataSourceFactory(this, listener, buildHttpDataSourceFactory(listener));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(TransferListener listener) {
        // Connect and read timeouts are each 5 * 60 * 1000 = 300,000 ms, five minutes, and the
        // final true allows redirects between HTTP and HTTPS.
        return new DefaultHttpDataSourceFactory(userAgent, listener, 5 * 60 * 1000, 5 * 60 * 1000, true);
    }

    private void initBaron() {
        // Runs off the main thread: Baron configuration first, then the FCM token lookup, whose
        // failure leaves the token empty, then Firebase initialization; any exception is only
        // printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SybeMexHelper.setBaronInstance(getApplicationContext());
                    String deviceToken = "";
                    try {
                        deviceToken = FirebaseInstanceId.getInstance().getToken(getApplicationContext().getResources().getString(R.string.fcmAppID), "FCM");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BaronForecast.getInstance().setDeviceToken(deviceToken);
                    FirebaseApp.initializeApp(MFApp.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The parameter shadows the static context field; topics are re-initialized only when push is
     * enabled for that context.
     */
    public static void resetPushTopicPrefs(Context mContext) {
        if (WhizFCMInterface.isPushEnabled(mContext)) {
            FCMTopicManager.initTopics();
        }
    }
}
