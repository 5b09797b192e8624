package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Reads the session start timestamp and the session ID.
 */
public final class SessionSettings extends BaseSettings<SessionEditor> {

    SessionSettings(@NonNull Context context) {
        super(context, SessionEditor.class);
    }

    /**
     * @return the session start timestamp
     */
    @SuppressWarnings("unused")
    public long getSessionStartTimestamp() {
        // A stored value of 0 cannot be told apart from a missing one.
        return get("session_start_timestamp", 0L, true);
    }

    /**
     * @return the session ID, "0" if none is stored
     */
    public String getSessionId() {
        // The reader and the editor must keep using the same key and the same encrypted flag, or
        // stored IDs are no longer found.
        return get("Session.Id", "0", true);
    }

    @Override
    String getSettingsName() {
        return "internal_session_settings";
    }

    @Override
    String getEncryptionKey() {
        // Changing this key makes values that were written before unreadable.
        return "jhkdsajkl78";
    }
}
