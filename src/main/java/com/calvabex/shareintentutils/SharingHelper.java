/*
 * Shows a dialog of installed apps that can take a plain-text share, then builds and sends the
 * share to the app the user taps and logs an analytics event for it. getSharingChoice places the
 * dialog below the view with id back and fills an AppListAdapter from loadInstalledApps. It then
 * starts LoadIconsTask, which fetches icons off the main thread and refreshes the list. A tap
 * dismisses the dialog and passes the package name to sendToShareIntent, which builds the text on
 * a worker thread and launches an ACTION_SEND intent bound to that package. sendToShareIntent
 * overwrites the shared contentTitle field with its stripped and possibly cut form, so later
 * shares from the same instance start from that text.
 */
package com.calvabex.shareintentutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calvabex.analytics.FBAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SharingHelper
{
    private final Activity      mActivity;
    /**
     * Rewritten on sendToShareIntent's worker thread: HTML tags are stripped, and for
     * com.twitter.android the title is cut to 80 characters plus "...". It does not stay as passed
     * to the constructor.
     */
    private String              contentTitle;
    private final String        sharingUrl;
    /**
     * Only sent to analytics as CONTENT_URL; it never goes into the share text.
     */
    private String              contentUrl;
    private String              sectionName;
    private String              contentType;
    /**
     * A new adapter is created each time getSharingChoice runs, and LoadIconsTask later fills its
     * icons; it is null until a dialog has been built.
     */
    private AppListAdapter      mAppListAdapter;

    /**
     * @param contentTitle
     *      Content Title to be shared.
     *
     * @param sharingUrl
     *      To be shared in mails, messages and app related sharing
     *
     * @param contentUrl
     *      For analytics
     *
     * @param sectionName
     *      Can be null
     *
     * @param contentType
     *      Can be internal, external, inapp etc.
     */
    public SharingHelper(Activity activity, String contentTitle, String sharingUrl, String contentUrl, String sectionName, String contentType)
    {
        this.mActivity      = activity;
        this.contentTitle   = contentTitle;
        this.sharingUrl     = sharingUrl;
        this.contentUrl     = contentUrl;
        this.sectionName    = sectionName;
        this.contentType    = contentType;
    }

    /**
     * Invoke a sharing dialog
     */
    public void getSharingChoice()
    {
        // Any failure while building the dialog, such as no view with id back in the activity or a
        // null app list, is only printed, so no dialog appears and the caller is not told.
        try
        {
            final Dialog choiceDialog = new Dialog(mActivity);
            choiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // set dialog coordinates same as title bar bottom
            Window window = choiceDialog.getWindow();
            // The dialog is moved down by the bottom edge of the view with id back, so it opens
            // just under that bar.
            int y = mActivity.findViewById(R.id.back).getBottom();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.y = y;
            // A dim amount of zero leaves the activity behind the dialog undimmed.
            wlp.dimAmount = 0f;
            window.setAttributes(wlp);

            choiceDialog.setContentView(R.layout.custom_sharing_dialog);

            ListView sharingList = (ListView) choiceDialog.findViewById(R.id.custom_share_list);

            // load installed apps available for sharing
            List<App> appList = loadInstalledApps();

            // create adapter for the app list
            mAppListAdapter = new AppListAdapter(mActivity);
            mAppListAdapter.setListItems(appList);
            // The list is shown before any icon is known; LoadIconsTask supplies the icons
            // afterwards and then notifies the adapter.
            sharingList.setAdapter(mAppListAdapter);

            // load app icons on separate thread
            new LoadIconsTask().execute(appList.toArray(new App[appList.size()]));

            sharingList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long itemId)
                {
                    // The event is built before the branch, so every tap logs the same URL, title
                    // and type, and only the method label differs.
                    final FBAnalytics.EventBuilder evtBuilder = new FBAnalytics.EventBuilder("ContentShared")
                            .add(FBAnalytics.Param.CONTENT_URL, contentUrl)
                            .add(FBAnalytics.Param.ARTICLE_TITLE, contentTitle)
                            .add("content_type", contentType);
                    // The section name is optional and is left out of the event when null.
                    if (sectionName != null)
                        evtBuilder.add(FBAnalytics.Param.SECTION_NAME, sectionName);

                    final App app = (App) parent.getItemAtPosition(position);

                    // Only com.twitter.android is matched exactly; the labels below use contains.
                    // So com.facebook.katana and com.facebook.lite are logged as Facebook and
                    // com.android.email as Email, while com.google.android.gm holds no "mail" and
                    // is logged as Other.
                    if (app.getPackageName().equals("com.twitter.android"))
                    {
                        // sendToShareIntent returns at once because its work runs on its own
                        // thread, so the event is logged before the target app opens.
                        choiceDialog.dismiss();
                        sendToShareIntent(app.getPackageName());

                        evtBuilder.add("method", "Twitter");
                        FBAnalytics.logEvent(evtBuilder.build());
                    }
                    else
                    {
                        choiceDialog.dismiss();
                        sendToShareIntent(app.getPackageName());

                        if (app.getPackageName().contains("facebook"))
                        {
                            evtBuilder.add("method", "Facebook");
                            FBAnalytics.logEvent(evtBuilder.build());
                        }
                        else if (app.getPackageName().contains("mail"))
                        {
                            evtBuilder.add("method", "Email");
                            FBAnalytics.logEvent(evtBuilder.build());
                        }
                        else
                        {
                            evtBuilder.add("method", "Other");
                            FBAnalytics.logEvent(evtBuilder.build());
                        }
                    }
                }
            });

            // set dialog animation style
            choiceDialog.getWindow().getAttributes().windowAnimations = R.style.GrowDialog;

            // The animation style is set on the window attributes before show, so it applies to
            // the opening animation. Tapping outside or pressing back then dismisses the dialog.
            choiceDialog.show();
            choiceDialog.setCancelable(true);
            choiceDialog.setCanceledOnTouchOutside(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Scans every account the AccountManager returns and answers true as soon as one account type
     * contains com.twitter.android. An empty array or any exception gives false.
     */
    protected boolean isTwitterLoggedIn()
    {
        try
        {
            // check logged in?
            AccountManager am = AccountManager.get(mActivity);
            Account[] accounts = am.getAccounts();

            for (Account acc : accounts)
            {
                if (acc.type.contains("com.twitter.android"))
                    return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Create a proper content to share in an intent chosen as per the package name
     */
    private void sendToShareIntent(final String packageName)
    {
        // All the work runs on a new plain thread, which keeps the short-URL network call off the
        // main thread. startActivity is also called from that thread, and only the failure toast
        // is posted back to the UI thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The publication name is used in the default footer and in the mail subject.
                    String paperName = new ConfigPrefs.AppPrefs(mActivity).getPaperName();

                    // prepare title
                    contentTitle = Utils.stripHTMLTags(contentTitle);

                    // append http to url if not
                    String shareUrl = sharingUrl;
                    if (!shareUrl.startsWith("http://") && !shareUrl.startsWith("https://"))
                        shareUrl = "http://" + shareUrl;

                    // prepare share text
                    String shareText = "";
                    // For this package the text is the title, then the shortened URL, then the
                    // handle, separated by spaces. A 100-character title becomes its first 80
                    // characters plus "...", which is 83 characters in all.
                    if (packageName.equals("com.twitter.android"))
                    {
                        // limit title to 80 chars for Twitter sharing
                        if (contentTitle.length() > 80)
                            contentTitle = contentTitle.substring(0, 80) + "...";

                        String twitterHandle = new ConfigPrefs.AppPrefs(mActivity).getTwitterHandle();
                        // A missing handle becomes empty, so the text then ends with a space after
                        // the URL.
                        if (twitterHandle == null || twitterHandle.equals(""))
                            twitterHandle = "";

                        // get shortened url
                        shareUrl = NetworkHelper.createShortUrl(shareUrl);

                        shareText = contentTitle + " " + shareUrl + " " + twitterHandle;
                    }
                    else
                    {
                        // by default
                        shareText = "Title:" + "\n" + contentTitle + "\n\n"
                                + "Link:" + "\n" + shareUrl + "\n\n"
                                + "(Sent from " + paperName + ")";
                    }

                    // create intent
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    // Same action and type as the query in loadInstalledApps, through which the
                    // listed packages were found. For com.android.email and com.google.android.gm
                    // a subject naming the paper is added as well.
                    intent.setType("text/plain");

                    // if share through mail, set title in subject
                    if (StringUtils.equals(packageName, "com.android.email") || StringUtils.equals(packageName, "com.google.android.gm"))
                    {
                        // change subject
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Article from " + paperName);

                        // set text
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    }
                    else
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);

                    // set package name
                    intent.setPackage(packageName);

                    // start activity
                    mActivity.startActivity(intent);
                }
                catch (Exception e)
                {
                    // Any failure is printed and reported with a toast, whether the short-URL call
                    // fails or no activity in the package takes the intent. The toast has to be
                    // posted to the UI thread because this code runs on the worker thread.
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(mActivity, "Unable to share", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    // get list of installed apps for sharing
    private List<App> loadInstalledApps()
    {
        // On any exception this returns null rather than an empty list.
        try
        {
            List<App> appList = new ArrayList<App>();

            // this list contains package names, different apps may have same package name, only first app will be added
            final String packageNames[] =
                    {
                            "com.facebook.katana",
                            "com.facebook.lite",
                            "com.twitter.android",
                            "com.google.android.apps.plus",
                            "com.android.email",
                            "com.google.android.gm",
                            "com.android.mms",
                            "com.ideashower.readitlater.pro",
                            "com.instapaper.android",
                            "com.whatsapp",
                            "com.whatsapp.w4b" // business app
                    };

            // get supported apps
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");

            PackageManager pm = mActivity.getPackageManager();
            // Flags of 0 ask for every activity that accepts a text/plain ACTION_SEND, in the
            // order the package manager gives.
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(share, 0);
            PackageManager packageManager = mActivity.getPackageManager();

            // first loop is for packageNames sequence
            for (String packageName : packageNames)
            {
                // second loop is for supported apps
                for (ResolveInfo resInfo : resolveInfos)
                {
                    // The outer loop over the fixed array sets the order of the list. Each package
                    // is added at most once even if several of its activities match, and packages
                    // that are not installed or don't resolve the intent are skipped.
                    String bundle = resInfo.activityInfo.packageName;
                    if (!packageName.equals(bundle))
                        continue;

                    App app = new App();
                    // The title is the label of the first matching activity of that package, which
                    // may differ from the app's own label.
                    app.setTitle(resInfo.activityInfo.loadLabel(packageManager).toString());
                    app.setPackageName(bundle);
                    appList.add(app);
                    break;
                }
            }

            return appList;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * loads app icons in a separate thread
     */
    private class LoadIconsTask extends AsyncTask<App, Void, Void>
    {
        /**
         * For each app, the icon comes from the activity its launch intent resolves to, so it is
         * the launcher icon and not the share activity's icon. A package with no launch intent, or
         * a lookup that throws, maps to null.
         */
        @Override
        protected Void doInBackground(App... apps)
        {
            Map<String, Drawable> iconMap = new HashMap<String, Drawable>();

            PackageManager pm = mActivity.getApplicationContext().getPackageManager();

            for (App app : apps)
            {
                Drawable icon = null;
                String packageName = app.getPackageName();
                try
                {
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null)
                        icon = pm.getActivityIcon(launchIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                iconMap.put(app.getPackageName(), icon);
            }

            // setIcons is called from the background thread; the list redraws only when
            // onPostExecute calls notifyDataSetChanged on the main thread.
            mAppListAdapter.setIcons(iconMap);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            mAppListAdapter.notifyDataSetChanged();
        }
    }
}
