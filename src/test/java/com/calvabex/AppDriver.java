package com.calvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvabex.activity.SectionFront;
import com.calvabex.mflib_common.R;
import com.calvabex.newsserver.NewsServer;
import com.bradanor.weatherapi.WeatherApiServer;
import com.sybemex.forecastserver.ForecastServer;
import com.calvabex.pushnotification.PushMessageHandler;
import com.google.android.gms.cloudmessaging.CloudMessagingStandIn;
import com.google.android.gms.maps.internal.StandInMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.measurement.AppMeasurementService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Drives the app the way Android would under Robolectric: starts activities that the app starts,
 * closes finished ones, runs the main looper while the app's worker threads run, and taps, types,
 * reads the screen and takes screenshots. Used by the start command (AppHost) and the tests.
 */
public class AppDriver {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The activities of the stack that one above them covers: paused and stopped until it goes. */
    private final Set<ActivityController<? extends Activity>> covered = new HashSet<>();
    /** The intents the app sent to other apps (no component of its own), in order. */
    public final List<Intent> sent = new ArrayList<>();

    private static Application hosted;

    public AppDriver() {
        hostServices();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What Android and Play services give the app before it runs: the manifest's Firebase init
     * provider, which Robolectric doesn't install, and Play services (a stand-in) for messaging.
     */
    private static void hostServices() {
        if (hosted == app()) {
            return;
        }
        hosted = app();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app().getPackageName() + ".firebaseinitprovider");
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        playServices.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        playServices.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app().getPackageManager()).installPackage(playServices);
        CloudMessagingStandIn.clear();
        app().registerReceiver(new CloudMessagingStandIn(), new IntentFilter(CloudMessagingStandIn.ACTION_TOKEN_REQUEST), Context.RECEIVER_EXPORTED);
        // Android grants the manifest's normal permissions at install; Firebase analytics binds
        // the manifest's measurement service, which Robolectric doesn't run.
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        Intent measurement = new Intent("com.google.android.gms.measurement.START").setClassName(app(), AppMeasurementService.class.getName());
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(measurement, measurement.getComponent(),
                Robolectric.setupService(AppMeasurementService.class).onBind(measurement));
    }

    /** Hands the push message of a JSON file (its data; the message id is the file's name) to the app's messaging service. */
    public AppDriver push(File json) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8"));
        RemoteMessage.Builder message = new RemoteMessage.Builder("all").setMessageId(json.getName().replaceAll("\\.json$", ""));
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.addData(key, data.getString(key));
        }
        Robolectric.setupService(PushMessageHandler.class).onMessageReceived(message.build());
        return settle(300);
    }

    /** Taps the newest notification shown. */
    public AppDriver openNotification() throws Exception {
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        shown.get(shown.size() - 1).contentIntent.send();
        return settle(300);
    }

    /**
     * Starts the news server stand-in on the data folder, at the ports of the app's settings (its
     * HTTPS side at news_server_https_url's), and has the app trust the stand-in's certificate.
     */
    public static NewsServer startNewsServer(File dataDir) throws java.io.IOException {
        NewsServer server = new NewsServer(dataDir, Uri.parse(app().getString(R.string.news_server_url)).getPort(),
                Uri.parse(app().getString(R.string.news_server_https_url)).getPort());
        server.start();
        trustNewsServer();
        return server;
    }

    /** Starts the forecast alerts, keys and search stand-in on the data folder, at the port of the app's setting. */
    public static ForecastServer startForecastServer(File dataDir) throws java.io.IOException {
        ForecastServer server = new ForecastServer(dataDir, Uri.parse(app().getString(R.string.forecast_alerts_url)).getPort());
        server.start();
        return server;
    }

    /** Starts the weather API stand-in on the data folder, at the port of the app's setting, taking the app's forecast keys. */
    public static WeatherApiServer startWeatherServer(File dataDir) throws java.io.IOException {
        WeatherApiServer server = new WeatherApiServer(dataDir, Uri.parse(app().getString(R.string.weather_api_url)).getPort(),
                app().getString(R.string.forecast_public_key), app().getString(R.string.forecast_private_key));
        server.start();
        return server;
    }

    /** HTTPS connections trust the news server stand-in's certificate (made for this machine), and only it. */
    private static void trustNewsServer() {
        try (java.io.InputStream in = new java.io.FileInputStream("stubs/newsserver/localhost.crt")) {
            java.security.KeyStore trusted = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("newsserver", java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in));
            javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
            ssl.init(null, trust.getTrustManagers(), null);
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Installs apps that take shared text (ACTION_SEND text/plain), each package with its label. */
    public static void installShareTargets(String... packagesAndLabels) {
        for (int i = 0; i + 1 < packagesAndLabels.length; i += 2) {
            android.content.pm.ActivityInfo activity = new android.content.pm.ActivityInfo();
            activity.packageName = packagesAndLabels[i];
            activity.name = packagesAndLabels[i] + ".ShareActivity";
            activity.nonLocalizedLabel = packagesAndLabels[i + 1];
            activity.exported = true;
            activity.applicationInfo = new android.content.pm.ApplicationInfo();
            activity.applicationInfo.packageName = activity.packageName;
            shadowOf(app().getPackageManager()).addOrUpdateActivity(activity);
            android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
            try {
                filter.addDataType("text/plain");
                shadowOf(app().getPackageManager()).addIntentFilterForActivity(
                        new android.content.ComponentName(activity.packageName, activity.name), filter);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The share targets a run installs: three of the app's list and one app it leaves out. */
    public static void installSampleShareTargets() {
        installShareTargets("com.facebook.katana", "Facebook", "com.google.android.gm", "Gmail",
                "com.whatsapp", "WhatsApp", "org.example.notes", "Notes");
    }

    /** A copy of the sample news data that a test may change. */
    public static File copyOfSampleData() throws Exception {
        File dir = Files.createTempDirectory("news-data").toFile();
        for (String name : new String[] {"config.json", "stories.json", "users.json"}) {
            Files.copy(new File("stubs/news-data", name).toPath(), new File(dir, name).toPath());
        }
        return dir;
    }

    /** Starts the app from its launcher and runs it until the section front lists its stories. */
    public static AppDriver startApp() {
        AppDriver driver = new AppDriver().launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        return driver.until(() -> driver.current() instanceof SectionFront
                && ((ListView) driver.view("story_list")).getAdapter() != null, 10000);
    }

    public AppDriver launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !current().isFinishing()) {
                covered.add(stack.get(stack.size() - 1).pause().stop());
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return settle(300);
    }

    /**
     * Starts the app anew as a device does after its process ended: its activities go, the
     * singletons of the app's and its SDKs' classes (their static fields of their own type) are
     * forgotten, MFApp is created again and the intent starts. Files, preferences and database stay.
     */
    public AppDriver startAnew(Intent intent) throws Exception {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
            (covered.remove(gone) ? gone : gone.pause().stop()).destroy();
        }
        java.nio.file.Path classes = new File("target/classes").toPath();
        for (String app : new String[] {"com/calvabex", "com/sybemex", "com/bradanor", "com/garrotor"}) {
            for (Object file : Files.walk(classes.resolve(app)).toArray()) {
                String name = classes.relativize((java.nio.file.Path) file).toString().replace('/', '.').replaceAll("\\.class$", "");
                if (!((org.robolectric.internal.ClassTracker) getClass().getClassLoader()).isClassLoaded(name)) {
                    continue;
                }
                Class<?> type = Class.forName(name, false, getClass().getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())
                            && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
        app().onCreate();
        return launch(intent);
    }

    /** Hands a finished activity's result to the one that started it for a result, as Android does. */
    private static void returnResult(Activity finished, Activity caller) {
        try {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException e) {
            // An activity started without asking for a result has none to return.
            if (!String.valueOf(e.getMessage()).startsWith("No intent matches")) throw e;
        }
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the app for about ms milliseconds, following the activities it starts and finishes. */
    public AppDriver settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Runs the app until the condition holds; fails after timeoutMs. */
    public AppDriver until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen shows: " + visibleText());
            }
            step();
        }
        return settle(100);
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Robolectric hands back the newest start first; they are launched in the order made.
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        for (Intent next : started) {
            if (next.getComponent() != null) {
                launch(next);
            } else {
                sent.add(next);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                if (i > 0) {
                    returnResult(gone.get(), stack.get(i - 1).get());
                }
                (covered.remove(gone) ? gone : gone.pause().stop()).destroy();
            }
        }
        if (!stack.isEmpty() && covered.remove(stack.get(stack.size() - 1))) {
            stack.get(stack.size() - 1).start().resume();
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public View view(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0) {
            id = app().getResources().getIdentifier(idName, "id", "android");
        }
        View view = current().findViewById(id);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) {
            view = dialog.findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + idName + " on " + current().getClass().getSimpleName());
        }
        return view;
    }

    /** Taps a view, the index-th item of a list or the index-th button of a radio group. */
    public AppDriver tap(String idName, int index) {
        View view = view(idName);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            list.performItemClick(list.getAdapter().getView(index, null, list), index, list.getAdapter().getItemId(index));
        } else if (view instanceof RadioGroup) {
            ((RadioGroup) view).getChildAt(index).performClick();
        } else {
            view.performClick();
        }
        return settle(300);
    }

    /** Chooses an item of the current screen's options menu. */
    public AppDriver menu(String idName) {
        shadowOf(current()).clickMenuItem(app().getResources().getIdentifier(idName, "id", app().getPackageName()));
        return settle(300);
    }

    /** Drags a view's content from its right side to its left, as a finger swiping to the next page. */
    public AppDriver swipe(String idName) {
        View view = view(idName);
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - 0.08f * i), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        // Nothing draws frames here, so the view's scrolling is run as drawing would run it.
        for (int i = 0; i < 40; i++) {
            view.computeScroll();
            settle(20);
        }
        return settle(300);
    }

    /** Drags a view's content down from its top, as a finger pulling it to refresh. */
    public AppDriver pull(String idName) {
        View view = view(idName);
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, 10 + view.getHeight() * 0.06f * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x, 10 + view.getHeight() * 0.6f, 0));
        // Nothing draws frames here, so the view is drawn as the screen would, at the frame's time,
        // which runs its spinner's animation to the end.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(view);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            for (int i = 0; i < 40; i++) {
                drawingTime.setLong(info, SystemClock.uptimeMillis());
                view.draw(canvas);
                settle(20);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return settle(300);
    }

    /** Taps the map's marker with the title where the maps stand-in shows it, as a finger would. */
    public AppDriver marker(String title) {
        StandInMap map = StandInMap.latest();
        List<Object> titles = new ArrayList<>();
        for (StandInMap.Shape marker : map.shapes("Marker")) {
            titles.add(marker.get("Title"));
            if (title.equals(marker.get("Title"))) {
                Point at = map.toScreen((LatLng) marker.get("Position"));
                long down = SystemClock.uptimeMillis();
                map.getView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
                map.getView().dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, at.x, at.y, 0));
                return settle(300);
            }
        }
        throw new AssertionError("no marker " + title + " on the map; its markers: " + titles);
    }

    /** Taps the map's open info window. */
    public AppDriver infoWindow() {
        StandInMap.latest().getInfoWindow().performClick();
        return settle(300);
    }

    /** Sets a slider (SeekBar) to the value. */
    public AppDriver seek(String idName, int value) {
        ((SeekBar) view(idName)).setProgress(value);
        return settle(100);
    }

    public AppDriver type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        return settle(100);
    }

    public AppDriver back() {
        current().onBackPressed();
        return settle(300);
    }

    /** The text of every shown TextView on the current screen, one a line, lists included. */
    public String visibleText() {
        StringBuilder text = new StringBuilder();
        collect(current().getWindow().getDecorView(), text);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), text);
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Children scrolled out of a laid-out parent (a pager's other pages) are not shown.
                boolean shown = group.getWidth() == 0 || (child.getRight() > group.getScrollX()
                        && child.getLeft() < group.getScrollX() + group.getWidth());
                if (shown) {
                    collect(child, text);
                }
            }
        }
    }

    /** Writes the current screen as a PNG (with native graphics) and its text beside it. */
    public void screenshot(File png) throws Exception {
        View root = current().getWindow().getDecorView();
        int width = app().getResources().getDisplayMetrics().widthPixels;
        int height = app().getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // Nothing draws frames here, so drawables animating to a new state (a radio button just tapped) are shown in it.
        root.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        root.draw(canvas);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // A shown dialog is drawn over the screen, dimmed, at its middle.
            View top = dialog.getWindow().getDecorView();
            top.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            top.jumpDrawablesToCurrentState();
            canvas.drawColor(0x66000000);
            canvas.translate((width - top.getMeasuredWidth()) / 2f, (height - top.getMeasuredHeight()) / 2f);
            top.draw(canvas);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(png.getPath().replaceAll("\\.png$", ".txt")))) {
            out.write(visibleText().getBytes("UTF-8"));
        }
    }
}
