/*
 * Builds and caches the Hurricane Hunter map marker images: a small white dot with an orange ring,
 * in selected and unselected forms, and a larger airplane icon. Each get*Icon method first looks
 * for a ready BitmapDescriptor in the shared MediaManager cache. On a miss it wraps the bitmap
 * from the matching create*Bitmap method and stores the result. Each create*Bitmap method in turn
 * reuses a cached bitmap unless that bitmap is absent or recycled, so drawing only happens on
 * first use or after the cached bitmap has been recycled.
 */
package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

class HurricaneHunterIcons
{
	/**
	 * Descriptor and bitmap lookups use the same key string, so a descriptor miss here can still
	 * be served by a bitmap that is already cached.
	 */
	static BitmapDescriptor getSelectedIcon(Context aContext)
	{
		BitmapDescriptor icon = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Selected");

		if(icon == null)
		{
			icon = BitmapDescriptorFactory.fromBitmap(createSelectedBitmap(aContext));
			MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Selected", icon);
		}

		return icon;
	}


	static BitmapDescriptor getUnselectedIcon(Context aContext)
	{
		BitmapDescriptor icon = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Unselected");

		if(icon == null)
		{
			icon = BitmapDescriptorFactory.fromBitmap(createUnselectedBitmap(aContext));
			MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Unselected", icon);
		}

		return icon;
	}

	static BitmapDescriptor getAirplaneIcon(Context aContext)
	{
		BitmapDescriptor icon = MediaManager.getInstance().getBitmapDescriptorFromCache("HurricaneHunter_Airplane");

		if(icon == null)
		{
			icon = BitmapDescriptorFactory.fromBitmap(createAirplaneBitmap(aContext));
			MediaManager.getInstance().addBitmapDescriptorToCache("HurricaneHunter_Airplane", icon);
		}

		return icon;
	}


	static Bitmap createSelectedBitmap(Context aContext)
	{
		Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Selected");

		// A recycled bitmap cannot be drawn or wrapped again, so it is treated like a miss and
		// redrawn.
		if(bitmap == null || bitmap.isRecycled())
		{
			DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
			// The size is 25 density-independent pixels, so at density 2.0 the bitmap is a 50 px
			// square.
			int height = (int) (25 * metrics.density);
			int width = (int) (25 * metrics.density);

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			//	Fill the inside of the circle with white.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			// Integer division puts the centre at (25, 25) and the radius at 12 px for a 50 px
			// bitmap. The fill is drawn before the stroke so the orange ring lies on top of the
			// white edge.
			canvas.drawCircle(width / 2, height / 2, height / 4, paint);

			//	Draw the stroke of the circle.
			paint.setColor(Color.argb(255, 239, 130, 61));
			paint.setStrokeWidth(3 * metrics.density);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(width / 2, height / 2, height / 4, paint);

			//	Draw the outer circle (blue border).
			paint.setColor(Color.argb(200, 45, 113, 173));
			paint.setStrokeWidth(4 * metrics.density);
			// The ring radius is the inner radius plus 3 dp, which is 12 + 6 = 18 px at density
			// 2.0. With its 8 px stroke the ring reaches 22 px, inside the 25 px half-width.
			canvas.drawCircle(width / 2, height / 2, (height / 4) + (3 * metrics.density), paint);

			MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Selected", bitmap);
		}

		return bitmap;
	}

	/**
	 * Draws the same white dot and orange ring as the selected bitmap, without the outer blue
	 * ring.
	 */
	static Bitmap createUnselectedBitmap(Context aContext)
	{
		Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Unselected");

		if(bitmap == null || bitmap.isRecycled())
		{
			DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
			int height = (int) (25 * metrics.density);
			int width = (int) (25 * metrics.density);

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			//	Fill the inside of the circle with white.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(width / 2, height / 2, height / 4, paint);

			//	Draw the stroke of the circle.
			paint.setColor(Color.argb(255, 239, 130, 61));
			paint.setStrokeWidth(3 * metrics.density);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(width / 2, height / 2, height / 4, paint);

			MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Unselected", bitmap);
		}

		return bitmap;
	}

	static Bitmap createAirplaneBitmap(Context aContext)
	{
		Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache("HurricaneHunter_Airplane");

		if(bitmap == null || bitmap.isRecycled())
		{
			DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
			int height = (int) (100 * metrics.density);
			int width = (int) (100 * metrics.density);

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			//	Draw the airplane in the center half of the bitmap.
			Rect renderSpace = new Rect();
			// For a 200 px bitmap at density 2.0, the airplane fills the rectangle from 50 to 150
			// on both axes.
			renderSpace.set(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
			Bitmap airplaneBitmap = MediaManager.getInstance().getBitmap(aContext, Resources.getHunterAirplaneImageId());

			// The airplane source is scaled into that rectangle and then recycled, because only
			// the composed bitmap is kept.
			canvas.drawBitmap(airplaneBitmap, null, renderSpace, paint);
			airplaneBitmap.recycle();

			//	Draw the circles over the whole bitmap.
			renderSpace = new Rect();
			renderSpace.set(0, 0, width, height);
			Bitmap circlesBitmap = MediaManager.getInstance().getBitmap(aContext, Resources.getHunterCirclesImageId());

			// The circles are drawn second and over the full area, so they appear on top of the
			// airplane.
			canvas.drawBitmap(circlesBitmap, null, renderSpace, paint);
			circlesBitmap.recycle();

			MediaManager.getInstance().addBitmapToCache("HurricaneHunter_Airplane", bitmap);
		}

		return bitmap;
	}

}
