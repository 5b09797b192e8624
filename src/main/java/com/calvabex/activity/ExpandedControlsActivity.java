package com.calvabex.activity;

import android.content.Intent;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The cast framework's full-screen controls for what plays on the cast device. Leaving it hands
 * the player the progress in percent as seekbar_progress (100 when the item has ended).
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override
    public void finish() {
        int progress = 0;
        try {
            RemoteMediaClient client = CastContext.getSharedInstance(this).getSessionManager()
                    .getCurrentCastSession().getRemoteMediaClient();
            if (client.getStreamDuration() > 0) {
                progress = (int) (100 * client.getApproximateStreamPosition() / client.getStreamDuration());
            }
            if (client.getIdleReason() == com.google.android.gms.cast.MediaStatus.IDLE_REASON_FINISHED) {
                progress = 100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent().putExtra("seekbar_progress", progress));
        super.finish();
    }
}
