/*
 * Static helpers for styling views and reading screen facts. Several take the app-wide color from
 * MFApp.getAppColor and apply it as a background, text color, tint or stroke. Others read the
 * status bar height, display height, density or orientation, set WebView text zoom, or start the
 * home activity. One turns an EditText's right icon into a clear button that also blanks a saved
 * user field. The methods share no state beyond the constants, and some of them catch and print
 * every exception, so failures there pass silently.
 */
package com.calvabex.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.calvabex.activity.SectionFront;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.MFApp;

public class UIUtils
{

	/**
	 * Text size bounds and step: 80 to 180 in steps of 20 gives six levels (80, 100, 120, 140,
	 * 160, 180).
	 */
	public static final int MIN_FONT_SIZE 	= 80;
	public static final int MAX_FONT_SIZE 	= 180;
	public static final int FONT_SIZE_STEP 	= 20;

	public static void paintBanner(ImageView mImgLogo, View mPublisherLogo )
	{
		try 
		{
			mImgLogo.setImageResource(R.drawable.pub_logo);
			mPublisherLogo.setBackgroundColor(Color.WHITE);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public static void updateImageButton(ImageView button, int imgResId, boolean isDark)
	{
		try 
		{
			button.setImageResource(imgResId);
			// Dark mode tints the icon dark gray, otherwise a lighter gray (170, 170, 170).
			// SRC_ATOP keeps the icon's alpha shape and replaces only its color.
			if (isDark)
				button.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
			else
				button.setColorFilter(Color.rgb(170, 170, 170), PorterDuff.Mode.SRC_ATOP);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public static void setWebViewTextSize(WebSettings settings, int textSize)
	{
		try 
		{
			// setTextZoom takes a percentage, where 100 is the normal size and 150 is half again
			// as large.
			settings.setTextZoom(textSize);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	// attempts to return height in pixels
	public static int getStatusBarHeight(Context context)
	{
		int result = 0;
		// Looks up the platform dimen status_bar_height; an id of 0 means it was not found and
		// sends the call to the fallback.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		else
		{
			// fallback to old method
			View contentView = ((Activity)context).getWindow().getDecorView(); // or getContentView for other results
			// create a rectangle for the content view on screen
			Rect rectangle = new Rect();
			// The fallback needs an Activity context because of the cast. The top of the visible
			// frame is taken as the bar height, and it is 0 if the window has not been laid out
			// yet.
			contentView.getWindowVisibleDisplayFrame(rectangle);

			// position of the content view from above
			result = rectangle.top;
		}

		return result;
	}

	// Sets the listener on a EditText field to act as clear button.
	public static void setEditTextClearButtonListener(EditText editText)
	{
		final EditText mEditText = editText;

		try
		{
			mEditText.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					final EditText touchedText = (EditText) view;

					// getCompoundDrawables returns left, top, right and bottom in that order, so
					// index 2 is the right one.
					final int DRAWABLE_RIGHT = 2;

					Drawable rightDrawable = touchedText.getCompoundDrawables()[DRAWABLE_RIGHT];
					// The icon's hit area is its intrinsic width measured in from the right
					// padding edge. For a 400 px field with 16 px right padding and a 48 px icon,
					// touches with x above 336 count. Every action in that area, down, move or up,
					// clears the text.
					if(rightDrawable != null  && event.getX() > view.getMeasuredWidth() - view.getPaddingRight() - rightDrawable.getIntrinsicWidth())
					{
						// tap on the right drawable clears the field
						touchedText.setText("");

						try
						{
							// clear saved user data
							String editTextTag = (String) editText.getTag();
							// The tag, compared without case, picks which saved field is blanked:
							// name, phone or email. Any other or missing tag clears only the text,
							// and a non-String tag throws inside the inner catch, where it is only
							// printed.
							ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(MFApp.getMFAppContext());
							if(!TextUtils.isEmpty(editTextTag) && editTextTag.equalsIgnoreCase("name"))
								userPrefs.setUserName("");
							else if(!TextUtils.isEmpty(editTextTag) && editTextTag.equalsIgnoreCase("phone"))
								userPrefs.setUserPhone("");
							else if(!TextUtils.isEmpty(editTextTag) && editTextTag.equalsIgnoreCase("email"))
								userPrefs.setUserEmail("");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						// Returning true consumes the touch, so the field's own touch handling
						// doesn't also run for it.
						return true;
					}

					// Touches outside the icon, or a field with no right icon, fall through to the
					// field's normal handling.
					return false;
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Get screen height without taking bottom button bar into account
	public static int getLogicalScreenHeight(Activity context)
	{
		// Returns the full pixel height of the default display. SDK 13 and later read it through
		// DisplayMetrics, and older versions use Display.getHeight.
		int navBarHeight = 0;
		if (android.os.Build.VERSION.SDK_INT >= 13)
		{
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager)context.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			display.getMetrics(dm);
			navBarHeight = dm.heightPixels;
		}
		else
		{
			Display display = context.getWindowManager().getDefaultDisplay();
			navBarHeight = display.getHeight();
		}

		return navBarHeight;
	}

	/**
	 * This method tells whether the device is kindle fire or not
	 */
	public static boolean isKindleFire()
	{
		// The manufacturer check ignores case, so every device reporting "Amazon" as manufacturer
		// answers true.
		return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
	}

	public static boolean isLandscape()
	{
		// Reads the orientation from the application context's configuration, not from any single
		// activity.
		return MFApp.getMFAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * launch home screen of the app
	 */
	public static void launchSectionFront(Activity activity)
	{
		Log.d("", "launchSectionFront()");

		Intent intent = new Intent(activity, SectionFront.class);
		// CLEAR_TOP closes any activities above an existing SectionFront in its task and returns
		// to it, so the home screen does not stack a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	public static void setAppColor(Button textView)
	{
		final int appColor = MFApp.getAppColor();
		textView.setBackgroundColor(appColor);
	}

	public static void setAppColor(TextView textView)
	{
		final int appColor = MFApp.getAppColor();
		textView.setTextColor(appColor);
	}

	public static void setAppColor(ImageView imageView)
	{
		imageView.setColorFilter(MFApp.getAppColor());
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setAppColor(ProgressBar progressBar)
	{
		// Below Lollipop nothing is tinted and the bar keeps its theme color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			final int appColor = MFApp.getAppColor();

			// An app color of 0 is treated as unset, and the app_default_color resource is used in
			// its place.
			if (appColor == 0) // default color?
				progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(MFApp.getMFAppContext(), R.color.app_default_color)));
			else
				progressBar.setIndeterminateTintList(ColorStateList.valueOf(appColor));
		}
	}

	public static Drawable getMediaRouteButtonDrawable(Context context)
	{
		// Resolves the media-route button's externalRouteEnabledDrawable from the MediaRouter
		// theme's default button style; the TypedArray is recycled once the drawable has been
		// read.
		TypedArray styledAttributes = new ContextThemeWrapper(context, R.style.Theme_MediaRouter)
				.obtainStyledAttributes(
						null,
						R.styleable.MediaRouteButton,
						R.attr.mediaRouteButtonStyle,
						0);
		Drawable mediaRouteButtonDrawable =
				styledAttributes.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable);

		styledAttributes.recycle();

		return mediaRouteButtonDrawable;
	}

	public static void setAppColor(Context context, MediaRouteButton mediaRouteButton, boolean setAppColor)
	{
		Drawable mediaRouteButtonDrawable = getMediaRouteButtonDrawable(context);
		// Tints the drawable with the app color or with white; the same drawable object is then
		// set as the remote indicator.
		if (setAppColor)
			DrawableCompat.setTint(mediaRouteButtonDrawable, MFApp.getAppColor());
		else
			DrawableCompat.setTint(mediaRouteButtonDrawable, ContextCompat.getColor(context, android.R.color.white));
		mediaRouteButton.setRemoteIndicatorDrawable(mediaRouteButtonDrawable);
	}

	public static void setStroke(ImageButton button)
	{
		// The button background must be a StateListDrawable whose first two children are
		// GradientDrawables, or the casts throw. Both children get a 2 px stroke in the app color.
		StateListDrawable listDrawable = (StateListDrawable) button.getBackground();
		DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) listDrawable.getConstantState();
		Drawable[] children = drawableContainerState.getChildren();

		for(Drawable drawable : children)
		{
			if(drawable != null)
			{
				GradientDrawable drawable0 = (GradientDrawable) children[0];
				drawable0.setStroke(2, MFApp.getAppColor());

				GradientDrawable drawable1 = (GradientDrawable) children[1];
				drawable1.setStroke(2, MFApp.getAppColor());
			}
		}
	}

	public static boolean canShowWeatherWidgetOnSectionFront(Context context)
	{
		// Non-phones always show the widget. Phones show it only at densities other than low,
		// medium and high, so 320 dpi shows it and 240 dpi hides it.
		if (!MFApp.isPhone())
			return true;

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int deviceFactor = displayMetrics.densityDpi;

		// hide on low, medium and high density phones
		if (deviceFactor == DisplayMetrics.DENSITY_LOW || deviceFactor == DisplayMetrics.DENSITY_MEDIUM
		|| deviceFactor == DisplayMetrics.DENSITY_HIGH)
			return false;

		return true;
	}
}
