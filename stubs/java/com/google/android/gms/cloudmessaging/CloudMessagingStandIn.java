// Stand-in for Google Play services' side of Firebase messaging, which can't be had: the
// instance-ID service that the served cloud-messaging client (com.google.android.gms.cloudmessaging.Rpc,
// which firebase-messaging and firebase-iid send through) asks, by a com.google.iid.TOKEN_REQUEST
// broadcast to Play services, for the app's token and for each topic subscription, and that
// answers through the Messenger the request carries. It gives the app one token, keeps the topics
// subscribed, and records every subscribe and unsubscribe in order. The host registers it.
package com.google.android.gms.cloudmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CloudMessagingStandIn extends BroadcastReceiver {

    public static final String ACTION_TOKEN_REQUEST = "com.google.iid.TOKEN_REQUEST";

    private static final Set<String> topics = new LinkedHashSet<>();
    private static final List<String> requests = new ArrayList<>();

    /** The topics subscribed now. */
    public static synchronized Set<String> subscribedTopics() {
        return new LinkedHashSet<>(topics);
    }

    /** Each topic request so far, as "subscribe NAME" or "unsubscribe NAME". */
    public static synchronized List<String> topicRequests() {
        return new ArrayList<>(requests);
    }

    /** The token it gives the app. */
    public static String token(Context context) {
        return "standin-token-" + context.getPackageName();
    }

    /** Play services as on a new device: no topics. */
    public static synchronized void clear() {
        topics.clear();
        requests.clear();
    }

    @Override
    public void onReceive(Context context, Intent request) {
        String topic = request.getStringExtra("gcm.topic");
        if (topic != null && topic.startsWith("/topics/")) {
            String name = topic.substring("/topics/".length());
            boolean delete = "1".equals(request.getStringExtra("delete"));
            synchronized (CloudMessagingStandIn.class) {
                requests.add((delete ? "unsubscribe " : "subscribe ") + name);
                if (delete) {
                    topics.remove(name);
                } else {
                    topics.add(name);
                }
            }
        }
        // The answer names the request by its "kid" and carries the app's token.
        Intent response = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", request.getStringExtra("kid") + token(context));
        Messenger replyTo = request.getParcelableExtra("google.messenger");
        try {
            Message message = Message.obtain();
            message.obj = response;
            replyTo.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
