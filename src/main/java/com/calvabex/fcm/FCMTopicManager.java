package com.calvabex.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.mflib_common.R;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCMTopicManager {
    private static final String TAG = "FCMTopicManager";

    public static class Topic{
        public String displayName;
        public String topicName;
        public boolean defaultSelected;
        public boolean userSelected;

        public Topic(Topic topic) {
            this.displayName = topic.displayName;
            this.topicName = topic.topicName;
            this.defaultSelected = topic.defaultSelected;
            this.userSelected = topic.userSelected;
        }

        /**
         * Reads either the server format, where "default" is the string "1" or "0", or the stored
         * format written by toJson, which holds booleans. "default" is checked first. With neither
         * key, both flags stay false. A null obj leaves every field null or false.
         */
        Topic(JSONObject obj){
            if(obj != null){
                this.displayName = obj.optString("name", "");
                this.topicName = obj.optString("tag", "");
                if(obj.has("default")) {
                    // For server tags the user choice starts out equal to the default.
                    this.defaultSelected = obj.optString("default", "0").equals("1");
                    this.userSelected = this.defaultSelected;
                }else if(obj.has("userSelected")){
                    this.defaultSelected =  obj.optBoolean("defaultSelected");
                    this.userSelected =  obj.optBoolean("userSelected");
                }
            }
        }

        /**
         * Output is the stored format that the constructor reads back through the "userSelected"
         * branch. It returns null if put fails, which JSONArray.put then stores as a null entry.
         */
        public JSONObject toJson(){
            try {
                JSONObject obj = new JSONObject();
                obj.put("name", this.displayName);
                obj.put("tag", this.topicName);
                obj.put("defaultSelected", this.defaultSelected);
                obj.put("userSelected", this.userSelected);
                return obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Each entry gets a subscribe or an unsubscribe call, so unselected tags are actively removed.
     * A bad entry is logged and skipped, and the rest still run.
     */
    private static void subscribeToTopics(JSONArray topicArray){
        if(topicArray != null){
            int len = topicArray.length();
            if(len > 0){
                for(int i=0; i<len; i++){
                    try {
                        JSONObject obj = topicArray.getJSONObject(i);
                        Topic topic = new Topic(obj);
                        if(topic.userSelected){
                            subscribeToTopic(topic.topicName);
                        }else{
                            unsubscribeFromTopic(topic.topicName);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Persists the whole list as the user prefs and, while push is enabled, syncs each
     * subscription. An empty or null list writes nothing, so old prefs remain. The prefs are saved
     * even when some subscribe calls throw.
     */
    public static void saveUserPushTopicPrefs(List<Topic> pushTopics){
        if(!Utils.shallUseWhizFCM(MFApp.getMFAppContext()))
            return;

        if(pushTopics != null){
            int len = pushTopics.size();
            boolean pushEnabled = WhizFCMInterface.isPushEnabled(MFApp.getMFAppContext());
            if(len > 0){
                //save locally first
                JSONArray jsonArray = new JSONArray();
                for(int i=0; i<len; i++){
                    try {
                        Topic topic = pushTopics.get(i);
                        jsonArray.put(topic.toJson());
                        Utils.log(topic.displayName+": "+topic.userSelected);
                        //now do subscription too
                        if(!pushEnabled){
                            continue;
                        }
                        if(topic.userSelected){
                            subscribeToTopic(topic.topicName);
                        }else{
                            unsubscribeFromTopic(topic.topicName);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                new ConfigPrefs.UserPrefs(MFApp.getMFAppContext()).setNotificationTopicsUserPrefs(jsonArray);
            }
        }
    }

    /**
     * The enabled flag is stored before topics change. "all" and "all_android" are always handled
     * alongside the list.
     */
    public static void enablePush(boolean enable){
        if(!Utils.shallUseWhizFCM(MFApp.getMFAppContext()))
            return;

        WhizFCMInterface.setPushEnabled(MFApp.getMFAppContext(), enable);

        List<Topic> prefTopicsList = getPushTopicList();
        if(enable){
            //subscribe to 2 default topics
            subscribeToTopic("all");
            subscribeToTopic("all_android");
            //subscribe to rest of the topics as per user selection
            if(prefTopicsList != null && prefTopicsList.size() > 0){
                Iterator<Topic> it = prefTopicsList.iterator();
                while(it.hasNext()){
                    Topic topic = it.next();
                    if(topic.userSelected){
                        subscribeToTopic(topic.topicName);
                    }
                }
            }
        }else{
            //unsubscribe from 2 default topics
            unsubscribeFromTopic("all");
            unsubscribeFromTopic("all_android");
            //unsubscribe from rest of the topics - any topics that are still selected by user..
            if(prefTopicsList != null && prefTopicsList.size() > 0){
                Iterator<Topic> it = prefTopicsList.iterator();
                while(it.hasNext()){
                    Topic topic = it.next();
                    unsubscribeFromTopic(topic.topicName);
                }
            }
        }
    }

    /**
     * Returns null when Whiz FCM is off, when there are no prefs and no tags, or on a parse error.
     * Callers must handle null as well as an empty list.
     */
    public static List<Topic> getPushTopicList(){
        if(!Utils.shallUseWhizFCM(MFApp.getMFAppContext()))
            return null;

        try{
            List<Topic> pushTopicList = new Vector<>();

            //topics that user selects/deselects are stored with "userSelected" vs "defaultSelected" values. This can be used to find user selection.
            JSONArray userSelectedPushTopics = new ConfigPrefs.UserPrefs(MFApp.getMFAppContext()).getNotificationTopicsUserPrefs();
            // Stored user prefs take priority over server tags; processNewTopics keeps them in
            // step with the server's tags.
            if(userSelectedPushTopics == null) {//no user prefs stored, fall back to the push details
                //topics are returned as "tags" in the push notification details
                String pushDetailsStr = new ConfigPrefs.AppPrefs(MFApp.getMFAppContext()).getPushNotificationDetails();
                if (!TextUtils.isEmpty(pushDetailsStr)) {
                    final JSONObject pushDetails = new JSONObject(pushDetailsStr);
                    userSelectedPushTopics = pushDetails.optJSONArray("tags");
                }
            }

            if(userSelectedPushTopics != null) {
                int len = userSelectedPushTopics.length();
                for (int i = 0; i < len; i++) {
                    // A single bad entry throws JSONException and makes the whole method return
                    // null.
                    JSONObject topicObj = userSelectedPushTopics.getJSONObject(i);
                    Topic topic = new Topic(topicObj);
                    pushTopicList.add(topic);
                }
                return pushTopicList;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    public static void initTopics(){
        initTopics(null);
    }

    /**
     * Subscribes according to the given tags, or the stored push details when null. "all" and
     * "all_android" are subscribed even if parsing fails.
     */
    private static void initTopics(JSONArray pushFCMTags){//1st time or giving a fresh start
        if(!Utils.shallUseWhizFCM(MFApp.getMFAppContext()))
            return;

        Utils.logPush("FCMTopicManager.initTopics()");

        try{
            if(pushFCMTags == null) {
                String pushDetailsStr = new ConfigPrefs.AppPrefs(MFApp.getMFAppContext()).getPushNotificationDetails();
                if (!TextUtils.isEmpty(pushDetailsStr)) {
                    final JSONObject pushDetails = new JSONObject(pushDetailsStr);

                    pushFCMTags = pushDetails.optJSONArray("tags");//tags have string id & displayName for the topic - the displayedName can be used by app for topic selection display
                }
            }
            if(pushFCMTags != null){
                subscribeToTopics(pushFCMTags);
            }


        }catch (JSONException e){
            e.printStackTrace();
        }
        //2 default topics are always subscribed..
        subscribeToTopic("all");
        subscribeToTopic("all_android");
    }

    /**
     * Call this before the new details are saved, because the stored details are read as the old
     * state. This method does not check shallUseWhizFCM, and it does not save the new details.
     */
    public static void processNewTopics(String newPushDetailsStr){
        try{
            JSONArray newFCMTags = null;
            boolean remove = true;
            if(!TextUtils.isEmpty(newPushDetailsStr)){
                final JSONObject newPushDetails = new JSONObject(newPushDetailsStr);
                newFCMTags = newPushDetails.optJSONArray("tags");
                if(newFCMTags != null && newFCMTags.length() != 0)
                    remove = false;
            }

            //get user pref topics
            JSONArray oldUserFCMTopicsArr = new ConfigPrefs.UserPrefs(MFApp.getMFAppContext()).getNotificationTopicsUserPrefs();
            //get last fcm topics
            JSONArray oldFCMTags = null;
            String oldPushDetailsStr = new ConfigPrefs.AppPrefs(MFApp.getMFAppContext()).getPushNotificationDetails();
            if(!TextUtils.isEmpty(oldPushDetailsStr)){
                JSONObject oldPushDetails = new JSONObject(oldPushDetailsStr);
                oldFCMTags = oldPushDetails.optJSONArray("tags");
            }

            // remove is true when the new details are empty, unparsable as having tags, or have an
            // empty "tags" array. Every old topic is then unsubscribed, and user prefs are cleared
            // only in the user-pref branch.
            if(remove){
                if(oldUserFCMTopicsArr == null){//remove existing old FCM topics, to give a clean fresh start
                    if(oldFCMTags != null){
                        int len = oldFCMTags.length();
                        for(int i=0; i<len; i++) {
                            unsubscribeFromTopic(oldFCMTags.getJSONObject(i).getString("tag"));
                        }
                    }
                }else{//remove the user FCM pref topics, to give a clean fresh start
                    int len = oldUserFCMTopicsArr.length();
                    for(int i=0; i<len; i++) {
                        unsubscribeFromTopic(oldUserFCMTopicsArr.getJSONObject(i).getString("tag"));
                    }
                    // Clearing the user prefs makes getPushTopicList fall back to the push details
                    // "tags" on the next call.
                    new ConfigPrefs.UserPrefs(MFApp.getMFAppContext()).setNotificationTopicsUserPrefs(null);//new topics is null, so user pref can also be set to null
                }
            }else{
                // An empty stored string means no earlier push details. Topics are only subscribed
                // here if push is enabled, so a disabled user gets no subscriptions.
                if(TextUtils.isEmpty(oldPushDetailsStr)){//this is the 1st time push details are received..
                    if(WhizFCMInterface.isPushEnabled(MFApp.getMFAppContext())){
                        initTopics(newFCMTags);
                    }
                }else {
                    // A plain string compare of the whole stored and new push-details JSON,
                    // so identical payloads skip all topic work. Any change, even
                    // in letter case, display names or key order, runs the full compare below.
                    if (!oldPushDetailsStr.equals(newPushDetailsStr)) {//subscribe to newTopics as the old topics are different from new topics
                        // With no user prefs, the old server tags are the baseline. With user
                        // prefs, the user's stored list is the baseline instead, so topics the
                        // user kept stay untouched and are not re-subscribed.
                        if (oldUserFCMTopicsArr == null) {//remove existing old topics, and subscribe to new topics
                            if (oldFCMTags == null) {
                                if(WhizFCMInterface.isPushEnabled(MFApp.getMFAppContext())){  //there were no existing topics, so just subscribe to the new topics
                                    initTopics(newFCMTags);
                                }
                            } else {//old push topics are there, so unsubscribe the dropped ones and subscribe the new defaults
                                // The unsubscribe step runs before the subscribe step, but both
                                // only issue async Firebase tasks. The order of calls does not
                                // guarantee the order in which they complete.
                                compareAndUnsubscribeFromOldTopics(newFCMTags, oldFCMTags);//remove existing old topics, so we can get a clean fresh start for new topic subscribe
                                // Only tags absent from the old list and marked "default" "1" are
                                // subscribed. Tags already in the old list keep their current
                                // state.
                                if(WhizFCMInterface.isPushEnabled(MFApp.getMFAppContext())){
                                    compareAndSubscribeToNewTopics(newFCMTags, oldFCMTags);//now subscribe to new topics that are defaultSelected..
                                }
                            }
                        } else {//old user FCM pref topics are there, so unsubscribe unwanted topics, and subscribe to those defaults thats not in the list..
                            compareAndUnsubscribeFromOldTopics(newFCMTags, oldUserFCMTopicsArr);//remove existing unwanted topics, so we can get a clean fresh start for new topic subscribe
                            if(WhizFCMInterface.isPushEnabled(MFApp.getMFAppContext())){
                                compareAndSubscribeToNewTopics(newFCMTags, oldUserFCMTopicsArr);
                            }
                            new ConfigPrefs.UserPrefs(MFApp.getMFAppContext()).setNotificationTopicsUserPrefs(mergeUserTopics(newFCMTags, oldUserFCMTopicsArr));
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The user's stored topics brought in step with the server's new tags: the user's choice for
     * each tag that stays, the server's default for each new one, none for a dropped one.
     */
    static JSONArray mergeUserTopics(JSONArray newFCMTags, JSONArray oldUserTopics) throws JSONException {
        JSONArray merged = new JSONArray();
        for(int i=0; i<newFCMTags.length(); i++){
            Topic topic = new Topic(newFCMTags.getJSONObject(i));
            for(int j=0; j<oldUserTopics.length(); j++){
                Topic old = new Topic(oldUserTopics.getJSONObject(j));
                if(old.topicName.equals(topic.topicName)){
                    topic.userSelected = old.userSelected;
                    break;
                }
            }
            merged.put(topic.toJson());
        }
        return merged;
    }

    private static void compareAndSubscribeToNewTopics(JSONArray newFCMTags, JSONArray oldFCMTags){
        try{
            int lenNewTags = (newFCMTags == null ? 0 : newFCMTags.length());
            int lenOld = (oldFCMTags == null ? 0 : oldFCMTags.length());
            for(int i=0; i<lenNewTags; i++) {
                JSONObject newTag = newFCMTags.getJSONObject(i);
                String newTagString = newTag.getString("tag");
                //compare with oldFCMTags for any similarity
                boolean match = false;
                for(int j=0; j<lenOld; j++){
                    JSONObject oldTag = oldFCMTags.getJSONObject(j);
                    String oldTagString = oldTag.getString("tag");
                    // Topic names are matched exactly. "Sports" and "sports" count as different
                    // topics.
                    if(oldTagString.equals(newTagString)){//should be case-sensitive compare, so we are not doing compareTo or compareIgnoreCase
                        match = true;
                        break;
                    }
                }
                // getString("default") throws if the key is missing. The outer catch then ends the
                // whole loop, so later new tags are skipped.
                if(!match){//did not match for this new tag, so look at its default settings, if unchecked, don't subscribe, otherwise subscribe
                    if(newTag.getString("default").equals("1")){
                        subscribeToTopic(newTag.getString("tag"));
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static void compareAndUnsubscribeFromOldTopics(JSONArray newFCMTags, JSONArray oldFCMTags){
        try{
            int lenOld = (oldFCMTags == null ? 0 : oldFCMTags.length());
            int lenNewTags = (newFCMTags == null ? 0 : newFCMTags.length());
            // Unsubscribes every old tag with no exact match in the new list. A missing "tag" key
            // throws and ends the loop early.
            for(int i=0; i<lenOld; i++) {
                JSONObject oldTag = oldFCMTags.getJSONObject(i);
                String oldTagString = oldTag.getString("tag");
                //compare with newFCMTags for any similarity
                boolean match = false;
                for(int j=0; j<lenNewTags; j++){
                    JSONObject newTag = newFCMTags.getJSONObject(j);
                    String newTagString = newTag.getString("tag");
                    if(oldTagString.equals(newTagString)){//should be case-sensitive compare, so we are not doing compareTo or compareIgnoreCase
                        match = true;
                        break;
                    }
                }
                if(!match){//did not match for this old tag, so remove it
                    unsubscribeFromTopic(oldTag.getString("tag"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget. Errors are only logged. The opt-in analytics event is sent on completion
     * even when the task failed.
     */
    private static void subscribeToTopic(final String topicName){
        try{
            Task<Void> task = FirebaseMessaging.getInstance().subscribeToTopic(topicName);
            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Utils.logPush("subscribeToTopic("+topicName+") " + task.isSuccessful());
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("NotificationTopicOptIn").add(FBAnalytics.Param.PUSH_TOPIC_NAME, topicName).build());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Utils.logPush("FAILED: subscribeToTopic("+topicName+") ");
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The same as subscribeToTopic. The opt-out event is logged whatever the outcome.
     */
    private static void unsubscribeFromTopic(final String topicName){
        try{
            Task<Void> task = FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Utils.logPush("unsubscribeFromTopic("+topicName+") " + task.isSuccessful());
                    FBAnalytics.logEvent(new FBAnalytics.EventBuilder("NotificationTopicOptOut").add(FBAnalytics.Param.PUSH_TOPIC_NAME, topicName).build());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Utils.logPush("FAILED: unsubscribeFromTopic("+topicName+") ");
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void createDefaultChannel(Context context){
        //channel - default public
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Utils.logPush("createDefaultChannel()");
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = context.getString(R.string.notificationChannelName);
            String description = "Channel: " + name;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id is the localized name string, so a changed translation makes a new
            // channel and leaves the old one in place. Re-creating an existing id does not reset
            // settings the user changed.
            NotificationChannel mChannel = new NotificationChannel(name.toString(), name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public static void createCustomSoundChannel(Context context){
        //channel - custom sound
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Utils.logPush("createCustomSoundChannel()");
            boolean customSoundNotification = context.getResources().getBoolean(R.bool.customNotificationSound);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = context.getString(R.string.notificationChannelCustomSound);
            String description = "Channel: " + name;
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(name.toString(), name, importance);
            // The sound can only be set before the channel is first created. Toggling
            // customNotificationSound later has no effect on a channel that already exists.
            if(customSoundNotification){
                mChannel.setSound(Uri.parse("android.resource://" + context.getPackageName()
                        + "/raw/notification"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public static void createDNDChannel(Context context){
        //channel - DND
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Utils.logPush("createDNDChannel()");
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = context.getString(R.string.notificationChannelDND);
            String description = "Channel: " + name;
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(name.toString(), name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            // Even with IMPORTANCE_HIGH passed to the constructor, the importance is lowered here
            // before creation, so the channel is registered as LOW.
            mChannel.setSound(null, null);
            mChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
