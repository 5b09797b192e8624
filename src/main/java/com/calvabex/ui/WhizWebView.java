/*
 * A WebView that, when the usePixelTracker boolean resource is true, switches its height to
 * MATCH_PARENT on the first scroll and passes scroll changes on to an optional callback. The
 * resource is read once per instance in an instance initializer. That initializer runs after the
 * WebView super constructor returns. When the flag is false, scrolls neither resize the view nor
 * reach the callback.
 */
package com.calvabex.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.Utils;

public class WhizWebView extends WebView
{
	private boolean isResizedOnLayout = false;
	/**
	 * Set by the first scroll that applies the full-height layout, so the resize happens only once
	 * per instance.
	 */
	private boolean isResized = false;

	private OnScrollChangedCallback mOnScrollChangedCallback;
	public WhizWebView(Context context)
	{
		super(context);
	}

	public WhizWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WhizWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public WhizWebView(Context context, AttributeSet attrs, int i, int i1)
	{
		super(context, attrs, i, i1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private boolean usePixelTracking;

	{
		usePixelTracking = getContext().getResources().getBoolean(R.bool.usePixelTracker);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if(!usePixelTracking)
			return;
	}

	public OnScrollChangedCallback getOnScrollChangedCallback()
	{
		return mOnScrollChangedCallback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);

		if(!usePixelTracking)
			return;

		// expand to full height on first scroll
		if(!isResized)
		{
			// The cast needs FrameLayout layout params, so the parent must be a FrameLayout; any
			// other parent type throws here.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
			layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			this.setLayoutParams(layoutParams);
			isResized = true;
			Utils.log("Resized");
		}

		if (mOnScrollChangedCallback != null)
		{
			// The callback is reached only when pixel tracking is on, and it runs after the
			// one-time resize.
			mOnScrollChangedCallback.onWebViewScrolled(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedCallback(
			final OnScrollChangedCallback onScrollChangedCallback)
	{
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	/**
	 * Implement in the activity/fragment/view that you want to listen to the webview
	 */
	public static interface OnScrollChangedCallback
	{
		void onWebViewScrolled(int l, int t, int oldl, int oldt);
	}
}
