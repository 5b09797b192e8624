/*
 * Registers the low-importance notification channel that the audio player's notifications post to,
 * under CHANNEL_ID.
 */
package com.calvabex.audioplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** The audio player's notification channel. */
public class AudioPlayerNotificationReceiver {

    public static final String CHANNEL_ID = "audio_player";

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from Android 8.0 (API 26), so older versions register
        // nothing and need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Audio player", NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
