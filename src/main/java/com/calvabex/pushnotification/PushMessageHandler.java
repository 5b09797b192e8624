/*
 * Turns each incoming push message into a notification. PushData.parse maps the message's data
 * into fields and returns null for an unknown type, an unreadable single-article story, or a
 * message with neither title nor message, in which case nothing is shown. showNotification builds
 * an explicit broadcast to WhizNotificationReceiver that carries the push fields as extras. Each
 * notification takes the next number from a static counter, used both as its notify id and as its
 * PendingIntent request code.
 */
package com.calvabex.pushnotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/**
 * The app's messaging service: each push message that arrives is shown as a notification whose tap
 * goes to WhizNotificationReceiver with the extras that it reads.
 */
public class PushMessageHandler extends FirebaseMessagingService {

    /**
     * A push message's data. Keys: type (article, section, video or single_article), title,
     * message, url, section_id, analytics_url, and for a single article its story as JSON (story).
     */
    public static class PushData {

        /**
         * Every type except single_article is found by upper-casing the type string, so "video"
         * becomes VIDEO.
         */
        public enum PushType {ARTICLE, SECTION, VIDEO, SINGLE_ARTICLE_PUSH}

        public PushType pushType;
        public String messageId;
        public String title;
        public String message;
        public String url;
        public int sectionId;
        public String analyticsUrl;
        public ContentItem story;

        /** The message's data, or null when it names no known type or gives nothing to show. */
        public static PushData parse(Map<String, String> data, String messageId) {
            PushData push = new PushData();
            String type = data.get("type");
            if ("single_article".equals(type)) {
                push.pushType = PushType.SINGLE_ARTICLE_PUSH;
            } else {
                try {
                    // A missing type becomes "NULL" through String.valueOf; that and any other
                    // unmatched name throw IllegalArgumentException, and the message is dropped.
                    push.pushType = PushType.valueOf(String.valueOf(type).toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
            push.messageId = messageId;
            push.title = data.get("title");
            push.message = data.get("message");
            push.url = data.get("url");
            push.analyticsUrl = data.get("analytics_url");
            try {
                // Integer.parseInt throws NumberFormatException for both a missing and a
                // non-numeric value, so either one gives section 0.
                push.sectionId = Integer.parseInt(data.get("section_id"));
            } catch (NumberFormatException e) {
                push.sectionId = 0;
            }
            if (push.pushType == PushType.SINGLE_ARTICLE_PUSH) {
                try {
                    // A missing or unparsable story drops the whole push. When no url is given,
                    // the story's own URI becomes the link.
                    push.story = NetworkHelper.toContentItem(new JSONObject(data.get("story")));
                    if (TextUtils.isEmpty(push.url)) {
                        push.url = push.story.getUri();
                    }
                } catch (Exception e) {
                    return null;
                }
            }
            // Either a title or a message is enough; showNotification falls back to the app name
            // when the title is empty.
            if (TextUtils.isEmpty(push.title) && TextUtils.isEmpty(push.message)) {
                return null;
            }
            return push;
        }
    }

    /**
     * Static, so the counter is shared by every notification posted in the process; it is
     * incremented before each use.
     */
    private static int lastNotificationId = (int) System.currentTimeMillis();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Utils.logPush("PushMessageHandler.onMessageReceived(" + remoteMessage.getData() + ")");
        PushData push = PushData.parse(remoteMessage.getData(), remoteMessage.getMessageId());
        if (push != null) {
            showNotification(this, push);
        }
    }

    /** Posts the push's notification on the alerts channel (the one with the custom sound when set). */
    static void showNotification(Context context, PushData push) {
        // PendingIntents whose intents differ only in extras count as the same, so the distinct
        // request code keeps FLAG_UPDATE_CURRENT from overwriting an earlier notification's
        // extras.
        int id = ++lastNotificationId;
        String tag = push.pushType.name();
        // The NotificationId and NotificationTag extras match the tag and id passed to notify, so
        // the receiver can find this notification again.
        Intent opened = new Intent(context.getPackageName() + ".WHIZ_PUSH_OPENED").setClass(context, WhizNotificationReceiver.class)
                .putExtra("NotificationId", id)
                .putExtra("NotificationTag", tag)
                .putExtra("WhizStoryUrl", push.url)
                .putExtra("StoryFromPush", push.story)
                .putExtra("SectionId", push.sectionId)
                .putExtra("PushType", push.pushType)
                .putExtra("title", push.title)
                .putExtra("message", push.message)
                .putExtra("analyticsUrl", push.analyticsUrl)
                .putExtra("messageId", push.messageId);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The boolean resource chooses between the custom-sound channel and the default one.
        String channel = context.getString(context.getResources().getBoolean(R.bool.customNotificationSound)
                ? R.string.notificationChannelCustomSound : R.string.notificationChannelName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.pub_logo)
                .setContentTitle(TextUtils.isEmpty(push.title) ? context.getString(R.string.app_name) : push.title)
                .setContentText(push.message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(push.message))
                .setContentIntent(tap)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(tag, id, builder.build());
    }
}
