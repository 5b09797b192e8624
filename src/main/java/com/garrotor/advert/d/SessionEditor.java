/*
 * Writes the session start timestamp and the session ID as encrypted values through the delegate,
 * and SessionSettings reads them back.
 */
package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Responsible for writing any changes to session settings.
 */
public class SessionEditor extends BaseEditor implements SessionWriter {

    SessionEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }

    public SessionEditor setSessionStartTimestamp(final long timestamp) {
        put("session_start_timestamp", timestamp, true);
        return this;
    }

    /**
     * Stored as given, and SessionSettings returns "0" when no ID has been written.
     */
    public SessionEditor setSessionId(String sessionData) {
        put("Session.Id", sessionData, true);
        return this;
    }
}
