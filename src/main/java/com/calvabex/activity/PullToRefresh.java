/*
 * A SwipeRefreshLayout that holds back setRefreshing calls made before its first measure and
 * applies the last requested state once measuring is done. Before that, only the most recent
 * request is kept. hide clears the spinner 200 ms later, and the constructor used for XML layouts
 * sets the spinner's travel from 0 to 180 pixels.
 */
package com.calvabex.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullToRefresh extends SwipeRefreshLayout
{
	public boolean	mMeasured	= false;
	private boolean	mPreMeasureRefreshing	= false;

	public PullToRefresh(Context context)
	{
		super(context);
	}

	public PullToRefresh(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setProgressViewOffset(false, 0, 180);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    if( mMeasured == false )
	    {
	    	mMeasured = true;
	    	// Replays the state stored by calls made before the first measure; later measures skip
	    	// this.
	    	setRefreshing(mPreMeasureRefreshing);
	    }
	}

	@Override
	public void setRefreshing(boolean refreshing)
	{
		if( mMeasured )
		{
			super.setRefreshing(refreshing);
		}
		else
		{
			// Only the last value is kept: true then false before the first measure leaves the
			// spinner off.
			mPreMeasureRefreshing = refreshing;
		}
	}

	public void show()
	{
		setRefreshing(true);
	}

	public void hide()
	{
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				setRefreshing(false);
				Log.d("PullToRefresh", "PullToRefresh::hide()");
			}
		}, 200);
	}

	@Override
	public boolean isInEditMode()
	{
	    return true;
	}
}
