/*
 * Turns a scheme URL into an in-app action. processUrl reads the URL's authority as the action
 * name and either handles it directly (about, settings, webkit, manage notifications) or maps it
 * to a push type plus section id and passes that to launchTarget. launchTarget brackets the launch
 * with the optional OnProgressListener. For articles it tries openStoryView against locally stored
 * section content, then against freshly fetched content, then falls back to a Webkit page. Several
 * paths act only when the Context is a SectionFront and otherwise do nothing.
 */
package com.calvabex.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvabex.activity.NotificationSettings;
import com.calvabex.activity.SectionFront;
import com.calvabex.activity.StoryView;
import com.calvabex.activity.Webkit;
import com.calvabex.database.ContentTable;
import com.calvabex.exoplayer.PlayerActivity;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.pushnotification.PushMessageHandler.PushData;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.util.List;
import java.util.Vector;

public class SchemeUrlHandler
{
	/**
	 * Callback pair around launchTarget; onProgressEnd is called from a finally block, so it
	 * follows every onProgressStart, with false when nothing was opened or an exception was
	 * caught.
	 */
	public interface OnProgressListener
	{
		void onProgressStart();
		void onProgressEnd(boolean success);
	}

	/**
	 * Returns early on an empty URL or one with no authority. Action names match
	 * case-insensitively, and an unrecognised action reaches launchTarget with a null push type,
	 * which launches nothing and reports false.
	 */
	public static void processUrl(final Context context, String schemeUrl,final OnProgressListener onProgressListener)
	{
		if(TextUtils.isEmpty(schemeUrl))
			return;

		Uri uri = Uri.parse(schemeUrl);
		String actionPart = uri.getAuthority();

		if(actionPart == null)
			return;

		// Read once up front; it is the article or video address used by the content and video
		// actions.
		String actionUrl = uri.getQueryParameter("url");
		String sectionId = null;

		int iSectionId = -1;
		PushData.PushType pushType = null;

		if(actionPart.equalsIgnoreCase("about"))
		{
			// About and settings act only on a SectionFront context; from any other context the
			// URL is dropped silently.
			if(context instanceof SectionFront)
			{
				((SectionFront)context).showAboutFragment();
			}
			return;
		}
		else if(actionPart.equalsIgnoreCase("settings"))
		{
			if(context instanceof SectionFront)
			{
				((SectionFront)context).showSettingsFragment(true);
			}
			return;
		}
		else if(actionPart.equalsIgnoreCase("webkit"))
		{
			// FLAG_ACTIVITY_NEW_TASK is set because the context need not be an Activity.
			Intent intent = new Intent(context, Webkit.class);
			intent.putExtra("WebKitUrl", uri.getQueryParameter("url"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		else if(actionPart.equalsIgnoreCase("managenotifications"))
		{
			showManageNotifications(context);
			return;
		}
		else if(actionPart.equalsIgnoreCase("content"))
		{
			pushType = PushData.PushType.ARTICLE;
			// For content, an explicit sectionId query wins; otherwise the section is looked up by
			// sectionName, and an unknown name leaves sectionId null.
			sectionId = uri.getQueryParameter("sectionId");

			if(sectionId == null)
			{
				String sSectionName = uri.getQueryParameter("sectionName");
				SectionHandler.NewsSection section = SectionHandler.getSection(sSectionName);

				if(section  !=  null)
				{
					sectionId = Integer.toString(section.mSectionId);
				}
			}
		}
		else if(actionPart.equalsIgnoreCase("section"))
		{
			pushType = PushData.PushType.SECTION;
			// Section URLs use the shorter keys id and name for the same lookup that content URLs
			// do.
			sectionId = uri.getQueryParameter("id");

			if(sectionId == null)
			{
				String sSectionName = uri.getQueryParameter("name");
				SectionHandler.NewsSection section = SectionHandler.getSection(sSectionName);

				if(section  !=  null)
				{
					sectionId = Integer.toString(section.mSectionId);
				}
			}
		}
		else if(actionPart.equalsIgnoreCase("video"))
		{
			pushType = PushData.PushType.VIDEO;
		}

		// A non-numeric id is logged and iSectionId stays -1. For example, "id=abc" gives -1,
		// which the article path turns into the default section.
		if(!TextUtils.isEmpty(sectionId))
		{
			try
			{
				iSectionId = Integer.parseInt(sectionId);
			}
			catch(NumberFormatException e)
			{
				Utils.log("SchemeUrlHandler: bad section id " + sectionId);
			}
		}

		launchTarget(context, pushType, iSectionId, actionUrl, onProgressListener);
	}

	private static void showManageNotifications(Context context)
	{
		// The in-app NotificationSettings fragment is used when Whiz FCM applies or the SDK is
		// below O. On O and above, a null or empty topic list opens the system notification
		// settings instead. Without Whiz FCM on O and above, the system settings are always
		// opened.
		boolean enableFragment = true;
		if(Utils.shallUseWhizFCM(MFApp.getMFAppContext()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				List<FCMTopicManager.Topic> topics = FCMTopicManager.getPushTopicList();
				if(topics == null || topics.size() == 0)
				{
					enableFragment = false;
					Utils.openSystemNotificationSettings(context);
				}
			}
		}
		else
		{
			enableFragment = false;
			Utils.openSystemNotificationSettings(context);
		}

		if(enableFragment)
		{
			if(context instanceof SectionFront)
			{
				SectionFront sectionFront = (SectionFront)context;
				FragmentManager fm = sectionFront.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				// Added to the back stack so Back leaves the settings fragment and returns to the
				// previous container content.
				ft.addToBackStack("NOTIFICATION_SETTINGS_FRAGMENT");
				ft.replace(R.id.section_front_container, new NotificationSettings());

				ft.commit();
			}
		}
	}

	private static void launchTarget(Context context, PushData.PushType pushType, int iSectionId, String actionUrl, OnProgressListener l)
	{
		// Stays false unless a branch marks the launch as done; the finally block reports it.
		boolean progressEnded = false;

		try
		{
			if(l != null)
				l.onProgressStart();

			SectionFront sectionFront = null;
			if(context instanceof SectionFront)
			{
				sectionFront = (SectionFront)context;
			}

			if(pushType == PushData.PushType.SECTION)
			{
				// Section changes report success as soon as the branch is entered, before the
				// lookup runs; without a SectionFront context nothing changes.
				progressEnded = true;
				SectionHandler.NewsSection section = SectionHandler.getSection(iSectionId);

				if(sectionFront != null)
					sectionFront.onSectionChanged(section);
			}
			else if(pushType == PushData.PushType.VIDEO)
			{
				String prerollUrl = new ConfigPrefs.AppPrefs(context).getPrerollAdUrl();
				PlayerActivity.startActivity(context,true,false,false, "", actionUrl, "", prerollUrl,0);
				progressEnded = true;
			}
			else if(pushType == PushData.PushType.ARTICLE)
			{
				String listenLaterURL;
				boolean isOpenStoryViewSuccess;
				// Tries to expand a shortened link, and an empty result falls back to the URL as
				// given. If both are empty, the article branch does nothing and reports false.
				listenLaterURL = Utils.getExpandedBitlyURL(context, actionUrl);

				if (TextUtils.isEmpty(listenLaterURL))
				{
					listenLaterURL = actionUrl;
				}

				if(!TextUtils.isEmpty(listenLaterURL))
				{
					// Sections are initialised before the lookup. Ids of zero or below, such as -1
					// from a bad id, and ids that resolve to null both end up on the default
					// section.
					SectionHandler.initSections(MFApp.getMFAppContext(), null);
					SectionHandler.NewsSection section = null;
					if(iSectionId > 0)
					{
						section = SectionHandler.getSection(iSectionId);
					}

					if(section == null)
					{
						section  = SectionHandler.getDefaultSection();
					}
					// The first attempt uses content stored in ContentTable and the second
					// re-fetches the section through NetworkHelper. Only when the URL is in
					// neither list is it opened in Webkit, which still counts as success.
					ContentTable content = new ContentTable();
					Vector<ContentTable.ContentItem> storyList = content.getAllContentList(section.mSectionId, false);
					isOpenStoryViewSuccess = openStoryView(context,section,storyList,listenLaterURL);

					if(isOpenStoryViewSuccess == false)
					{
						storyList = NetworkHelper.getSectionContents(MFApp.getMFAppContext(), section,false);
						isOpenStoryViewSuccess = openStoryView(context,section,storyList,listenLaterURL);

						if(isOpenStoryViewSuccess == false)
						{
							Intent intent = new Intent(context, Webkit.class);
							intent.putExtra("WebKitUrl", listenLaterURL);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							isOpenStoryViewSuccess = true;
						}
					}
					progressEnded = isOpenStoryViewSuccess;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(l != null)
				l.onProgressEnd(progressEnded);
		}
	}

	private static boolean openStoryView(Context context,SectionHandler.NewsSection section,
									   Vector<ContentTable.ContentItem> storyList,String entryUrl)
	{
		// Linear scan for the first item whose URI equals entryUrl exactly; a null list or no
		// match returns false and starts nothing.
		boolean entryFoundInXML = false;
		Vector<ContentTable.ContentItem> tempContentList = storyList;
		if(tempContentList != null)
		{
			for(int i = 0;i < tempContentList.size(); i++)
			{
				ContentTable.ContentItem ci = tempContentList.get(i);
				if(ci.getUri().equals(entryUrl))
				{
					entryFoundInXML = true;
					// The list and section are set on StoryView before it starts, and
					// ContentIdPosition is the index into that same list, so a match at the third
					// item passes 2.
					StoryView.setContentList(tempContentList);
					StoryView.setSection(section);
					Intent intent = new Intent(context, StoryView.class);
					intent.putExtra("ContentIdPosition", i);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;
				}
			}
		}
		return entryFoundInXML;
	}
}
