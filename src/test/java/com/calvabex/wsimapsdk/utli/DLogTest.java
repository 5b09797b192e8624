/*
 * Checks DLog's level filter and its tag handling through Robolectric's ShadowLog. With minLevel
 * at INFO a debug call is dropped, while warnings are logged under the prefixed tag with the
 * thread name appended. A tag too long for that form is moved to the start of the message, leaving
 * only the prefix as the tag.
 */
package com.calvabex.wsimapsdk.utli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DLogTest {

    @Test
    public void aLevelBelowTheMinimumIsDroppedAndALongTagMovesIntoTheMessage() {
        // minLevel is static, so this setting applies to every call that follows.
        DLog.minLevel = Log.INFO;
        DLog.d.tagMsg("Map", "dropped");
        DLog.w.tagMsg("Map", "frame ", 3);
        DLog.w.tagMsg("AVeryLongTagForTheMapScreen", "moved");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogs().stream()
                .filter(log -> log.tag.startsWith(DLog.TAG_PREFIX)).collect(Collectors.toList());
        assertEquals(2, logs.size());
        assertEquals("TWCdemo_Map#Tmain", logs.get(0).tag);
        assertEquals("frame 3", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("TWCdemo_", logs.get(1).tag);
        assertTrue(logs.get(1).msg.startsWith("AVeryLongTagForTheMapScreen#Tmain: moved"));
    }
}
