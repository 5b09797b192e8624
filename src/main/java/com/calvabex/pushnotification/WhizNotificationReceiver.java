/*
 * Handles broadcasts from Whiz push notifications. For an opened-notification action it logs
 * analytics, then acts on the visibility count from MFActivity. When the count is zero it starts
 * SplashScreen with the push extras; otherwise it spawns a thread that opens the target by push
 * type: a section front, a video player, an article in StoryView or Webkit, or a single pushed
 * story. Whatever the action, it then cancels the notification by tag and id and closes system
 * dialogs, catching and printing any Exception instead of letting it leave onReceive.
 */
package com.calvabex.pushnotification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calvabex.activity.MFActivity;
import com.calvabex.activity.SectionFront;
import com.calvabex.activity.SplashScreen;
import com.calvabex.activity.StoryView;
import com.calvabex.activity.Webkit;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.database.ContentTable;
import com.calvabex.exoplayer.PlayerActivity;
import com.calvabex.network.NetworkHelper;
import com.calvabex.pushnotification.PushMessageHandler.PushData;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.Vector;

public class WhizNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		try
		{
			// Defaults are -1 for a missing notification id and 0 for a missing section id, which
			// the article path treats as "use the default section".
			int id = intent.getIntExtra("NotificationId", -1);
			final String tag = intent.getStringExtra("NotificationTag");

			final String storyUrl = intent.getStringExtra("WhizStoryUrl");
			final ContentTable.ContentItem pushStory = (ContentTable.ContentItem)intent.getSerializableExtra("StoryFromPush");

			final int sectionId = intent.getIntExtra("SectionId", 0);
			final PushData.PushType pushType = (PushData.PushType)intent.getSerializableExtra("PushType");
			String title = intent.getStringExtra("title");
			final String message = intent.getStringExtra("message");

			// An empty title falls back to the message text. The result is copied into a final
			// local so the anonymous Runnable can use it for the video event.
			String pushTitle = title;
			if(TextUtils.isEmpty(pushTitle))
				pushTitle = message;

			final String finalPushTitle = pushTitle;

			Utils.log("WhizNotificationReceiver(" + id + ", " + tag + ")");

			// Only actions ending in the package name plus ".WHIZ_PUSH_OPENED" launch anything;
			// any other action goes straight to cancelling the notification.
			if(intent.getAction().endsWith(context.getPackageName() + ".WHIZ_PUSH_OPENED"))
			{
				String analyticsUrl = intent.getStringExtra("analyticsUrl");
				PushAnalyticsWhiz.logPushAnalytics(analyticsUrl);

				String messageId = intent.getStringExtra("messageId");
				Analytics.logEvent("Notification", "Opened", messageId);
				WhizGoogleAnalytics.logEvent("Notification", "Opened", messageId);

				int count = MFActivity.getVisibilityCount();
				if(count == 0)
				{
					// With a zero count the push goes through SplashScreen. Single-article pushes
					// carry the story URL and the serialized story under the whizStoryXmlUrl and
					// StoryFromPush keys. Every other type forwards its type, URL, section id and
					// notification id and tag.
					if(pushType == PushData.PushType.SINGLE_ARTICLE_PUSH)
					{
						try
						{

							Intent whizIntent = null;
							whizIntent = new Intent(Intent.ACTION_MAIN);
							whizIntent.setClass(context, SplashScreen.class);
							whizIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							whizIntent.putExtra("whizStoryXmlUrl", storyUrl);
							whizIntent.putExtra("StoryFromPush",pushStory);
							whizIntent.putExtra("PushNotification", true);
							context.startActivity(whizIntent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						Intent SplitPageIntent = new Intent(context, com.calvabex.activity.SplashScreen.class);
						SplitPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						SplitPageIntent.putExtra("PushNotification", true);
						SplitPageIntent.putExtra("PushType", pushType);
						SplitPageIntent.putExtra("WhizStoryUrl", storyUrl);
						// extras
						SplitPageIntent.putExtra("SectionId", sectionId);
						SplitPageIntent.putExtra("NotificationId", id);
						SplitPageIntent.putExtra("NotificationTag", tag);
						context.startActivity(SplitPageIntent);
					}

				}
				else
				{
					Log.e("PUSH", "Already Running "+storyUrl);
					// The launch work runs on a separate thread, so the section and URL lookups in
					// the article path run off the thread that called onReceive. Exceptions thrown
					// there are caught inside run.
					Thread launchActivityThread = new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								if(pushType == PushData.PushType.SECTION)
								{
									Intent i = new Intent(context, SectionFront.class);
									i.putExtra("SectionId", sectionId);
									i.putExtra("PushNotification", true);
									i.putExtra("isLaunchedFromUA", true);
									// NEW_TASK with CLEAR_TOP brings an existing SectionFront
									// forward and clears the activities above it, rather than
									// stacking another copy.
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
									context.startActivity(i);
								}
								else if (pushType == PushData.PushType.VIDEO)
								{
									// Video pushes use the live video preroll ad, unlike the video
									// path in SchemeUrlHandler. They log a VideoPlayed event with
									// the push title before playing.
									String prerollUrl = new ConfigPrefs.AppPrefs(context).getLiveVideoPrerollAd();

									FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoPlayed")
											.add(FBAnalytics.Param.CONTENT_URL,storyUrl)
											.add(FBAnalytics.Param.VIDEO_TITLE,finalPushTitle)
											.add(FBAnalytics.Param.SECTION_NAME,"Push Notification")
											.add(FBAnalytics.Param.SOURCE_ARTICLE_URL,"Push Notification")
											.add("method","Push")
											.build());
									PlayerActivity.startActivity(context,false,false,true, "Push Video", storyUrl, "", prerollUrl,0);
								}
								else if(pushType == PushData.PushType.ARTICLE)
								{
									Log.e("PUSH", "Running new thread");
									boolean entryFoundInXML = false;
									int i;
									Vector<ContentTable.ContentItem> storyList;
									//If entry found in section contents open storyview else open Webkit

									// getting full url from Bitly
									String listenLaterURL = Utils.getExpandedBitlyURL(context, storyUrl);

									if (TextUtils.isEmpty(listenLaterURL))
									{
										listenLaterURL = storyUrl;
									}

									if(!TextUtils.isEmpty(listenLaterURL))
									{
										SectionHandler.initSections(MFApp.getMFAppContext(), null);
										SectionHandler.NewsSection section = null;
										if(sectionId > 0)
										{
											section = SectionHandler.getSection(sectionId);
										}

										if(section == null)
										{
											section  = SectionHandler.getDefaultSection();
										}

										storyList = NetworkHelper.getSectionContents(MFApp.getMFAppContext(), section, false);
										Vector<ContentTable.ContentItem> tempContentList = storyList;

										if(tempContentList != null)
										{
											for(i = 0;i < tempContentList.size(); i++)
											{
												ContentTable.ContentItem ci = tempContentList.get(i);
												if(ci.getUri().equals(listenLaterURL))
												{
													// StoryView gets the fetched list and section before
													// it starts, and ContentIdPosition indexes into that
													// list.
													StoryView.setContentList(tempContentList);
													StoryView.setSection(section);
													Intent intent = new Intent(context, StoryView.class);
													intent.putExtra("ContentIdPosition", i);
													intent.putExtra("PushNotification", true);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
													context.startActivity(intent);
													entryFoundInXML = true;
													break;
												}
											}
										}

										if(entryFoundInXML == false)
										{
											// An unmatched or empty list opens the URL in Webkit
											// with fromDeepLink set.
											Intent intent = new Intent(context, Webkit.class);
											intent.putExtra("WebKitUrl", listenLaterURL);
											intent.putExtra("fromDeepLink", true);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
											context.startActivity(intent);
										}
									}
								}
								else if(pushType == PushData.PushType.SINGLE_ARTICLE_PUSH)
								{
									try
									{
										// Single-article pushes build their own section from the
										// story URL through StoryView, set it, then start
										// StoryView with the story URL and the serialized story.
										SectionHandler.NewsSection section = StoryView.createSingleStoryPushSection(context,storyUrl);
										Intent i = new Intent(context, com.calvabex.activity.StoryView.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
										i.putExtra("whizStoryXmlUrl", storyUrl);
										i.putExtra("StoryFromPush",pushStory);
										i.putExtra("PushNotification", true);
										StoryView.setSection(section);
										context.startActivity(i);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					});
					launchActivityThread.start();
				}
			}

			// Runs for every action as soon as the launch is dispatched, without waiting for the
			// thread. cancel takes both tag and id, so both must match the values used when the
			// notification was posted.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(tag, id);
			// Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to collapse the notification shade after the
			// tap.
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
