package com.calvabex.castutils;

import android.app.Activity;
import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;

/** The app's use of the Cast framework: whether casting can be had, session callbacks, the cast button. */
public class ChromeCastUtils {

    /** Whether the app has a cast context: it needs the app's cast options and Play services' cast module. */
    public static boolean isChromeCastConfigured(Context context) {
        try {
            return CastContext.getSharedInstance(context) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setSessionManagerListener(Context context, SessionManagerListener<CastSession> listener) {
        if (listener != null && isChromeCastConfigured(context)) {
            CastContext.getSharedInstance(context).getSessionManager().addSessionManagerListener(listener, CastSession.class);
        }
    }

    public static void removeSessionManagerListener(Context context, SessionManagerListener<CastSession> listener) {
        if (listener != null && isChromeCastConfigured(context)) {
            CastContext.getSharedInstance(context).getSessionManager().removeSessionManagerListener(listener, CastSession.class);
        }
    }

    /** The screen's media_route_button joined to the cast devices, in the app colour when setAppColor. */
    public static MediaRouteButton setUpChromecastButton(Activity activity, boolean setAppColor) {
        MediaRouteButton button = activity.findViewById(R.id.media_route_button);
        CastButtonFactory.setUpMediaRouteButton(activity.getApplicationContext(), button);
        UIUtils.setAppColor(activity, button, setAppColor);
        return button;
    }
}
