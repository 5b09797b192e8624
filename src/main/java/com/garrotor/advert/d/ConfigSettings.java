package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.Calendar;
import java.util.Locale;

/**
 * Module to record and retrieve the settings received by the configuration file
 */
public final class ConfigSettings extends BaseSettings<ConfigEditor> {

    ConfigSettings(@NonNull Context context) {
        super(context, ConfigEditor.class);
    }

    /**
     * @return whether or not the result key is set
     */
    public boolean hasResultKey() {
        return contains("ConfigurationRequest.Settings.ResultKey");
    }

    /**
     * @return the result key
     */
    @Nullable
    public String getResultKey() {
        return get("ConfigurationRequest.Settings.ResultKey", null, true);
    }

    /**
     * Increments the sequence ID and returns the number (1 if it's a new sequence)
     * We are enforcing a new sequence every day
     *
     * @return sequence number per day
     */
    @WorkerThread
    public int nextSequenceId(Context context) {
        // The stored format is "dayOfYear;nextSequence", and it holds the number to hand out next,
        // not the last one used.
        String input = get("ConfigurationRequest.Settings.SequenceIdInfo", null, true);
        if (input == null) {
            // apply() writes asynchronously, so concurrent callers can read the same stored value
            // and get duplicate numbers.
            edit(context).setSequenceIdInfo(2).apply();

            //In this case it's the first sequence
            //Start the next one from 2
            return 1;
        } else {
            // Malformed data (a part count other than 2, or unparseable numbers) falls through and
            // returns 1 without rewriting the stored value.
            String[] data = input.split(";");
            if (data.length == 2) {
                try {
                    // Only the day of the year is compared, not the year, so the same date one
                    // year later continues the old sequence.
                    int storedDay = Integer.parseInt(data[0]);
                    if (storedDay == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                        //Today's sequence
                        int sequence = Integer.parseInt(data[1]);

                        //Next sequence will be one increment further
                        edit(context).setSequenceIdInfo(sequence + 1).apply();

                        //Return the current
                        return sequence;
                    } else {
                        //Day of year in the input is different from what we have today
                        //It's a different sequence, from another day

                        //In this case it's the first sequence
                        //Start the next one from 2
                        edit(context).setSequenceIdInfo(2).apply();

                        //Return the current which is 1
                        return 1;
                    }
                } catch (Exception ex) {
                    //Ignore
                }
            }
        }

        // This is reached only for malformed stored data, which is left unchanged.
        return 1;
    }

    static String buildSequenceInfo(int value) {
        // Locale.US keeps the digits ASCII, so Integer.parseInt can read them back. For example,
        // day 42 and value 3 give "42;3".
        return String.format(Locale.US, "%d;%d", Calendar.getInstance().get(Calendar.DAY_OF_YEAR), value);
    }

    /**
     * @return the time of the most recent config call
     */
    public long getLastConfigCall() {
        // 0 means no config call was recorded.
        return get("ConfigurationRequest.LastConfigCall", 0L, true);
    }

    @Override
    String getSettingsName() {
        return "ConfigurationRequest.Settings";
    }

    @Override
    String getEncryptionKey() {
        return "kldwfi34562";
    }
}
