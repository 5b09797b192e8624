/*
 * Decides whether opening a story should put a paywall overlay over the reader, and shows that
 * overlay as an activity started for a result. The pay-meter setting is a JSON string in app
 * prefs, and the month's free-view count is kept in user prefs. showOverlayIfRequired is the entry
 * point: it skips subscribers, resets the count when the month changes, and walks the
 * "paymeter_config" entries to find one due now. It then starts this activity with its messages
 * and counts the view. The static launcher and the running overlay share mIsShowing, mIsCustom and
 * mParentActivity. The parent must implement OnPaymeterDialogClosedListener to hear about a login
 * choice from onClick and the used-up allowance from finish, and finish clears the shared state.
 */
package com.calvabex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvabex.database.ContentTable;
import com.calvabex.loginmanager.Subscription;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.Utils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMeterOverlay extends MFFragmentActivity implements View.OnClickListener
{
	/**
	 * Static, so the launcher can see an overlay that is already up; set at the end of onCreate
	 * and cleared in finish.
	 */
	private static boolean			mIsShowing;
	/**
	 * Read from R.bool.useCustomPaywall in both onCreate and showOverlayIfRequired; it picks the
	 * layout and which message keys are copied into the intent.
	 */
	private static boolean			mIsCustom;

	/**
	 * The last config entry's "count" (extra "TotalFreeCount", 0 if absent); finish compares it
	 * with the stored view count.
	 */
	private int						mTotalFreeCount;
	/**
	 * Set only after an overlay is started, and cast to the listener when the overlay closes;
	 * cleared in finish and before each new check.
	 */
	private static Activity			mParentActivity;

	/**
	 * Result code set in finish when this overlay closes on the last free view.
	 */
	public final static int			RESULT_ALL_FREE_USED	= 2;
	/**
	 * Request code given to startActivityForResult, so the parent's result callback can tell this
	 * overlay apart.
	 */
	public static final int			PAYMETER_REQUEST		= 153;

	public interface OnPaymeterDialogClosedListener
	{
		/**
		 * In the shown code this is called only with true, from the login button.
		 */
		public void OnPaymeterDialogClosed(boolean pUserChoseLogin);

		public void OnAllFreeUsed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    mIsCustom = getResources().getBoolean(R.bool.useCustomPaywall);

	    // A second launch while one overlay is up closes itself right away, so the reader never
	    // gets two stacked overlays. It leaves through super.finish(), which keeps the first
	    // overlay's flag and parent.
	    if (mIsShowing == true)
	    {
	    	super.finish();
	    	return;
	    }
	    else
	    {
		    // The custom layout closes with an image button (closeBtn), the standard one with a
		    // cancel button; onClick handles both ids.
		    if (mIsCustom)
		    {
			    setContentView(R.layout.paymeter_overlay_customised);
				ImageButton cls = (ImageButton) findViewById(R.id.closeBtn);
				cls.setOnClickListener(this);
		    }
		    else
		    {
			    setContentView(R.layout.paymeter_overlay);
				Button cancel = (Button) findViewById(R.id.cancel);
				cancel.setOnClickListener(this);
				UIUtils.setAppColor(cancel);
		    }

			Button login = (Button) findViewById(R.id.login);
			login.setOnClickListener(this);
			if(!mIsCustom){
			UIUtils.setAppColor(login);}

			Intent i = getIntent();
			// Defaults to 0 when the launcher sent no total.
			mTotalFreeCount = i.getIntExtra("TotalFreeCount", 0);

			// The custom layout has four message views. The overlay keys message1 to message4
			// arrive as extras Message, Message1, Message2 and Message3, and each view is hidden
			// when its text is empty.
			if(mIsCustom)
			{
				String mess = i.getStringExtra("Message");
				TextView messView = (TextView)findViewById(R.id.message);
				if (TextUtils.isEmpty(mess))
				{
					messView.setVisibility(View.GONE);
				}
				else{
					messView.setText(mess);
					messView.setVisibility(View.VISIBLE);
				}
				mess = i.getStringExtra("Message1");
				messView = (TextView)findViewById(R.id.message1);
				if (TextUtils.isEmpty(mess))
				{
					messView.setVisibility(View.GONE);
				}
				else{
					messView.setText(mess);
					messView.setVisibility(View.VISIBLE);
				}
				mess = i.getStringExtra("Message2");
				messView = (TextView)findViewById(R.id.message2);
				if (TextUtils.isEmpty(mess))
				{
					messView.setVisibility(View.GONE);
				}
				else{
					messView.setText(mess);
					messView.setVisibility(View.VISIBLE);
				}
				mess = i.getStringExtra("Message3");
				messView = (TextView)findViewById(R.id.message3);
				if (TextUtils.isEmpty(mess))
				{
					messView.setVisibility(View.GONE);
				}
				else{
					messView.setText(mess);
					messView.setVisibility(View.VISIBLE);
				}

			}
			else{
				// optString gives "" for a missing key, which triggers the fallback here:
				// FreeViewedCount 3 and TotalFreeCount 10 read "You have read 3 of 10 free
				// items…".
				String mess = i.getStringExtra("Message");
				if (mess == null || mess.length() == 0)
				{
					int viewedCount = i.getIntExtra("FreeViewedCount", 0);
					mess = "You have read " + viewedCount + " of " + mTotalFreeCount + " free items for this month. Please login to view complete story.";
				}
				((TextView)findViewById(R.id.message)).setText(mess);
			}
			mIsShowing = true;
	    }
    }

	/**
	 * True when the config string is non-empty, whatever the view count; any exception is logged
	 * and gives false.
	 */
	public static boolean isUsingPaymeter(Context pContext)
	{
		try
		{
			if (TextUtils.isEmpty(new ConfigPrefs.AppPrefs(pContext).getPayMeterConfig()) == false)
				return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * False for an empty config (no pay meter), as in showOverlayIfRequired. Otherwise true once the
	 * month's view count reaches the last entry's "count", the total free allowance.
	 */
	public static boolean isPayMeterEnabled(Context pContext)
    {
		try
		{
			String config = new ConfigPrefs.AppPrefs(pContext).getPayMeterConfig();
			if(config == null || config.length() == 0)
				return false;

			// Reading this also resets the stored count and month when the month has changed.
			ConfigPrefs.UserPrefs userprefs = new ConfigPrefs.UserPrefs(pContext);
			int viewCount = userprefs.getFreeStoryViewedCount();

			int lastMonth = userprefs.getLastFreeStoryViewedInMonth();
			// The counter resets whenever the stored month differs.
			int currentMonth = currentMonth();

			if(lastMonth != currentMonth)
			{
				userprefs.setFreeStoryViewedCount(0);
				userprefs.setLastFreeStoryViewedInMonth(currentMonth);

				viewCount = 0;
			}

			// Only the last entry is read: with counts [3, 5, 10], a view count of 10 or more
			// gives true and 9 gives false.
			JSONArray array = new JSONObject(config).getJSONArray("paymeter_config");
			int lastItemIndex = array.length() - 1;
			JSONObject lastOverlay = array.getJSONObject(lastItemIndex);
			int lastCount = lastOverlay.getInt("count");
			if(viewCount >= lastCount)
			{
				return true;
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

	    return false;
    }

	/**
	 * Returns true when an overlay was just started or is already up. Every other path returns
	 * false: a subscriber, no config, no entry due, the popup turned off, or a JSON error.
	 */
	public static boolean showOverlayIfRequired(Activity pActivityContext, ContentTable.ContentItem pContent)
	{
		boolean overlayShown = false;
		try
		{
			mIsCustom = pActivityContext.getResources().getBoolean(R.bool.useCustomPaywall);

			// Returns before counting, so a story opened while the overlay is up does not use a
			// free view.
			if( mIsShowing == true )
			{
				Utils.log("showOverlayIfRequired() already showing");
				return true;
			}

			// Cleared first, so a parent from an earlier check is never notified about this one.
			mParentActivity = null;
			// Subscribers return here before the counter is read, so their views are never
			// counted.
			Subscription.Status pStatus = Subscription.getStatus(pActivityContext, pContent);
			if(pStatus == Subscription.Status.SL_SUBSCRIBED)
				return false;

			String config = new ConfigPrefs.AppPrefs(pActivityContext).getPayMeterConfig();

			if(config == null || config.length() == 0)
				return false;

			ConfigPrefs.UserPrefs userprefs = new ConfigPrefs.UserPrefs(pActivityContext);
			int viewCount = userprefs.getFreeStoryViewedCount();

			int lastMonth = userprefs.getLastFreeStoryViewedInMonth();
			int currentMonth = currentMonth();

			if(lastMonth != currentMonth)
			{
				userprefs.setFreeStoryViewedCount(0);
				userprefs.setLastFreeStoryViewedInMonth(currentMonth);

				viewCount = 0;
			}

			JSONArray array = new JSONObject(config).getJSONArray("paymeter_config");

			final int size = array.length();
			final int lastItemIndex = size - 1;
			JSONObject lastOverlay = array.getJSONObject(lastItemIndex);
			int lastCount = lastOverlay.getInt("count"); // "count" key gives
															// how many free
															// stories allowed

			for( int i = 0; i < size; i++ )
			{
				// Null array slots are skipped and match no count.
				if( array.isNull(i) )
					continue;

				JSONObject overlay = array.getJSONObject(i);

				int count = overlay.getInt("count");

				// this view reaches the overlay's count
				if( viewCount == (count - 1) )
				{
					// With R.bool.showPaymeterPopup false, a matching entry still ends the loop
					// and the view is still counted, but no overlay starts and false is returned.
					if( pActivityContext.getResources().getBoolean(R.bool.showPaymeterPopup) )
					{
						String overlayUrl = overlay.optString("overlay_url");
						String message;

						Intent intent = new Intent(pActivityContext, PayMeterOverlay.class);
						// The entry's own count, not viewCount, so the standard message names the
						// threshold reached.
						intent.putExtra("FreeViewedCount", count);
						intent.putExtra("TotalFreeCount", lastCount);
						intent.putExtra("OverlayUrl", overlayUrl);

						if (mIsCustom)
						{
							message = overlay.optString("message1");
							intent.putExtra("Message", message);
							message = overlay.optString("message2");
							intent.putExtra("Message1", message);
							message = overlay.optString("message3");
							intent.putExtra("Message2", message);
							message = overlay.optString("message4");
							intent.putExtra("Message3", message);
						}
						else
						{
							message = overlay.optString("message");
							intent.putExtra("Message", message);
						}

						pActivityContext.startActivityForResult(intent, PAYMETER_REQUEST);

						// Set after the launch; a parent that lacks the listener interface fails
						// the later casts, and those failures are caught and logged.
						mParentActivity = pActivityContext;
						overlayShown = true;
					}
					break;
				}
				else if( i == lastItemIndex && viewCount >= count )
				{
					if( pActivityContext.getResources().getBoolean(R.bool.showPaymeterPopup) )
					{
						String overlayUrl = overlay.optString("overlay_url");
						String message;

						Intent intent = new Intent(pActivityContext, PayMeterOverlay.class);
						intent.putExtra("FreeViewedCount", count);
						intent.putExtra("TotalFreeCount", lastCount);
						intent.putExtra("OverlayUrl", overlayUrl);

						if (mIsCustom)
						{
							message = overlay.optString("message1");
							intent.putExtra("Message", message);
							message = overlay.optString("message2");
							intent.putExtra("Message1", message);
							message = overlay.optString("message3");
							intent.putExtra("Message2", message);
							message = overlay.optString("message4");
							intent.putExtra("Message3", message);
						}
						else
						{
							message = overlay.optString("message");
							intent.putExtra("Message", message);
						}

						pActivityContext.startActivityForResult(intent, PAYMETER_REQUEST);

						mParentActivity = pActivityContext;
						overlayShown = true;
					}
					break;
				}
			}

			// The pre-increment stores viewCount + 1 whether or not an overlay was shown;
			// startActivityForResult has already returned, so the count is updated before the
			// overlay can close.
			userprefs.setFreeStoryViewedCount(++viewCount);
			userprefs.setLastFreeStoryViewedInMonth(currentMonth);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return overlayShown;
	}

	/** This month, numbered with its year (year * 12 + month), so that each month counts anew. */
	private static int currentMonth()
	{
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is 0-based, so December of one year and January of the next differ by
		// exactly 1, and a month never matches the same month in another year.
		return now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
	}

	/**
	 * Login notifies the parent before finish runs, so on the last free view the parent hears
	 * OnPaymeterDialogClosed and then OnAllFreeUsed.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if( id == R.id.closeBtn || id == R.id.cancel )
		{
			finish();
		}
		else if( id == R.id.login )
		{
			if( mParentActivity != null )
			{
				// A parent that does not implement the interface throws ClassCastException here,
				// which is logged; the overlay still closes.
				try
				{
					((OnPaymeterDialogClosedListener) mParentActivity).OnPaymeterDialogClosed(true);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			finish();
		}

	}

	/**
	 * Every close path except the duplicate-launch exit in onCreate goes through here. With counts
	 * ending at 10, the overlay shown at viewCount 9 finds a stored count of 10 on closing, which
	 * matches mTotalFreeCount.
	 */
	@Override
	public void finish()
	{
		mIsShowing = false;

		int finalViewCount = new ConfigPrefs.UserPrefs(this).getFreeStoryViewedCount();
		// showing the last paymeter screen with either login screen or plans
		// when its the last free view
		if( mTotalFreeCount == finalViewCount && mParentActivity != null )
		{
			try
			{
				((OnPaymeterDialogClosedListener) mParentActivity).OnAllFreeUsed();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Set before super.finish so the parent receives this result.
			setResult(RESULT_ALL_FREE_USED);
		}
		// Dropped so the closed overlay keeps no reference to the parent activity.
		mParentActivity = null;
		super.finish();
	}

	/**
	 * Back goes through finish, so the flag, callbacks and result are handled as for the buttons.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
	}
}
